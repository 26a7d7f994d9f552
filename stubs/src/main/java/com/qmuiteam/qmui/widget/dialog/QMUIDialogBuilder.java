// Stand-in for QMUI Android (com.qmuiteam.qmui) 1.x: QMUIDialogBuilder, what the QMUIDialog builders share.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a dialog of a title, the subclass's content and a right-aligned row of actions. The
 * actions do not close the dialog: their listeners call dismiss() themselves.
 */
@SuppressWarnings("unchecked")
public abstract class QMUIDialogBuilder<T extends QMUIDialogBuilder> {

    protected final Context mContext;
    private String mTitle;
    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;
    private final List<QMUIDialogAction> mActions = new ArrayList<>();

    public QMUIDialogBuilder(Context context) {
        mContext = context;
    }

    public T setTitle(String title) {
        mTitle = title;
        return (T) this;
    }

    public T setTitle(int titleResId) {
        return setTitle(mContext.getString(titleResId));
    }

    public T setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return (T) this;
    }

    public T setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mCanceledOnTouchOutside = canceledOnTouchOutside;
        return (T) this;
    }

    public T addAction(CharSequence text, QMUIDialogAction.ActionListener listener) {
        mActions.add(new QMUIDialogAction(text, listener));
        return (T) this;
    }

    public T addAction(int textResId, QMUIDialogAction.ActionListener listener) {
        return addAction(mContext.getString(textResId), listener);
    }

    /** Uses the activity's dialog theme. */
    public QMUIDialog create() {
        // Style 0 makes Dialog fall back to the context theme's dialog style in this stub; QMUI's
        // create() applies its own dialog style instead.
        return create(0);
    }

    public QMUIDialog create(int style) {
        final QMUIDialog dialog = new QMUIDialog(mContext, style);
        int pad = dp(20);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));
        if (mTitle != null) {
            TextView title = new TextView(mContext);
            title.setText(mTitle);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            title.setTextColor(0xFF000000);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, 0, 0, dp(12));
            root.addView(title);
        }
        root.addView(onCreateContent(dialog));
        LinearLayout actions = new LinearLayout(mContext);
        actions.setGravity(Gravity.END);
        actions.setPadding(0, dp(8), 0, 0);
        for (int i = 0; i < mActions.size(); i++) {
            final QMUIDialogAction action = mActions.get(i);
            final int index = i;
            Button button = new Button(mContext, null, android.R.attr.borderlessButtonStyle);
            button.setText(action.mText);
            button.setAllCaps(false);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action.mListener != null) {
                        action.mListener.onClick(dialog, index);
                    }
                }
            });
            actions.addView(button);
        }
        root.addView(actions);
        dialog.setContentView(root);
        dialog.setCancelable(mCancelable);
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        return dialog;
    }

    /** The body between the title and the actions. */
    protected abstract View onCreateContent(QMUIDialog dialog);

    protected int dp(int dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
