/*
 * Turns a list of strings into single-line, ellipsized TextViews and hands them to UpView, which
 * rotates them upward. Tap and show events go to two optional listeners, identified by the index
 * in the list given to setData. The show listener is called when data is set, when the listener
 * itself is set, and on each setDisplayedChild call, which the flipper's automatic steps go
 * through. The same index can therefore be reported more than once.
 */
package com.zalratec.hailiangxs.commonViews;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One-line ticker: shows the lines one after another, each scrolling up every 3 seconds. Reports
 * each line it shows (OnItemShowListener) and taps on a line (OnItemClickListener).
 */
public class MarqueeView extends UpView {

    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }

    public interface OnItemShowListener {
        void onItemShow(int position);
    }

    private OnItemClickListener clickListener;
    private OnItemShowListener showListener;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> lines) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            // Each click handler keeps its own index, so a tap reports the line it belongs to.
            final int position = i;
            final TextView tv = new TextView(getContext());
            tv.setText(lines.get(i));
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv.setTextColor(Color.parseColor("#666666"));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(position, tv);
                    }
                }
            });
            views.add(tv);
        }
        // setViews rebuilds the flipper; the first line is then reported at once, since no flip
        // will announce it. An empty list reports nothing.
        setViews(views);
        notifyShown();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemShowListener(OnItemShowListener listener) {
        showListener = listener;
        // Reports the current line at once, so a listener set after setData still hears about the
        // line already on screen.
        notifyShown();
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
        notifyShown();
    }

    /**
     * Skips an empty ticker; getDisplayedChild equals the index in setData's list because views
     * are added in list order.
     */
    private void notifyShown() {
        if (showListener != null && getChildCount() > 0) {
            showListener.onItemShow(getDisplayedChild());
        }
    }
}
