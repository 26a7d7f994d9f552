/*
 * Builds a tip dialog that spans the full window width and dismisses itself one second after each
 * show. Builder adds a clock-in or clock-out icon and optional tip text as views inside the
 * contentWrap container of a fixed layout. CustomBuilder instead inflates a caller-supplied layout
 * into contentWrap of a different layout. The shared Handler and dismiss Runnable link show, which
 * schedules the dismissal, with onDetachedFromWindow, which cancels it.
 */
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class XClockTipDialog extends Dialog {

    /**
     * A Handler built with no Looper argument binds to the constructing thread's Looper, so the
     * dialog must be created on a thread that has one, and the auto-dismiss runs there.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public XClockTipDialog(Context context) {
        this(context, R.style.XTipDialog);
    }

    public XClockTipDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The width is set in onCreate, once the window exists; the null check skips it if there
        // is no window.
        initDialogWidth();
    }

    private void initDialogWidth() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void show() {
        super.show();
        // Close automatically one second after showing
        mHandler.removeCallbacks(mDismissRunnable);
        mHandler.postDelayed(mDismissRunnable, 1000);
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels any pending dismiss so it does not fire after the window has gone.
        mHandler.removeCallbacks(mDismissRunnable);
        super.onDetachedFromWindow();
    }

    public static class Builder {

        public static final int ICON_CLOCK_IN_SUCCESS = 0;
        public static final int ICON_CLOCK_OUT_SUCCESS = 1;

        @IntDef({
                ICON_CLOCK_IN_SUCCESS,
                ICON_CLOCK_OUT_SUCCESS
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface IconType {
        }

        private Context mContext;
        private @IconType
        int mCurrentIconType = ICON_CLOCK_IN_SUCCESS;
        private CharSequence mTipWord;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setIconType(@IconType int iconType) {
            mCurrentIconType = iconType;
            return this;
        }

        public Builder setTipWord(CharSequence tipWord) {
            mTipWord = tipWord;
            return this;
        }

        public XClockTipDialog create() {
            // Defaults to a cancelable dialog; touching outside still never cancels, because the
            // constructor disables that.
            return create(true);
        }

        public XClockTipDialog create(boolean cancel) {
            XClockTipDialog dialog = new XClockTipDialog(mContext);
            dialog.setCancelable(cancel);
            dialog.setContentView(R.layout.x_clock_tip_dialog_layout);
            ViewGroup contentWrapper = (ViewGroup) dialog.findViewById(R.id.contentWrap);
            // IconType has only SOURCE retention, so there is no runtime check; any int other than
            // the two constants adds no icon.
            if (mCurrentIconType == ICON_CLOCK_IN_SUCCESS || mCurrentIconType == ICON_CLOCK_OUT_SUCCESS) {
                ImageView iconView = new ImageView(mContext);
                // The icon is a fixed 60 dp square.
                iconView.setLayoutParams(new LinearLayout.LayoutParams(QMUIDisplayHelper.dpToPx(60), QMUIDisplayHelper.dpToPx(60)));
                if (mCurrentIconType == ICON_CLOCK_IN_SUCCESS) {
                    iconView.setImageResource(R.drawable.x_clock_in_success);
                } else {
                    iconView.setImageResource(R.drawable.x_clock_out_success);
                }
                contentWrapper.addView(iconView);
            }
            // A null or empty tip word adds no text, so with an unknown icon type contentWrap
            // stays empty.
            if (mTipWord != null && mTipWord.length() > 0) {
                TextView tipWordView = new TextView(mContext);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The 14 dp top margin separates the text from the icon placed above it.
                llp.topMargin = QMUIDisplayHelper.dpToPx(14);
                tipWordView.setLayoutParams(llp);
                tipWordView.setEllipsize(TextUtils.TruncateAt.END);
                tipWordView.setGravity(Gravity.CENTER);
                // Long tips are cut to two lines with an ellipsis at the end.
                tipWordView.setMaxLines(2);
                tipWordView.setTextColor(ContextCompat.getColor(mContext, R.color.qmui_config_color_black));
                tipWordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                tipWordView.setText(mTipWord);
                contentWrapper.addView(tipWordView);
            }
            return dialog;
        }
    }

    public static class CustomBuilder {
        private Context mContext;
        /**
         * Stays 0 until setContent is called, and create inflates this id, so setContent must come
         * first.
         */
        private int mContentLayoutId;

        public CustomBuilder(Context context) {
            mContext = context;
        }

        /**
         * 设置自定义的 layoutId
         */
        public CustomBuilder setContent(int mContentLayoutId) {
            this.mContentLayoutId = mContentLayoutId;
            return this;
        }

        public XClockTipDialog create() {
            XClockTipDialog dialog = new XClockTipDialog(mContext);
            // Uses a different base layout from Builder and leaves cancelability at the Dialog
            // default.
            dialog.setContentView(R.layout.qmui_tip_dialog_layout);
            ViewGroup contentWrapper = (ViewGroup) dialog.findViewById(R.id.contentWrap);
            // attachToRoot is true, so the custom layout's views are added directly into
            // contentWrap.
            LayoutInflater.from(mContext).inflate(mContentLayoutId, contentWrapper, true);
            return dialog;
        }

    }

}
