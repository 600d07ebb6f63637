/*
 * Reports whether the device has an active network that is connected; when there is no active
 * network, getActiveNetworkInfo gives null and the answer is false.
 */
package com.mivilin.cameraroutefinder.mapnavigation.CameraRouteFinder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
