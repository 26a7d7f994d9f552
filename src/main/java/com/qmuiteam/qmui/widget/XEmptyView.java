/*
 * Shows a placeholder area made of four optional parts (a loading indicator, a title, an image and
 * a button) inside a FrameLayout. Each setter both fills a part and hides it when its input is
 * null or zero. Every show overload fills all four parts and then makes the whole view visible.
 * The XML constructor reads the same four values from attributes and routes them through the full
 * show overload.
 */
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qmuiteam.qmui.R;

public class XEmptyView extends FrameLayout {

    private QMUILoadingView mLoadingView;
    private TextView mTitleTextView;
    private ImageView mImageView;
    protected Button mButton;

    public XEmptyView(Context context) {
        this(context, null);
    }

    public XEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init must run before the attribute handling below, because show and every setter
        // dereference the child fields that init assigns.
        init();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.QMUIEmptyView);
        // With no attributes, loading is false, title and button text are null and the image id is
        // 0, so every part starts hidden while the view itself is made visible.
        Boolean showLoading = array.getBoolean(R.styleable.QMUIEmptyView_qmui_show_loading, false);
        String title = array.getString(R.styleable.QMUIEmptyView_qmui_title_text);
        int imageResId = array.getResourceId(R.styleable.QMUIEmptyView_qmui_image, 0);
        String buttonText = array.getString(R.styleable.QMUIEmptyView_qmui_btn_text);
        array.recycle();
        // XML cannot supply a listener, so a button set by qmui_btn_text shows with no click
        // handler until setButton is called.
        show(showLoading, title, imageResId, buttonText, null);
    }

    private void init() {
        // attachToRoot is true, so the inflated children become direct content of this view and
        // the findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.x_qmui_empty_view, this, true);
        mLoadingView = (QMUILoadingView) findViewById(R.id.empty_view_loading);
        mTitleTextView = (TextView) findViewById(R.id.empty_view_title);
        mImageView = (ImageView) findViewById(R.id.empty_view_img);
        mButton = (Button) findViewById(R.id.empty_view_button);
    }

    public void show(boolean showLoading, String title, int imageResId, String buttonText, OnClickListener listener) {
        setLoadingShowing(showLoading);
        setTitleText(title);
        setImage(imageResId);
        setButton(buttonText, listener);
        show();
    }

    /**
     * Clears title, image and button, so the view shows the loading indicator alone or, with
     * false, nothing but an empty visible frame.
     */
    public void show(boolean showLoading) {
        setLoadingShowing(showLoading);
        setTitleText(null);
        setImage(0);
        setButton(null, null);
        show();
    }

    public void show(String title) {
        setLoadingShowing(false);
        setTitleText(title);
        setImage(0);
        setButton(null, null);
        show();
    }

    public void show(String title, int imageResId) {
        setLoadingShowing(false);
        setTitleText(title);
        setImage(imageResId);
        setButton(null, null);
        show();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * The image is not reset here, so a later bare show() displays the last image again with no
     * title or button.
     */
    public void hide() {
        setVisibility(GONE);
        setLoadingShowing(false);
        setTitleText(null);
        setButton(null, null);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public boolean isLoading() {
        // Reads only the loading child's visibility, so it reports the last setLoadingShowing
        // value even while this view itself is hidden.
        return mLoadingView.getVisibility() == VISIBLE;
    }

    public void setLoadingShowing(boolean loadingShowing) {
        mLoadingView.setVisibility(loadingShowing ? VISIBLE : GONE);
    }

    public void setTitleText(String text) {
        mTitleTextView.setText(text);
        // Only null hides the title; an empty string "" keeps the TextView visible with no text.
        mTitleTextView.setVisibility(text != null ? VISIBLE : GONE);
    }

    public void setTitleColor(int color) {
        mTitleTextView.setTextColor(color);
    }

    public void setImage(int resId) {
        mImageView.setImageResource(resId);
        // An id of 0 hides the image; any other id is shown.
        mImageView.setVisibility(resId != 0 ? VISIBLE : GONE);
    }

    public void setButton(String text, OnClickListener listener) {
        mButton.setText(text);
        mButton.setVisibility(text != null ? VISIBLE : GONE);
        // The listener is always replaced, so passing null also removes any earlier click handler.
        mButton.setOnClickListener(listener);
    }

}
