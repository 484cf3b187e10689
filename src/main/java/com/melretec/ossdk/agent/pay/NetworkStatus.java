/*
 * Reports a single code for whether payment can proceed, with a missing active network folded into
 * Google Play services' own code space.
 */
package com.melretec.ossdk.agent.pay;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.common.GoogleApiAvailability;

public class NetworkStatus {
    /** Google Play services' code for a network error. */
    private static final int NETWORK_ERROR = 7;

    /**
     * Google Play services' availability code: 0 when ready, 7 without a network.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is connected, and the services check is
        // then skipped.
        if (manager.getActiveNetworkInfo() == null) {
            return NETWORK_ERROR;
        }
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
