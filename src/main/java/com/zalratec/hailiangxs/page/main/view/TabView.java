/*
 * A bottom-navigation tab built in code: a vertical box holding a 24dp icon over 11sp centred text
 * fills the frame, and an 8dp red oval is laid over it, hidden until setFlag gets a positive
 * value. Text and both icon drawables come from the XML attributes. setonSelected sets the view's
 * selected state and swaps icon and text colour; the constructor calls it last, so every new tab
 * starts unselected with its normal icon.
 */
package com.zalratec.hailiangxs.page.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.hailiangxs.R;

/**
 * One bottom tab of the main screen: icon over text, a red dot for news. Attributes (TabView
 * styleable): tabText, tabIcon, tabIconSelected.
 */
public class TabView extends FrameLayout {

    /**
     * Text colours for the two states, parsed once and shared by all tabs.
     */
    private static final int COLOR_NORMAL = Color.parseColor("#999999");
    private static final int COLOR_SELECTED = Color.parseColor("#F85E5E");

    private final ImageView iconView;
    private final TextView textView;
    private final View flagView;
    private Drawable icon;
    private Drawable iconSelected;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        int iconSize = dp(24);
        box.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setGravity(Gravity.CENTER);
        box.addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        flagView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        flagView.setBackground(dot);
        // Horizontally centred, then moved 14dp right, because FrameLayout adds leftMargin to the
        // centred position; it sits 4dp below the top edge.
        LayoutParams lp = new LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.leftMargin = dp(14);
        lp.topMargin = dp(4);
        flagView.setVisibility(GONE);
        addView(flagView, lp);

        // With the one-argument constructor attrs is null, so the tab has no text and no icons.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabView);
            textView.setText(a.getString(R.styleable.TabView_tabText));
            icon = a.getDrawable(R.styleable.TabView_tabIcon);
            iconSelected = a.getDrawable(R.styleable.TabView_tabIconSelected);
            // Every value is read out before the TypedArray is handed back with recycle.
            a.recycle();
        }
        // Runs after the attributes are read, so the first icon shown is tabIcon.
        setonSelected(false);
    }

    /**
     * Converts dp to pixels for this display and truncates: at density 2.75, dp(8) is 22 px and
     * dp(14) is 38 px rather than 38.5.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setonSelected(boolean selected) {
        setSelected(selected);
        // Falls back to the normal icon when no selected icon was given; if neither is set, the
        // image is cleared.
        Drawable d = selected && iconSelected != null ? iconSelected : icon;
        iconView.setImageDrawable(d);
        textView.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
    }

    /** 1 shows the red dot, 0 hides it. */
    public void setFlag(int flag) {
        // Any positive value shows the dot; zero and negative values hide it.
        flagView.setVisibility(flag > 0 ? VISIBLE : GONE);
    }
}
