// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout): a row whose main view slides left to reveal actions.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds two children, as in XML: the first is the action view, kept at the right edge; the second
 * is the main view on top of it. Opening slides the main view left by the action view's width.
 * A horizontal drag moves it and settles open or closed; other touches reach the children, and a
 * tap on the layout itself goes to its own click listener.
 */
public class SwipeRevealLayout extends FrameLayout {

    /** Lets ViewBinderHelper follow open and close. */
    interface StateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    private boolean mOpened;
    private StateListener mStateListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartTranslation;
    private boolean mDragging;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setStateListener(StateListener listener) {
        mStateListener = listener;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void open(boolean animation) {
        settle(true, animation);
    }

    public void close(boolean animation) {
        settle(false, animation);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View secondary = getSecondaryView();
        if (secondary != null) {
            int end = getWidth() - getPaddingRight();
            secondary.layout(end - secondary.getMeasuredWidth(), secondary.getTop(), end, secondary.getBottom());
            if (changed) {
                // A state set before the first layout, when the width was still unknown.
                getMainView().setTranslationX(mOpened ? -secondary.getWidth() : 0);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasDragging = mDragging;
        track(ev);
        if (mDragging && !wasDragging) {
            // The drag takes over: the press on this layout is cancelled so no click follows.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (mDragging || wasDragging) {
            return true;
        }
        super.onTouchEvent(ev);
        return true;
    }

    /** Follows a horizontal drag of the main view and settles it when the finger lifts. */
    private void track(MotionEvent ev) {
        View secondary = getSecondaryView();
        if (secondary == null) {
            return;
        }
        View main = getMainView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mStartTranslation = main.getTranslationX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    float x = Math.max(-secondary.getWidth(), Math.min(0, mStartTranslation + dx));
                    main.setTranslationX(x);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    settle(main.getTranslationX() < -secondary.getWidth() / 2f, true);
                    mDragging = false;
                }
                break;
        }
    }

    private void settle(boolean open, boolean animation) {
        View secondary = getSecondaryView();
        if (secondary == null) {
            return;
        }
        float target = open ? -secondary.getWidth() : 0;
        if (animation) {
            getMainView().animate().translationX(target).setDuration(200).start();
        } else {
            getMainView().animate().cancel();
            getMainView().setTranslationX(target);
        }
        if (open != mOpened) {
            mOpened = open;
            if (mStateListener != null) {
                mStateListener.onStateChanged(this, open);
            }
        }
    }

    private View getSecondaryView() {
        return getChildCount() >= 2 ? getChildAt(0) : null;
    }

    private View getMainView() {
        return getChildAt(1);
    }
}
