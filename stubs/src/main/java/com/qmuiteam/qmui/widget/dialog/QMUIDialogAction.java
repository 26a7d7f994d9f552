// Stand-in for QMUI Android (com.qmuiteam.qmui) 1.x: QMUIDialogAction, a button at the foot of a QMUIDialog.
package com.qmuiteam.qmui.widget.dialog;

public class QMUIDialogAction {

    /** Called with the dialog and the action's index in the order the actions were added. */
    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }

    final CharSequence mText;
    final ActionListener mListener;

    QMUIDialogAction(CharSequence text, ActionListener listener) {
        mText = text;
        mListener = listener;
    }
}
