/*
 * Base adapter for the tag flow layout: it wraps an item list, asks subclasses for each tag's
 * view, and sends change notices to one listener set from within the package. The selection hooks
 * only log, and isSelected answers false unless a subclass overrides it.
 */
package com.zalratec.hailiangxs.page.search.flowlayout;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {

    private List<T> items;
    @Deprecated
    private HashSet<Integer> selectedSet = new HashSet<>();
    private OnDataChangedListener dataChangedListener;

    public TagAdapter(List<T> data) {
        this.items = data;
    }

    @Deprecated
    public TagAdapter(T[] data) {
        // Copying into an ArrayList gives a list that later changes to the array do not affect.
        items = new ArrayList<>(Arrays.asList(data));
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.dataChangedListener = listener;
    }

    @Deprecated
    public void setSelectedPositions(int... poses) {
        Set<Integer> set = new HashSet<>();
        for (int pos : poses) {
            set.add(pos);
        }
        setSelectedSet(set);
    }

    @Deprecated
    public void setSelectedSet(Set<Integer> selectedList) {
        // Replaces the selection rather than merging; null leaves it empty, and listeners are
        // notified either way.
        selectedSet.clear();
        if (selectedList != null) {
            selectedSet.addAll(selectedList);
        }
        notifyDataChanged();
    }

    @Deprecated
    HashSet<Integer> getSelectedSet() {
        // Returns the live set, so changes made by callers alter this adapter's selection.
        return selectedSet;
    }

    public int getItemCount() {
        // A null list counts as zero items, but getItem would throw on it.
        return items == null ? 0 : items.size();
    }

    public void notifyDataChanged() {
        // A no-op until a listener is set.
        if (dataChangedListener != null)
            dataChangedListener.onDataChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void onSelected(int position, View view) {
        Log.d("TagAdapter", "onSelected " + position);
    }

    public void onUnselected(int position, View view) {
        Log.d("TagAdapter", "unSelected " + position);
    }

    /**
     * 给定一个tagView及其对应的位置，如果需要处于选中的状态，那么返回true
     *
     * @param position position of tagView,{@link Integer}
     * @param t        data {@link T}
     * @return 是否需要被选中
     */
    public boolean isSelected(int position, T t) {
        return false;
    }

    interface OnDataChangedListener {
        void onDataChanged();
    }
}
