// Stand-in for QMUI Android (com.qmuiteam.qmui) 1.x: QMUITopBar, the title bar with left and right buttons.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A bar with a centred title, a row of buttons on the left and a row on the right. Each add* call
 * gives its button the view id the caller passes; right buttons are added from the right edge
 * inwards.
 */
public class QMUITopBar extends RelativeLayout {

    private final LinearLayout mLeftRow;
    private final LinearLayout mRightRow;
    private TextView mTitleView;

    public QMUITopBar(Context context) {
        this(context, null);
    }

    public QMUITopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(dp(56));
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        mLeftRow = addRow(ALIGN_PARENT_LEFT);
        mRightRow = addRow(ALIGN_PARENT_RIGHT);
    }

    private LinearLayout addRow(int align) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(align);
        addView(row, lp);
        return row;
    }

    /** Sets the title text and returns the title view; later calls replace the text. */
    public TextView setTitle(String title) {
        if (mTitleView == null) {
            mTitleView = new TextView(getContext());
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            mTitleView.setTextColor(0xFF333333);
            mTitleView.setSingleLine(true);
            mTitleView.setEllipsize(TextUtils.TruncateAt.END);
            mTitleView.setGravity(Gravity.CENTER);
            // Keeps a long title clear of the buttons on both sides.
            mTitleView.setMaxWidth(getResources().getDisplayMetrics().widthPixels - dp(160));
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_IN_PARENT);
            addView(mTitleView, lp);
        }
        mTitleView.setText(title);
        return mTitleView;
    }

    public ImageButton addLeftBackImageButton() {
        // The back button gets no view id in this stub, so it can't be looked up by id; QMUI gives
        // it its own left-back id.
        ImageButton button = imageButton(View.NO_ID);
        button.setImageDrawable(backArrow());
        mLeftRow.addView(button);
        return button;
    }

    public ImageButton addLeftImageButton(int drawableResId, int viewId) {
        ImageButton button = imageButton(viewId);
        button.setImageResource(drawableResId);
        mLeftRow.addView(button);
        return button;
    }

    public ImageButton addRightImageButton(int drawableResId, int viewId) {
        ImageButton button = imageButton(viewId);
        button.setImageResource(drawableResId);
        mRightRow.addView(button, 0);
        return button;
    }

    public Button addLeftTextButton(String text, int viewId) {
        Button button = textButton(text, viewId);
        mLeftRow.addView(button);
        return button;
    }

    public Button addRightTextButton(String text, int viewId) {
        Button button = textButton(text, viewId);
        mRightRow.addView(button, 0);
        return button;
    }

    public Button addRightTextButton(int stringResId, int viewId) {
        return addRightTextButton(getResources().getString(stringResId), viewId);
    }

    /** Fades the bar's background, 0 (clear) to 255 (opaque). */
    public void setBackgroundAlpha(int alpha) {
        Drawable background = getBackground();
        if (background != null) {
            background.mutate().setAlpha(alpha);
        }
    }

    private ImageButton imageButton(int viewId) {
        ImageButton button = new ImageButton(getContext());
        button.setId(viewId);
        button.setBackground(null);
        button.setPadding(dp(12), 0, dp(12), 0);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    private Button textButton(String text, int viewId) {
        Button button = new Button(getContext());
        button.setId(viewId);
        button.setText(text);
        button.setAllCaps(false);
        button.setBackground(null);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(dp(12), 0, dp(12), 0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TypedValue accent = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)) {
            button.setTextColor(accent.data);
        }
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    /** A left-pointing chevron drawn in code. */
    private Drawable backArrow() {
        Path path = new Path();
        path.moveTo(15, 5);
        path.lineTo(8, 12);
        path.lineTo(15, 19);
        ShapeDrawable arrow = new ShapeDrawable(new PathShape(path, 24, 24));
        Paint paint = arrow.getPaint();
        paint.setColor(0xFF333333);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        arrow.setIntrinsicWidth(dp(24));
        arrow.setIntrinsicHeight(dp(24));
        return arrow;
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
