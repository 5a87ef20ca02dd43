/*
 * Shows one movie's details, fetched from a server. onCreate reads the server base address from
 * the application object and a movie id and title from the launching intent, then starts
 * getMovieDetail. That task sends the id and title in a form-encoded POST body and reads the reply
 * as text. Back on the main thread it parses the reply as a JSON array and copies each object's
 * fields into text views and two Picasso-loaded images. A failed request returns the word
 * "exception" or "unsuccessful", which fails JSON parsing and ends as a toast.
 */
package com.dev.moran.mtrcbmobile;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Movie_Recycler_Detail extends AppCompatActivity {

    /*Variable Initialization*/
    public static final int CONNECTION_TIMEOUT = 10000;
    /**
     * Both timeouts are in milliseconds and go to HttpURLConnection: 10 s to connect and 15 s for
     * each read.
     */
    public static final int READ_TIMEOUT = 15000;
    public String ip_add;
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_recycler_detail);
        // The cast only succeeds if the manifest names GlobalVariables as the application class.
        ip_add = ((GlobalVariables) getApplication()).getIP();
        Toolbar toolbar = (Toolbar) findViewById(R.id.mainToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_icon);
        getSupportActionBar().setIcon(R.mipmap.ic_icon);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getIntent();
        // getExtras() returns null when the intent carries no extras, which would throw here, so
        // the launching activity must put both extras.
        String m_id = getIntent().getExtras().getString("movie_id");
        String m_title = getIntent().getExtras().getString("movie_title");
        // The array becomes params in doInBackground: index 0 is the id and index 1 is the title,
        // in that order.
        new getMovieDetail().execute(new String[]{m_id, m_title});
    }

    /*Gets Movie Details From Server Online*/
    public class getMovieDetail extends AsyncTask<String, String, String> {

        HttpURLConnection conn;
        /**
         * These initializers run when the task is constructed in onCreate, after setContentView,
         * so findViewById can find the views from the movie_recycler_detail layout.
         */
        ProgressDialog pdLoading = new ProgressDialog(Movie_Recycler_Detail.this);
        URL url = null;
        final TextView title = (TextView) findViewById(R.id.txtMovieTitle), runtime = (TextView) findViewById(R.id.txtMovieRuntime), cast = (TextView) findViewById(R.id.txtMovieCast),
                director = (TextView) findViewById(R.id.txtMovieDirector), reason = (TextView) findViewById(R.id.txtMovieReason), permit = (TextView) findViewById(R.id.txtMoviePermit),
                genre = (TextView) findViewById(R.id.txtMovieGenre);
        final ImageView movie_class = (ImageView) findViewById(R.id.ivMovieClass), movie_banner = (ImageView) findViewById(R.id.ivMoviePhoto);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("\tLoading...");
            // The dialog cannot be dismissed by the user while the request runs; onPostExecute
            // dismisses it on every outcome, including failure strings.
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                url = new URL(ip_add + "/mobileweb/Android/getMovieDetail");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }

            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Builds an encoded body such as "movie_id=12&movie_title=Some%20Title", written
                // as the POST payload rather than appended to the URL.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("movie_id", params[0])
                        .appendQueryParameter("movie_title", params[1]);
                String query = builder.build().getEncodedQuery();

                // Opening the output stream already connects, so the body is sent before
                // connect(), which then has nothing left to do.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

            } catch (IOException e1) {
                e1.printStackTrace();
                return "exception";
            }

            try {

                // Waits for the server's reply. Any status other than 200 yields "unsuccessful"
                // without reading the body.
                int response_code = conn.getResponseCode();

                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK) {

                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;

                    // readLine drops line breaks, so a multi-line JSON reply is joined into one
                    // line, which the JSON parser still accepts.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }

                    // Pass data to onPostExecute method
                    return (result.toString());

                } else {

                    return ("unsuccessful");
                }

            } catch (IOException e) {
                e.printStackTrace();
                return "exception";
            } finally {
                // Runs after either return in the try block and releases the connection whether or
                // not the reply was read.
                conn.disconnect();
            }
        }

        /*GUI Operation With Retrieved Data*/
        @Override
        protected void onPostExecute(String result) {
            pdLoading.dismiss();
            pdLoading.dismiss();
            try {
                // Expects an array of objects with upper-case keys. A failure string, a non-array
                // reply or a missing key all throw JSONException and end at the toast below.
                JSONArray jArray = new JSONArray(result.toString());
                JSONObject jArrList;
                HashMap<String, String> map;

                final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<>();

                for (int i = 0; i < jArray.length(); i++) {
                    jArrList = jArray.getJSONObject(i);
                    map = new HashMap<>();

                    // Renames each server key to a lower-case map key that the Runnable below
                    // reads back.
                    map.put("movie_id", jArrList.getString("ID"));
                    map.put("photo_dir", jArrList.getString("PHOTO_DIR"));
                    map.put("logo_dir", jArrList.getString("LOGO_DIR"));
                    map.put("title", jArrList.getString("TITLE"));
                    map.put("runtime", jArrList.getString("RT"));
                    map.put("cast", jArrList.getString("FULL_CAST"));
                    map.put("genre", jArrList.getString("GENRE"));
                    map.put("director", jArrList.getString("DIRECTOR"));
                    map.put("reason", jArrList.getString("REASON_FOR_CLASSIFICATION"));
                    map.put("permit", jArrList.getString("PERMIT_VALIDITY"));
                    MyArrList.add(map);
                    Log.e("JSONRES", jArrList.toString());
                }

                // onPostExecute already runs on the main thread, so runOnUiThread runs the
                // Runnable immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass writes to the same views, so with several objects only the
                        // last one stays visible. An empty array leaves the layout's original
                        // contents in place.
                        for (int i = 0; i < MyArrList.size(); i++) {
                            // The noimage drawable shows while the image loads and stays if the
                            // load fails.
                            Picasso.with(Movie_Recycler_Detail.this)
                                    .load(MyArrList.get(i).get("logo_dir"))
                                    .placeholder(R.drawable.noimage).error(R.drawable.noimage).into(movie_class);
                            Picasso.with(Movie_Recycler_Detail.this)
                                    .load(MyArrList.get(i).get("photo_dir"))
                                    .placeholder(R.drawable.noimage).error(R.drawable.noimage).into(movie_banner);
                            title.setText(MyArrList.get(i).get("title"));
                            runtime.setText(MyArrList.get(i).get("runtime"));
                            cast.setText(MyArrList.get(i).get("cast"));
                            director.setText(MyArrList.get(i).get("director"));
                            reason.setText(MyArrList.get(i).get("reason"));
                            permit.setText(MyArrList.get(i).get("permit"));
                            genre.setText(MyArrList.get(i).get("genre"));
                        }
                    }
                });

                Log.e("Result:", MyArrList.toString());

            } catch (JSONException e) {
                // Shows the raw exception text, for example when the reply was "exception" or
                // "unsuccessful".
                Toast.makeText(Movie_Recycler_Detail.this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Holds one movie's detail values as package-private strings with no methods of its own.
     */
    public class DataMovieDetail {
        String mdID, mdCover, mdTitle, mdRuntime, mdCast, mdGenre, mdDirector, mdClassification, mdReason, mdValid;
    }
}
