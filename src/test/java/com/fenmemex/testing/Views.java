package com.fenmemex.testing;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

/** Types into the app's fields and reads rows of its lists. */
public final class Views {
    private Views() {
    }

    /** Types text into the EditText of the view with this id. */
    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Types text into the EditText of the screen's view with this id. */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The row of the list at position, laid out. */
    public static View row(RecyclerView list, int position) {
        // The list is laid out 720 px wide and at most 4000 px tall. A position not laid out
        // within that has no view holder, and reading itemView then throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The page the pager shows: the child it lays out at its scroll position. */
    public static View page(ViewPager pager) {
        // With an exact 720 px width, page i sits at left 720 * i. For example, when scrollX is
        // 1440 the page at left 1440 (the third) is returned.
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 720, 1280);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Null when no child starts exactly at the scroll position.
        return null;
    }
}
