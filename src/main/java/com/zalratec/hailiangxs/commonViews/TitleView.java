/*
 * Builds a 48 dp title bar in code from stacked FrameLayout children, each placed by gravity
 * rather than in a row, so a long centred title can overlap the side items. XML attributes set the
 * initial title, right text, right image, bottom line and back arrow, and setters change title,
 * listeners and visibility later. The click handlers read the listener fields at tap time, so
 * listeners may be set after construction.
 */
package com.zalratec.hailiangxs.commonViews;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.hailiangxs.R;

/**
 * Title bar: back arrow on the left, title in the middle, optional right text and/or image (the text
 * left of the image when both), optional bottom line. Attributes (TitleView styleable): titleText,
 * titleRightText, titleRightImage, titleShowLine, titleShowLeft. Without a left listener the back
 * arrow finishes the activity.
 */
public class TitleView extends FrameLayout {

    public interface OnClickLeftListener {
        void onClickLeft();
    }

    public interface OnClickRightListener {
        void onClickRight();
    }

    private final View leftView;
    private final TextView contentView;
    private final TextView rightText;
    private final ImageView rightImage;
    private final View lineView;
    private OnClickLeftListener leftListener;
    private OnClickRightListener rightListener;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A background given in XML is kept; only a bar without one turns white.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        // The back arrow and the right image are square 48 dp touch targets, as tall as the bar.
        int h = dp(48);
        leftView = new BackArrow(context);
        addView(leftView, new LayoutParams(h, h, Gravity.START | Gravity.CENTER_VERTICAL));

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        contentView.setTextColor(Color.parseColor("#333333"));
        contentView.setSingleLine(true);
        // Centred in the whole bar, not in the space between the side items.
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        rightText = new TextView(context);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightText.setTextColor(Color.parseColor("#666666"));
        rightText.setGravity(Gravity.CENTER);
        rightText.setPadding(dp(12), 0, dp(12), 0);
        // Full height with 12 dp side padding, so the tap area covers the bar's height.
        addView(rightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));

        rightImage = new ImageView(context);
        rightImage.setScaleType(ImageView.ScaleType.CENTER);
        addView(rightImage, new LayoutParams(h, h, Gravity.END | Gravity.CENTER_VERTICAL));

        lineView = new View(context);
        lineView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        // Half a dp can truncate to 0 px on low-density screens, so at least 1 px is used; e.g.
        // density 1.5 gives 0.75, then 0, then 1.
        addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f)), Gravity.BOTTOM));

        String title = null;
        String right = null;
        Drawable rightDrawable = null;
        boolean showLine = true;
        // Without attributes (created in code) the line and back arrow show and both right items
        // stay hidden.
        boolean showLeft = true;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
            title = a.getString(R.styleable.TitleView_titleText);
            right = a.getString(R.styleable.TitleView_titleRightText);
            rightDrawable = a.getDrawable(R.styleable.TitleView_titleRightImage);
            showLine = a.getBoolean(R.styleable.TitleView_titleShowLine, true);
            showLeft = a.getBoolean(R.styleable.TitleView_titleShowLeft, true);
            a.recycle();
        }
        contentView.setText(title);
        rightText.setText(right);
        ((LayoutParams) rightText.getLayoutParams()).rightMargin = rightDrawable != null ? dp(28) : 0;
        // The right text shows only when the attribute was given.
        rightText.setVisibility(right != null ? VISIBLE : GONE);
        rightImage.setImageDrawable(rightDrawable);
        rightImage.setVisibility(rightDrawable != null ? VISIBLE : GONE);
        lineView.setVisibility(showLine ? VISIBLE : GONE);
        leftView.setVisibility(showLeft ? VISIBLE : GONE);

        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A left listener replaces the default; without one the arrow finishes the
                // activity if the context is an Activity itself, and otherwise does nothing.
                if (leftListener != null) {
                    leftListener.onClickLeft();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        // One handler serves both right items, so the listener cannot tell a text tap from an
        // image tap.
        OnClickListener rightClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onClickRight();
                }
            }
        };
        rightText.setOnClickListener(rightClick);
        rightImage.setOnClickListener(rightClick);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces 48 dp unless the parent gave an exact height, so wrap_content and unspecified
        // heights both get the standard bar height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dp(48), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Converts dp to pixels and truncates; e.g. at density 2.75, dp(48) is 132 px and dp(0.5f) is
     * 1 px.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /**
     * Gives callers the title TextView to style directly.
     */
    public TextView getContentView() {
        return contentView;
    }

    public void setTitle(CharSequence title) {
        contentView.setText(title);
    }

    public void setOnClickLeftListener(OnClickLeftListener listener) {
        leftListener = listener;
    }

    public void setOnClickRightListener(OnClickRightListener listener) {
        rightListener = listener;
    }

    /** Shows or hides whichever right item (text or image) the bar has. */
    public void setRightVisible(boolean visible) {
        // The text counts only when non-empty and the image only when set, so an item that was
        // never configured stays hidden even when visible is true.
        rightText.setVisibility(visible && rightText.getText().length() > 0 ? VISIBLE : GONE);
        rightImage.setVisibility(visible && rightImage.getDrawable() != null ? VISIBLE : GONE);
    }

    public void setShowLine(boolean show) {
        lineView.setVisibility(show ? VISIBLE : GONE);
    }

    /** A left-pointing chevron drawn in code. */
    private static class BackArrow extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        BackArrow(Context context) {
            super(context);
            paint.setColor(Color.parseColor("#333333"));
            paint.setStyle(Paint.Style.STROKE);
            // Stroke is 2 dp wide.
            paint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            // s is a fifth of the smaller side; e.g. a 48 x 48 px view gives s = 9.6, so the
            // chevron is 9.6 px wide and 19.2 px tall around the centre.
            float s = Math.min(w, h) / 5f;
            // The path is reused across draws, so it is reset each time to keep earlier chevrons
            // out.
            path.reset();
            path.moveTo(w / 2 + s / 2, h / 2 - s);
            path.lineTo(w / 2 - s / 2, h / 2);
            path.lineTo(w / 2 + s / 2, h / 2 + s);
            canvas.drawPath(path, paint);
        }
    }
}
