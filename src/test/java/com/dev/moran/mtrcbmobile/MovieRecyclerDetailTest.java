/*
 * Tests The Movie Detail Screen Under Robolectric, Once Against The Stub Web Server Run As A
 * Separate Java Process And Once With Nothing Listening. The open Helper Starts The Activity With
 * movie_id And movie_title Extras, Then Drives The Main Looper Until Both Images Come From Picasso
 * Or A Toast Appears, So Assertions Run Only After Loading Has Settled.
 */
package com.dev.moran.mtrcbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MovieRecyclerDetailTest {

    static Activity open(String id, String title) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Movie_Recycler_Detail.class)
                .putExtra("movie_id", id).putExtra("movie_title", title);
        Activity activity = Robolectric.buildActivity(Movie_Recycler_Detail.class, intent).setup().get();
        /*Until Both Images Came From The Server, Or The Error Toast Shows*/
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                || fromServer(activity, R.id.ivMoviePhoto) && fromServer(activity, R.id.ivMovieClass));
        return activity;
    }

    /**
     * Polls Up To 200 Rounds, Each Advancing The Main Looper's Clock By 100 ms And Sleeping 50 ms
     * Of Real Time, About 10 Seconds At Most; The Final Assert Fails The Test If The Condition
     * Never Held.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * True Only For A Drawable Whose Class Is Named PicassoDrawable, So A Null Or Any Other
     * Drawable Does Not Count As Loaded.
     */
    static boolean fromServer(Activity activity, int id) {
        Object drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        return drawable != null && drawable.getClass().getSimpleName().equals("PicassoDrawable");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFilmsThatTheServerSends() throws Exception {
        // Runs The Server's Source File With This JDK's Java Launcher; The Relative Path Needs The
        // Project Root As Working Directory.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/webserver/MtrcbServer.java").inheritIO().start();
        try {
            // The Server Process Starts On Its Own, So The Test Waits Until Port 8080 Accepts A
            // Connection.
            idleUntil(() -> {
                try (Socket socket = new Socket("127.0.0.1", 8080)) {
                    return true;
                } catch (Exception e) {
                    return false;
                }
            });
            Activity first = open("101", "Bahay sa Burol");
            // The Progress Dialog Must Have Been Created And Then Dismissed Once Loading Ended.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            int[] views = {R.id.txtMovieTitle, R.id.txtMovieRuntime, R.id.txtMovieGenre, R.id.txtMovieCast,
                    R.id.txtMovieDirector, R.id.txtMovieReason, R.id.txtMoviePermit};
            String[] fields = {"Bahay sa Burol", "1 hr 52 mins", "Drama", "Ana Cruz, Ben \"Benjo\" Reyes",
                    "Carlo Santos", "Themes of loss and grief", "Until June 30, 2027"};
            for (int i = 0; i < views.length; i++) {
                assertEquals(fields[i], text(first, views[i]));
            }
            assertEquals("Takbo!", text(open("102", "Takbo!"), R.id.txtMovieTitle));
        } finally {
            // Stopping The Server Here Even When An Assertion Fails Keeps Port 8080 Closed For The
            // No-Server Test.
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void showsTheErrorWhenNoServerAnswers() throws Exception {
        Activity activity = open("101", "Bahay sa Burol");
        // With Nothing On Port 8080, The Screen Shows An org.json.JSONException Message In A Toast
        // And Leaves The Title Empty.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("org.json.JSONException"));
        assertEquals("", text(activity, R.id.txtMovieTitle));
    }
}
