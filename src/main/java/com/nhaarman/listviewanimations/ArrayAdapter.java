package com.nhaarman.listviewanimations;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter backed by a list of items. Data set changes are also
 * forwarded to an optional second adapter.
 */
public abstract class ArrayAdapter extends BaseAdapter {

    /**
     * Second adapter whose notifyDataSetChanged is called after this one's; may stay null, in
     * which case nothing is forwarded.
     */
    public BaseAdapter secondAdapter;

    /**
     * Backing list for getItem; the constructor keeps the caller's list itself, so changes made
     * through that list show here too.
     */
    public final List items;

    /**
     * Creates a new {@link ArrayAdapter} instance with
     * an empty list as its backing array.
     */
    public ArrayAdapter() {
        // Null leads to a fresh empty ArrayList in the other constructor.
        this(null);
    }

    /**
     * Creates a new {@link ArrayAdapter} instance with
     * the given objects as its backing array.
     *
     * @param items The objects as the backing array.
     *              May be <code>null</code> in which case
     *              an empty ArrayList is created.
     */
    public ArrayAdapter(final List items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
    }

    @Override
    public Object getItem(final int position) {
        // Only positions from 0 to items.size() - 1 are valid; any other position makes List.get
        // throw IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // The own observers are notified first, then the second adapter, so both refresh from the
        // same list state.
        super.notifyDataSetChanged();
        // secondAdapter is a public field that may be cleared at any time, so it is checked on
        // every call.
        if (secondAdapter != null) {
            secondAdapter.notifyDataSetChanged();
        }
    }
}
