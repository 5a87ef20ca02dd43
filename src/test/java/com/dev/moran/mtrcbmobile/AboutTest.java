/*
 * Checks That The About Screen Loads Its Page From The Local Server With JavaScript On, And
 * Switches To A Bundled No-Internet Page Once The WebView Client Reports A Load Error.
 */
package com.dev.moran.mtrcbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void loadsAboutPageAndShowsNoInternetPageOnError() {
        WebView webView = Robolectric.setupActivity(About.class).findViewById(R.id.wbAbout);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://127.0.0.1:8080/dmis/Android/about", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // Error Code -2 Is WebViewClient's ERROR_HOST_LOOKUP; The Test Calls The Screen's Own
        // Client Directly Instead Of Causing A Real Network Failure.
        shadow.getWebViewClient().onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", shadow.getLastLoadedUrl());
        assertEquals("file:///android_res/raw/no_internet_svg.html", shadow.getLastLoadedUrl());
    }
}
