/*
 * Reports whether the device has a usable network, based on ConnectivityManager's active network.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtil  {


    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and is both available and connected.
        // getActiveNetworkInfo returns null when there is no default network, and the result is
        // then false.
        return connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isAvailable() &&
                connectivityManager.getActiveNetworkInfo().isConnected();
    }

}
