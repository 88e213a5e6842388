// Stand-in for com.daimajia.swipe.SwipeLayout (swipe-to-reveal row; the library is on no registry).
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * First child is the bottom view, last child the surface. Dragging the surface to the left
 * reveals the bottom view; on release it snaps open or closed.
 */
public class SwipeLayout extends FrameLayout {
    private boolean swipeEnabled = true, leftSwipeEnabled = true, dragging;
    private float downX, downY, startX;
    private final int touchSlop;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    /**
     * Only one gesture exists in this stub: the last child slides left over the first, by at most
     * the first child's width. The library's other drag edges, show modes and swipe listeners have
     * no counterpart here.
     */
    private boolean canSwipe() {
        return swipeEnabled && leftSwipeEnabled && getChildCount() > 1;
    }

    private View getSurface() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            startX = getSurface().getTranslationX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) return super.onTouchEvent(ev);
        View surface = getSurface();
        float open = -getChildAt(0).getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                surface.setTranslationX(Math.max(open, Math.min(0, startX + ev.getX() - downX)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                surface.animate().translationX(surface.getTranslationX() < open / 2 ? open : 0).setDuration(150);
                break;
        }
        return true;
    }
}
