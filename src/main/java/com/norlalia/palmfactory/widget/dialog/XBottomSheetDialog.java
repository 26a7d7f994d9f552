/*
 * Shows a bottom sheet whose window is sized in onCreate to full width and to the screen height
 * reported by QMUIDisplayHelper. If that height is 0, the window uses MATCH_PARENT instead.
 */
package com.norlalia.palmfactory.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.view.ViewGroup;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class XBottomSheetDialog extends BottomSheetDialog {
    public XBottomSheetDialog(Context context) {
        super(context);
    }

    public XBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    protected XBottomSheetDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int screenHeight = QMUIDisplayHelper.getScreenHeight(getContext());
        // The layout is set after super.onCreate so it overrides the sizing done there. A zero
        // screen height falls back to MATCH_PARENT.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : screenHeight);
    }
}
