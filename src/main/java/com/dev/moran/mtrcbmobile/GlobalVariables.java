package com.dev.moran.mtrcbmobile;

import android.app.Application;

public class GlobalVariables extends Application {

    /*The Web Server's Base Address, From The ip_address Setting*/
    public String getIP() {
        // Read from resources on every call, never cached.
        return getString(R.string.ip_address);
    }
}
