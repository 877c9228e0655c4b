package com.jalreria.android.acquityam.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

public class NetworkUtils {

    /**
     * True when there is no active (default) network. The default network is the one the system
     * picked for internet traffic, so its presence is what the callers need.
     */
    public static boolean isNetworkUnavailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return true;
        Network network = cm.getActiveNetwork();
        if (network == null)
            return true;
        return cm.getNetworkCapabilities(network) == null;
    }
}
