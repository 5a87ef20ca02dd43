/*
 * Shows an about page in a WebView, loaded from a server address held by the application object,
 * and switches to a bundled offline page when loading fails.
 */
package com.dev.moran.mtrcbmobile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class About extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_webview);

        final WebView htmlWebView = (WebView) findViewById(R.id.wbAbout);
        htmlWebView.setWebViewClient(new CustomWebViewClient());
        final WebSettings webSettings = htmlWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        // The URL is the application's getIP() value plus a fixed path, and the cast throws
        // ClassCastException unless the application object is a GlobalVariables.
        htmlWebView.loadUrl(((GlobalVariables) getApplication()).getIP() + "/dmis/Android/about");

        //--No internet or web err
        htmlWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the view shows a bundled raw resource page instead.
                htmlWebView.loadUrl("file:///android_res/raw/no_internet_svg.html");
            }
        });
   }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Opens the link in this same view, and returning true marks the navigation as
            // handled.
            view.loadUrl(url);
            return true;
        }

    }
}
