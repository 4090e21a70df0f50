// Stand-in for Play services' InterstitialAd: never fills, so never shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        if (listener != null) listener.onAdFailedToLoad(3); // no fill
    }

    public boolean isLoaded() { return false; }

    public void show() {}
}
