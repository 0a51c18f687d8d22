/*
 * Watches touches on a RecyclerView without taking them over. Each event over a row is fed to a
 * GestureDetector; a completed tap reports that row through onClick, and a long press reports the
 * row under the press point through onLongClick.
 */
package com.fenmemex.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on the rows of a RecyclerView into calls on a
 * {@link RecyclerClickListener} with the row's view and adapter position.
 * <p>
 * One name per callback: {@code onClick} and {@code onLongClick}.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;
    private final RecyclerClickListener clickListener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView,
                                 final RecyclerClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true for the finger-up
                // of a tap, which is the signal onInterceptTouchEvent uses to report a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The checks short-circuit, so the detector sees only events that land on a row while a
        // listener is set.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // This is always false, so the RecyclerView keeps scrolling and its rows still get their
        // own touches; onTouchEvent is therefore never handed events to handle.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Receives the tapped or long-pressed row.
     */
    public interface RecyclerClickListener {

        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
