package com.fenmemex.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

/**
 * An ExpandableListView whose groups open and close with their rows fading in or out. Its
 * adapter extends ExpandableBaseAdapter and gives its rows through getRealChildrenCount and
 * getRealChildView.
 */
public class AnimatedExpandList extends ExpandableListView {

    private static final long DURATION = 250;

    public AnimatedExpandList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens the group; its rows fade in as they are first drawn. */
    public boolean expandGroupWithAnimation(int groupPos) {
        ExpandableBaseAdapter adapter = adapter();
        if (adapter != null) {
            adapter.animating.add(groupPos);
        }
        return expandGroup(groupPos);
    }

    /** Fades the group's visible rows out, then closes it. */
    public boolean collapseGroupWithAnimation(final int groupPos) {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(first + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD && getPackedPositionGroup(packed) == groupPos) {
                AlphaAnimation fade = new AlphaAnimation(1f, 0f);
                fade.setDuration(DURATION);
                getChildAt(i).startAnimation(fade);
            }
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                collapseGroup(groupPos);
            }
        }, DURATION);
        return true;
    }

    private ExpandableBaseAdapter adapter() {
        return getExpandableListAdapter() instanceof ExpandableBaseAdapter
                ? (ExpandableBaseAdapter) getExpandableListAdapter() : null;
    }

    /** Adapter base: the list asks through getChildrenCount/getChildView, which add the fade. */
    public abstract static class ExpandableBaseAdapter extends BaseExpandableListAdapter {

        final Set<Integer> animating = new HashSet<>();

        public abstract int getRealChildrenCount(int groupPosition);

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (animating.contains(groupPosition)) {
                AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                fade.setDuration(DURATION);
                view.startAnimation(fade);
                if (isLastChild) {
                    animating.remove(groupPosition);
                }
            }
            return view;
        }
    }
}
