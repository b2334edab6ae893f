/*
 * Reads the active network from ConnectivityManager and maps it to a ConnectionStatusType.
 * HttpHelper uses the TYPE_NOT_CONNECTED result to fail before opening a connection.
 */
package ru.jalnezo.simedpatientcommon.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionHelper {

    /**
     * Kind of the active network, or TYPE_NOT_CONNECTED when there is none.
     */
    @SuppressWarnings("deprecation")
    public static ConnectionStatusType getConnectivityStatusType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return ConnectionStatusType.TYPE_NOT_CONNECTED;
        // Any network type other than Wi-Fi or mobile maps to TYPE_OTHER.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return ConnectionStatusType.TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return ConnectionStatusType.TYPE_MOBILE;
            default:
                return ConnectionStatusType.TYPE_OTHER;
        }
    }
}
