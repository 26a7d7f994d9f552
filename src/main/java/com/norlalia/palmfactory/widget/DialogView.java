/*
 * Builds and shows the app's dialogs from one shared instance: a centered message dialog with a
 * confirm callback, a variant with title, button texts and two callbacks, and a bottom dialog from
 * any layout whose root view is returned. Each builder stores its new dialog in the shared field
 * without closing the one stored before, and registers forgetOnDismiss so the field is cleared
 * once that dialog is closed.
 */
package com.norlalia.palmfactory.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.norlalia.palmfactory.R;

public class DialogView {

    private static volatile DialogView instance;
    private DialogView() {
    }

    /**
     * Only the most recently created dialog is kept, until it is dismissed. dismissDialog closes
     * that one, and does nothing when none is kept.
     */
    private Dialog dialog;

    /**
     * Double-checked locking; the volatile field makes sure another thread never sees a half-built
     * instance.
     */
    public static DialogView getInstance() {
        if (instance == null) {
            synchronized (DialogView.class) {
                if (instance == null) {
                    instance = new DialogView();
                }
            }
        }
        return instance;
    }

    /**
     * 简约通用dialog
     */
    public void commonDialog(final Context context, String message,
                             final IDialogListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        dialog = new Dialog(context, R.style.DialogSelectStyle);
        forgetOnDismiss(dialog);
        // Button handlers close the dialog captured here, not the shared field, which may later
        // point to a newer dialog or be null.
        final Dialog shown = dialog;
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        if (!dialog.isShowing()) {
            dialog.show();
        }

        TextView messageText = (TextView) view.findViewById(R.id.message);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView confirm = (TextView) view.findViewById(R.id.seting);

        messageText.setText(message);

        // Cancel only closes the dialog; this variant has no cancel callback.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // cancel
                shown.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // confirm
                // With a null listener the confirm button does nothing, and the dialog stays open
                // until cancelled or dismissed elsewhere.
                if (listener != null) {
                    shown.dismiss();
                    listener.confirm();
                }
            }
        });
    }

    public View bottomDialog(final Context context, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        dialog = new Dialog(context, R.style.DialogSelectStyle);
        forgetOnDismiss(dialog);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setContentView(view);
        // Attributes are changed after setContentView so the bottom dialog spans the full screen
        // width and is as tall as its content.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        if (!dialog.isShowing()) {
            dialog.show();
        }

        // The caller finds its own child views in the returned root and wires their handlers;
        // dismissDialog closes this dialog while it is the stored one.
        return view;
    }

    /**
     * 简约通用dialog
     */
    public void commonDialog(final Context context, String title, String message, String leftTxt, String right,
                             final IDialogDoubleListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        dialog = new Dialog(context, R.style.DialogSelectStyle);
        forgetOnDismiss(dialog);
        final Dialog shown = dialog;
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        if (!dialog.isShowing()) {
            dialog.show();
        }

        TextView name = (TextView) view.findViewById(com.emfg.dddsales.R.id.tv_title);
        TextView messageText = (TextView) view.findViewById(R.id.message);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView confirm = (TextView) view.findViewById(R.id.seting);

        cancel.setText(leftTxt);
        confirm.setText(right);
        name.setText(title);
        messageText.setText(message);

        // Unlike the single-listener variant, both buttons close the dialog first and then call
        // back, even when the listener is null.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // cancel
                shown.dismiss();
                if (listener != null) {
                    listener.leftCall();
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // confirm
                shown.dismiss();
                if (listener != null) {
                    listener.rightCall();
                }
            }
        });
    }

    /**
     * Dismissing runs the listener set in forgetOnDismiss, which clears the field, so a second
     * call does nothing.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The identity check matters when dialogs overlap: if A is stored, then B, and A is closed
     * later, the field still holds B.
     */
    private void forgetOnDismiss(final Dialog created) {
        created.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dialog == created) {
                    dialog = null;
                }
            }
        });
    }


    /**
     * Callback for the single-listener commonDialog, called only after its confirm button closes
     * the dialog.
     */
    public interface IDialogListener {
        void confirm();
    }

    /**
     * Callbacks for the two-button commonDialog: leftCall for the cancel button, rightCall for the
     * confirm one.
     */
    public interface IDialogDoubleListener {
        void leftCall();

        void rightCall();
    }
}
