/*
 * Builds a section heading in code: a small red vertical bar and, to its right, a bold 16sp dark
 * title, centred vertically in a horizontal row. The title comes from the cateTitle XML attribute
 * when inflated, and setTitle replaces it at runtime.
 */
package com.zalratec.hailiangxs.commonViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.hailiangxs.R;

/**
 * Section title of a list: a short coloured bar followed by the bold title text. Attribute
 * (CateTitleView styleable): cateTitle.
 */
public class CateTitleView extends LinearLayout {

    private final TextView titleView;

    public CateTitleView(Context context) {
        this(context, null);
    }

    public CateTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float d = getResources().getDisplayMetrics().density;
        View bar = new View(context);
        bar.setBackgroundColor(Color.parseColor("#F85E5E"));
        // The bar is 3 x 14 dp with an 8 dp gap, truncated to whole pixels; e.g. at density 2 that
        // is 6 x 28 px and a 16 px gap.
        LayoutParams lp = new LayoutParams((int) (3 * d), (int) (14 * d));
        lp.rightMargin = (int) (8 * d);
        addView(bar, lp);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(Color.parseColor("#333333"));
        // Bold comes from the paint, not from a bold typeface.
        titleView.getPaint().setFakeBoldText(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Created from code there are no attributes, so the title stays empty until setTitle.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CateTitleView);
            titleView.setText(a.getString(R.styleable.CateTitleView_cateTitle));
            a.recycle();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
