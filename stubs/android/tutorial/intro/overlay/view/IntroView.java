// Stand-in for the intro overlay library's IntroView: a one-time dark overlay over a view.
package tutorial.intro.overlay.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import tutorial.intro.overlay.style.FocusShape;
import tutorial.intro.overlay.style.OverlayGravity;

public class IntroView extends FrameLayout {
    public static class Builder {
        private final Activity activity;
        private boolean animated, dismissOnTouch, targetClickable;
        private OverlayGravity gravity = OverlayGravity.CENTER;
        private FocusShape shape = FocusShape.NORMAL;
        private int delay;
        private String text = "", key;
        private View target;

        public Builder(Activity activity) { this.activity = activity; }

        public Builder setAnimated(boolean b) { animated = b; return this; }

        public Builder setGravity(OverlayGravity g) { gravity = g; return this; }

        public Builder setFocusShape(FocusShape s) { shape = s; return this; }

        public Builder setDelay(int millis) { delay = millis; return this; }

        public Builder dismissOnTouch() { dismissOnTouch = true; return this; }

        public Builder setTargetClickable(boolean b) { targetClickable = b; return this; }

        public Builder setText(String s) { text = s; return this; }

        public Builder setTarget(View v) { target = v; return this; }

        public Builder setUsageKey(String k) { key = k; return this; }

        // Returns the overlay (added after the delay), or null if the key was shown before.
        public IntroView show() {
            SharedPreferences prefs =
                    activity.getSharedPreferences("intro_overlay", Context.MODE_PRIVATE);
            if (key != null && prefs.getBoolean(key, false)) return null;
            IntroView view = new IntroView(this);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (key != null) prefs.edit().putBoolean(key, true).apply();
                view.attach((ViewGroup) activity.findViewById(android.R.id.content));
            }, delay);
            return view;
        }
    }

    private final Builder b;
    private Rect box;

    private IntroView(Builder builder) {
        super(builder.activity);
        b = builder;
        setBackgroundColor(0xB3000000);
    }

    private void attach(ViewGroup content) {
        float dp = getResources().getDisplayMetrics().density;
        View t = b.target;
        if (t != null && t.getWidth() > 0 && t.getHeight() > 0) {
            int[] c = new int[2];
            int[] p = new int[2];
            content.getLocationInWindow(c);
            t.getLocationInWindow(p);
            box = new Rect(p[0] - c[0], p[1] - c[1], 0, 0);
            box.right = box.left + t.getWidth();
            box.bottom = box.top + t.getHeight();
            GradientDrawable outline = new GradientDrawable();
            outline.setShape(b.shape == FocusShape.CIRCLE
                    ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            outline.setStroke((int) (2 * dp), 0xFFEEEEEE);
            View frame = new View(getContext());
            frame.setBackground(outline);
            LayoutParams lp = new LayoutParams(box.width(), box.height(), Gravity.LEFT);
            lp.setMargins(box.left, box.top, 0, 0);
            addView(frame, lp);
        }
        TextView label = new TextView(getContext());
        label.setText(b.text);
        label.setTextColor(0xFFFFFFFF);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * dp);
        label.setPadding(pad, pad, pad, pad);
        int g = b.gravity == OverlayGravity.TOP ? Gravity.TOP
                : b.gravity == OverlayGravity.BOTTOM ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL;
        int match = LayoutParams.MATCH_PARENT;
        addView(label, new LayoutParams(match, LayoutParams.WRAP_CONTENT, g));
        content.addView(this, new LayoutParams(match, match));
        if (b.animated) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(300);
            startAnimation(fade);
        }
    }

    // Consumes every touch. On release it dismisses if asked to; a tap on a clickable
    // target dismisses as well and is passed on to the target.
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_UP) return true;
        boolean onTarget = b.targetClickable && box != null
                && box.contains((int) e.getX(), (int) e.getY());
        if ((b.dismissOnTouch || onTarget) && getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (onTarget) {
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent m = MotionEvent.obtain(e.getDownTime(), e.getEventTime(), action,
                        e.getX() - box.left, e.getY() - box.top, e.getMetaState());
                b.target.dispatchTouchEvent(m);
                m.recycle();
            }
        }
        return true;
    }
}
