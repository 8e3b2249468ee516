/*
 * Builds a settings row in code. The constructor reads the row's attributes, then adds an optional
 * icon, a title that takes the free width, a description and an optional arrow as children of a
 * horizontal LinearLayout. Only the description can change after creation, through setDesc and
 * getDesc. The bottom line is not a child view; onDraw paints it when enabled.
 */
package com.zalratec.hailiangxs.page.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.hailiangxs.R;

/**
 * One settings row: optional icon, title, a description on the right, an arrow, a bottom line.
 * Attributes (SettingsItemView styleable): sivTitle, sivDesc, sivIcon, sivShowArrow, sivShowLine.
 */
public class SettingsItemView extends LinearLayout {

    private final TextView titleView;
    private final TextView descView;
    private final Paint linePaint = new Paint();
    /**
     * Not final because it is set only when attributes are present; otherwise it stays false.
     */
    private boolean showLine;

    public SettingsItemView(Context context) {
        this(context, null);
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // ViewGroups skip onDraw by default; without this the bottom line would never be painted.
        setWillNotDraw(false);
        int pad = dp(16);
        setPadding(pad, 0, pad, 0);
        setMinimumHeight(dp(50));
        linePaint.setColor(Color.parseColor("#EEEEEE"));

        String title = null;
        String desc = null;
        Drawable icon = null;
        // Defaults when no attributes are given: no title, description or icon, the arrow shown
        // and no line.
        boolean showArrow = true;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemView);
            title = a.getString(R.styleable.SettingsItemView_sivTitle);
            desc = a.getString(R.styleable.SettingsItemView_sivDesc);
            icon = a.getDrawable(R.styleable.SettingsItemView_sivIcon);
            showArrow = a.getBoolean(R.styleable.SettingsItemView_sivShowArrow, true);
            showLine = a.getBoolean(R.styleable.SettingsItemView_sivShowLine, false);
            a.recycle();
        }
        if (icon != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            LayoutParams lp = new LayoutParams(dp(20), dp(20));
            lp.rightMargin = dp(10);
            addView(iconView, lp);
        }
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setText(title);
        // Zero width with weight 1 lets the title fill the space that is left, which pushes the
        // description and arrow to the right edge.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        descView = new TextView(context);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        descView.setTextColor(Color.parseColor("#999999"));
        descView.setText(desc);
        addView(descView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (showArrow) {
            TextView arrow = new TextView(context);
            arrow.setText(">");
            arrow.setTextColor(Color.parseColor("#CCCCCC"));
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = dp(6);
            addView(arrow, lp);
        }
    }

    private int dp(float v) {
        // Converts dp to pixels for the screen density and truncates: at density 2.0, dp(16) is 32
        // px, and at 1.5, dp(50) is 75 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    public String getDesc() {
        return descView.getText().toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showLine) {
            // Fills a one-pixel band along the bottom, from the left padding to the right edge:
            // for a height of 100 px it covers rows 99 to 100.
            canvas.drawRect(getPaddingLeft(), getHeight() - 1, getWidth(), getHeight(), linePaint);
        }
    }
}
