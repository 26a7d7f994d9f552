/*
 * Wraps a ViewDragHelper that lets only the last child be dragged, vertically only, between 0 and
 * mRange px, and slides it back to top 0 on release. Touch events reach the helper through
 * onInterceptTouchEvent and onTouchEvent, and computeScroll drives the settle animation frame by
 * frame.
 */
package com.norlalia.palmfactory.widget.drag;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose top child (the card) can be pulled down by up to mRange px to reveal the
 * children behind it (the back image); let go, it slides back.
 */
public class DragLayout extends FrameLayout {
    private final ViewDragHelper dragHelper;
    private int mRange;
    private boolean dragDisabled;

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // The last child is the one drawn on top. disableDrag(true) stops new drags from
                // being captured.
                return !dragDisabled && child == getChildAt(getChildCount() - 1);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Clamps the top: with mRange 200, a drag to 250 stops at 200 and a drag to -30
                // stops at 0.
                return Math.max(0, Math.min(top, mRange));
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return child.getLeft();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return mRange;
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // This starts the settle animation. The invalidate leads to computeScroll, which
                // keeps the animation moving.
                dragHelper.settleCapturedViewAt(child.getLeft(), 0);
                invalidate();
            }
        });
    }

    /** How far, in px, the top child can be pulled down. */
    public void setmRange(int range) {
        this.mRange = range;
    }

    public void disableDrag(boolean disable) {
        this.dragDisabled = disable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the gesture's later events coming to this view.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
