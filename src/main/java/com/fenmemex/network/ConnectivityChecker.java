package com.fenmemex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenmemex.config.ApiConfig;

/**
 * Utility class for checking platform network connectivity.
 */
public class ConnectivityChecker {

    /**
     * The field is overwritten on every call to isNetworkAvailable.
     */
    public ConnectivityManager manager;

    /**
     * Checks whether the device currently has active network connectivity.
     *
     * @param context application or activity context
     * @return {@code true} if connected to Wi-Fi or mobile data, otherwise {@code false}
     */
    public Boolean isNetworkAvailable(Context context) {
        // Any exception, such as a null context, is logged only in debug mode and ends as false.
        try {
            manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            // A null result means there is no active network at all.
            if (networkInfo == null) {
                return false;
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        } catch (Exception e) {
            if (ApiConfig.debugMode) {
                Log.e("CheckConnectivity: ", e.getMessage());
            }
        }
        // Only Wi-Fi and mobile count as connected. Any other active network type, and any caught
        // exception, return false.
        return false;
    }

}
