// Stand-in for the Chartboost ad SDK, which is not served: an interstitial "loads" at once and showing it only logs it.
package com.chartboost.sdk;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    private static final Set<String> sCached = new HashSet<>();

    public static void cacheInterstitial(String location) {
        sCached.add(location);
    }

    public static boolean hasInterstitial(String location) {
        return sCached.contains(location);
    }

    public static void showInterstitial(String location) {
        if (sCached.remove(location)) {
            Log.i("Chartboost", "Interstitial shown: " + location);
        }
    }
}
