// Stand-in for Play services' InterstitialAd: never fills unless a test sets fills (the ad has
// finished loading); shown counts the ads shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public static boolean fills;
    public static int shown;
    private AdListener listener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        if (listener != null && fills) listener.onAdLoaded();
        else if (listener != null) listener.onAdFailedToLoad(3); // no fill
    }

    /**
     * Gives fills even without loadAd; the real ad needs a finished load.
     */
    public boolean isLoaded() { return fills; }

    public void show() { shown++; }
}
