package com.zalratec.hailiangxs.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list made of keyed groups (the key is usually the row's view type). Groups keep the order in
 * which their keys first appeared; clearing or removing a group empties it but keeps its place,
 * so a later fill shows up in the same spot. Positions run over all groups in that order.
 */
public class XList {

    /**
     * Keys keep the order of their first use. Putting a key again does not move it.
     */
    private final LinkedHashMap<Integer, List<Object>> groups = new LinkedHashMap<>();

    /**
     * Creates a missing group on first use. Even clearGroup on a new key fixes that key's place.
     */
    private List<Object> group(int key) {
        List<Object> g = groups.get(key);
        if (g == null) {
            g = new ArrayList<>();
            groups.put(key, g);
        }
        return g;
    }

    /** Replaces the group with the items of the list. */
    public void setGroup(int key, Collection<?> items) {
        List<Object> g = group(key);
        // Cleared in place, so a list already returned by getGroup sees the new items.
        g.clear();
        if (items != null) {
            g.addAll(items);
        }
    }

    /** Appends the items of the list to the group. */
    public void addGroup(int key, Collection<? extends Object> items) {
        List<Object> g = group(key);
        if (items != null) {
            g.addAll(items);
        }
    }

    /** The group becomes this single item. */
    public void setItem(int key, Object item) {
        List<Object> g = group(key);
        g.clear();
        // setItem(key, null) leaves one null item, unlike setData, which empties the group.
        g.add(item);
    }

    public void clearGroup(int key) {
        group(key).clear();
    }

    public void remove(int key) {
        clearGroup(key);
    }

    /** null empties the group, a collection replaces it, anything else becomes its single item. */
    public void setData(int key, Object data) {
        if (data == null) {
            clearGroup(key);
        } else if (data instanceof Collection) {
            setGroup(key, (Collection<?>) data);
        } else {
            setItem(key, data);
        }
    }

    /** A collection is appended item by item, anything else as one item; null adds nothing. */
    public void addData(int key, Object data) {
        if (data instanceof Collection) {
            // The group is created even for an empty collection, fixing its place.
            group(key).addAll((Collection<?>) data);
        } else if (data != null) {
            group(key).add(data);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getGroup(int key) {
        // null for a key never used; an emptied group gives its empty list. The cast is unchecked,
        // so a wrong T fails only when an item is read.
        return (List<T>) groups.get(key);
    }

    public int countOf(int key) {
        List<Object> g = groups.get(key);
        return g == null ? 0 : g.size();
    }

    public int getItemCount() {
        int n = 0;
        for (List<Object> g : groups.values()) {
            n += g.size();
        }
        return n;
    }

    public int size() {
        return getItemCount();
    }

    public Object getItem(int position) {
        // Groups of 2 and 3 items: position 3 is item 1 of the second group, and position 5 gives
        // null.
        for (List<Object> g : groups.values()) {
            if (position < g.size()) {
                // Negative positions give null.
                return position >= 0 ? g.get(position) : null;
            }
            position -= g.size();
        }
        return null;
    }

    /** The key of the group holding this position, -1 outside the list. */
    public int getGroupKey(int position) {
        for (Map.Entry<Integer, List<Object>> e : groups.entrySet()) {
            if (position < e.getValue().size()) {
                // Negative positions give -1.
                return position >= 0 ? e.getKey() : -1;
            }
            position -= e.getValue().size();
        }
        return -1;
    }

    public int getItemType(int position) {
        // The view type is the group key, so -1 outside the list.
        return getGroupKey(position);
    }
}
