// Stand-in for Play services' AdListener: no-op ad callbacks to override.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}
}
