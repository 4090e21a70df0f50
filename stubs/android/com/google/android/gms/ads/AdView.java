// Stand-in for Play services' AdView: an empty view whose ads never fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) { super(context); }

    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        // Fails synchronously here; the real AdView loads asynchronously and reports later.
        if (listener != null) listener.onAdFailedToLoad(3); // no fill
    }
}
