/*
 * Arranges children left to right and wraps to a new line once the next child, margins included,
 * would not fit inside the horizontal padding. onMeasure walks the children to size the group.
 * onLayout repeats the same wrapping against the actual width and stores each line's views, height
 * and width in parallel lists before placing them line by line. Each line starts at the left
 * padding, is centred, or is pushed to the end with its children reversed, depending on the
 * gravity read in the constructor. Children must carry MarginLayoutParams, because both passes
 * cast to that type.
 */
package com.zalratec.hailiangxs.page.search.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalratec.hailiangxs.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FlowLayout extends ViewGroup {

    private static final String TAG = "FlowLayout";
    private static final int GRAVITY_UNSET = -1;
    private static final int GRAVITY_CENTER = 0;
    private static final int GRAVITY_END = 1;

    /**
     * Parallel lists: index i of lines, lineHeights and lineWidths describes the same line, and
     * all three are rebuilt from scratch on every layout pass.
     */
    protected List<List<View>> lines = new ArrayList<>();
    protected List<Integer> lineHeights = new ArrayList<>();
    protected List<Integer> lineWidths = new ArrayList<>();

    /**
     * Working buffer for the line being filled; it is replaced with a fresh list whenever a line
     * is stored, so stored lines never share a list.
     */
    private List<View> currentLine = new ArrayList<>();

    /**
     * Selects where each line starts in onLayout.
     */
    private int gravity;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        // Unset when absent. In right-to-left locales an unset gravity becomes end, and any set
        // value becomes unset.
        gravity = typedArray.getInt(R.styleable.TagFlowLayout_tag_gravity, GRAVITY_UNSET);
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            gravity = (gravity == GRAVITY_UNSET) ? GRAVITY_END : GRAVITY_UNSET;
        }
        // Recycled once the single attribute has been read; the TypedArray must not be used after
        // this.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 父容器测量模式和大小
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // 如果是warp_content情况下，记录宽和高
        int width = 0;
        int height = 0;
        // 记录每一行的宽度和高度
        int lineWidth = 0;
        int lineHeight = 0;

        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            // 测量子View的宽和高
            if (child.getVisibility() == View.GONE) {
                if (i == cCount - 1) {
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                }
                continue;
            }
            // measureChild accounts for this group's padding but not the child's margins, which
            // are added by hand below.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // 如果加入当前child，则超出最大宽度，则的到目前最大宽度给width，类加height 然后开启新行
            if (lineWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                // Example: with 300 available and children 120, 120 and 100 wide, the third brings
                // the line to 340, so line one closes at 240 and the third child opens line two at
                // 100.
                width = Math.max(width, lineWidth);// 取最大的
                lineWidth = childWidth; // 重新开启新行，开始记录
                // 叠加当前高度，
                height += lineHeight;
                // 开启记录下一行的高度
                lineHeight = childHeight;
            } else
            // 否则累加值lineWidth,lineHeight取最大高度
            {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // 如果是最后一个，则将当前记录的最大宽度和当前lineWidth做比较
            if (i == cCount - 1) {
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }
        // EXACTLY keeps the parent's size; other modes use the wrapped content plus padding, with
        // no clamp to an AT_MOST limit.
        setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? widthSize : width + getPaddingLeft() + getPaddingRight(),
                (heightMode == MeasureSpec.EXACTLY) ? heightSize : height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Clearing first stops lines piling up across layout passes.
        lines.clear();
        lineHeights.clear();
        lineWidths.clear();
        currentLine.clear();

        // Wrapping here uses the laid-out width rather than the measure spec.
        int width = getWidth();
        int lineWidth = 0;
        int lineHeight = 0;
        int cCount = getChildCount();
        // 存储每一行所有的childView 遍历所有的childView，根据宽度换行
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == View.GONE)
                continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // 如果已经需要换行
            if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin > width - getPaddingLeft() - getPaddingRight()) {
                // 记录lineHeight
                lineHeights.add(lineHeight);
                // 记录当前行的Views
                lines.add(currentLine);
                // 记录当前行的宽度，以便确定位置
                lineWidths.add(lineWidth);
                // If the first visible child is already wider than the row, this branch runs while
                // the line is empty and stores an empty, zero-height line ahead of it.
                lineWidth = 0;
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                currentLine = new ArrayList<>();
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
            currentLine.add(child);
        }
        // 记录最后一行
        lineHeights.add(lineHeight);
        // The final line is stored even when there are no visible children, so lines always has at
        // least one entry.
        lineWidths.add(lineWidth);
        lines.add(currentLine);

        // left is reset for each line by the gravity switch below.
        int left = getPaddingLeft();
        int top = getPaddingTop();

        int lineNum = lines.size();
        for (int i = 0; i < lineNum; i++) {
            // 当前行的所有views
            currentLine = lines.get(i);
            lineHeight = lineHeights.get(i);
            lineWidth = lineWidths.get(i);

            switch (gravity) {
                case GRAVITY_UNSET:
                    left = getPaddingLeft();
                    break;
                case GRAVITY_CENTER:
                    // Example: width 400, line width 200 and padding 10 on each side give a start of 100.
                    left = (width - getPaddingLeft() - getPaddingRight() - lineWidth) / 2 + getPaddingLeft();
                    break;
                case GRAVITY_END:
                    // Example: width 400, line width 200 and padding 10 on each side give a start
                    // of 180.
                    left = width - (lineWidth + getPaddingLeft()) - getPaddingRight();
                    // The reversed list is the stored line, which is rebuilt on every pass, so the
                    // flip never accumulates; the first child ends up rightmost.
                    Collections.reverse(currentLine);
                    break;
            }

            // 遍历所有的View
            for (int j = 0; j < currentLine.size(); j++) {
                View child = currentLine.get(j);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                // Advances by the full margin box, so the next child starts after this one's right
                // margin.
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // Each line moves down by the height of its tallest child, margins included.
            top += lineHeight;
        }
    }

    /**
     * 与当前ViewGroup对应的LayoutParams
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params wrap their content and have zero margins.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Copies the given params into MarginLayoutParams when the framework asks this group to
        // convert them.
        return new MarginLayoutParams(p);
    }
}
