/*
 * Sets up a ViewFlipper as a vertical ticker: every 3 s the incoming view slides up from one
 * height below while the outgoing one slides up out of view, each over 500 ms. setViews replaces
 * the whole set and starts automatic flipping only when there is more than one view.
 */
package com.zalratec.hailiangxs.commonViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.List;

/** Shows the given views one at a time, each scrolling up out of sight every 3 seconds. */
public class UpView extends ViewFlipper {

    public UpView(Context context) {
        this(context, null);
    }

    public UpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float from, float to) {
        // Offsets are fractions of the view's own height, where 1 is one height below and -1 one
        // height above; x never moves.
        TranslateAnimation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        a.setDuration(500);
        return a;
    }

    public void setViews(List<View> views) {
        // Flipping is stopped before the old views go, and a set of one or none is then left
        // still.
        stopFlipping();
        removeAllViews();
        for (View v : views) {
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (views.size() > 1) {
            startFlipping();
        }
    }
}
