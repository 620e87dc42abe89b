/*
 * Checks two permissions and the device's connection state. When a permission is not granted, each
 * method starts a system permission request with its own request code and returns false at once,
 * without waiting for the user's answer. In that case the context must be an Activity, or the cast
 * throws ClassCastException. isAvailable reports the active network only once ACCESS_NETWORK_STATE
 * is granted.
 */
package com.syrano.sdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syrano.ws.tools.Log;

public class Network {
    /**
     * Request codes sent with each permission request, so the activity's permission result can
     * tell the two requests apart.
     */
    @SuppressWarnings("all")
    private static final int PERMISSION_REQUEST_NETWORK_STATE = 10;
    @SuppressWarnings("all")
    private static final int PERMISSION_REQUEST_NETWORK = 11;


    /**
     * True only when INTERNET is already granted, and a null context logs and gives false. Without
     * the permission a request starts and false is returned, so a caller sees true only on a later
     * call after the grant.
     */
    public static boolean hasPermission(Context context) {
        if (context == null) {
            Log.e("Network", "fatal error: context is null");
            return false;
        }
        boolean permission_OK = false;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                    Manifest.permission.INTERNET)) {
                // Both branches send the same request, so the rationale check changes nothing
                // about the outcome.
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.INTERNET},
                        PERMISSION_REQUEST_NETWORK);
            } else {
                // request the permission
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.INTERNET},
                        PERMISSION_REQUEST_NETWORK);
            }
        } else {
            //permission is granted
            permission_OK = true;
        }
        return permission_OK;

    }

    public static boolean isAvailable(Context context) {
        boolean permission_OK = false;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                    Manifest.permission.ACCESS_NETWORK_STATE)) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.ACCESS_NETWORK_STATE},
                        PERMISSION_REQUEST_NETWORK_STATE);
            } else {
                // request the permission
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.ACCESS_NETWORK_STATE},
                        PERMISSION_REQUEST_NETWORK_STATE);
            }
        } else {
            // Permission is granted, check the active network
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Null active network info gives false; otherwise the result is true while the network
            // is connected or connecting.
            return cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isConnectedOrConnecting();
        }
        return permission_OK;

    }
}
