/*
 * Keeps one background view's opacity in step with the sliding panel.
 */
package com.priratec.ui;

import android.app.Activity;
import android.view.View;

import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Fades bg_img_original out as the prayer panel opens, uncovering the dimmed bg_img beneath it.
 */
public final class PanelSlideHandler implements SlidingUpPanelLayout.PanelSlideListener {
    private final View originalBackground;

    public PanelSlideHandler(View rootView, Activity activity) {
        // The view is looked up once here, so it must exist in rootView's layout.
        originalBackground = rootView.findViewById(R.id.bg_img_original);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // The offset runs from 0 collapsed to 1 expanded, so 0.25 gives alpha 0.75.
        originalBackground.setAlpha(1 - slideOffset);
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // Resting states pin the alpha exactly; other states keep whatever the last slide set.
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            originalBackground.setAlpha(0);
        } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            originalBackground.setAlpha(1);
        }
    }
}
