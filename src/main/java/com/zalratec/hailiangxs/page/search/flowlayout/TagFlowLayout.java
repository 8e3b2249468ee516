/*
 * Keeps the selection as a set of child positions shared by build and toggle. build makes one
 * child per adapter item and marks those already selected, and each tag's click runs toggle.
 * setAdapter and onDataChanged both reseed the set from the adapter's selected set and rebuild
 * every child, so selections made by taps are dropped on a data change.
 */
package com.zalratec.hailiangxs.page.search.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.zalratec.hailiangxs.R;

import java.util.HashSet;
import java.util.Set;

/**
 * A FlowLayout whose tags come from a TagAdapter, rebuilt when the adapter's data changes.
 * Tapping a tag selects or unselects it; max_select caps how many are selected at once (-1 no cap,
 * 0 none, 1 a tap moves the selection). tag_gravity is read by FlowLayout.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    private TagAdapter<?> adapter;
    private final int maxSelect;
    private final Set<Integer> selected = new HashSet<>();

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        // Defaults to -1, no cap, when the attribute is absent.
        maxSelect = a.getInt(R.styleable.TagFlowLayout_max_select, -1);
        a.recycle();
    }

    public TagAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.setOnDataChangedListener(this);
        selected.clear();
        selected.addAll(adapter.getSelectedSet());
        build(adapter);
    }

    @Override
    public void onDataChanged() {
        selected.clear();
        selected.addAll(adapter.getSelectedSet());
        build(adapter);
    }

    private <T> void build(final TagAdapter<T> tags) {
        removeAllViews();
        for (int i = 0; i < tags.getItemCount(); i++) {
            T item = tags.getItem(i);
            final View tag = tags.getView(this, i, item);
            addView(tag);
            // A tag counts as selected if the set already holds its position or the adapter
            // reports it; it is added to the set so toggle sees it.
            if (selected.contains(i) || tags.isSelected(i, item)) {
                selected.add(i);
                tag.setSelected(true);
                tags.onSelected(i, tag);
            }
            final int position = i;
            tag.setOnClickListener(v -> toggle(tags, position, tag));
        }
    }

    private void toggle(TagAdapter<?> tags, int position, View tag) {
        // Tapping a selected tag always unselects it, whatever the cap.
        if (selected.remove(position)) {
            tag.setSelected(false);
            tags.onUnselected(position, tag);
            return;
        }
        // With a cap of 1, a new tap moves the selection. The old tag is found by its position,
        // which equals its child index because build adds one child per item in order.
        if (maxSelect == 1 && selected.size() == 1) {
            int old = selected.iterator().next();
            selected.clear();
            View oldTag = getChildAt(old);
            oldTag.setSelected(false);
            tags.onUnselected(old, oldTag);
        } else if (maxSelect >= 0 && selected.size() >= maxSelect) {
            return;
        }
        selected.add(position);
        tag.setSelected(true);
        tags.onSelected(position, tag);
    }
}
