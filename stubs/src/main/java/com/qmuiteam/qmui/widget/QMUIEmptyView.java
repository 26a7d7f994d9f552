// Stand-in for QMUI Android (com.qmuiteam.qmui) 1.x: QMUIEmptyView, the loading / empty / error placeholder.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A centred column of a spinner, a title, a detail line and a button; each part shows only when
 * it has something to show.
 */
public class QMUIEmptyView extends FrameLayout {

    private final QMUILoadingView mLoadingView;
    private final TextView mTitleView;
    private final TextView mDetailView;
    private final Button mButton;

    public QMUIEmptyView(Context context) {
        this(context, null);
    }

    public QMUIEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mLoadingView = new QMUILoadingView(context);
        column.addView(mLoadingView);
        mTitleView = textView(context, 16, 0xFF333333);
        column.addView(mTitleView);
        mDetailView = textView(context, 14, 0xFF999999);
        column.addView(mDetailView);
        mButton = new Button(context);
        mButton.setAllCaps(false);
        column.addView(mButton);
        // The view always starts hidden-content, with no spinner and no text, and the constructor
        // never reads any qmui_ title, detail, button or loading attributes set in layout XML;
        // QMUI's own QMUIEmptyView applies those attributes.
        setContent(false, null, null, null, null);
    }

    private static TextView textView(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, 0);
        return view;
    }

    public void show(boolean loading, String titleText, String detailText, String buttonText, View.OnClickListener onButtonClickListener) {
        setContent(loading, titleText, detailText, buttonText, onButtonClickListener);
        setVisibility(VISIBLE);
    }

    /** Shows the spinner (or nothing) and clears any message. */
    public void show(boolean loading) {
        show(loading, null, null, null, null);
    }

    public void show(String titleText, String detailText) {
        show(false, titleText, detailText, null, null);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void setContent(boolean loading, String titleText, String detailText, String buttonText, View.OnClickListener onButtonClickListener) {
        mLoadingView.setVisibility(loading ? VISIBLE : GONE);
        setText(mTitleView, titleText);
        setText(mDetailView, detailText);
        setText(mButton, buttonText);
        mButton.setOnClickListener(onButtonClickListener);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
