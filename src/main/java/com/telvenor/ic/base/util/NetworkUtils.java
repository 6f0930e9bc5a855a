/*
 * Tells whether the device has a connected default network, using the older NetworkInfo API.
 */
package com.telvenor.ic.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * @return true when there is an active, connected network
     */
    public static boolean isAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, and that counts as
        // unavailable.
        return info != null && info.isConnected();
    }
}
