package com.calvomex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The Robolectric device's network: an id like a real device's, and internet access that can be
 * switched off and on.
 */
public final class Network {
    private Network() {
    }

    /**
     * Gives the device an ANDROID_ID, as every device has, and internet access.
     */
    public static void prepare(Context context) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        setOnline(context, true);
    }

    public static void setOnline(Context context, boolean online) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }
}
