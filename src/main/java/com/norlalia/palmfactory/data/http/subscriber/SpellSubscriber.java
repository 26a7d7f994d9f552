/*
 * Same dialog and error handling as BaseSubscriber but for a raw item type T rather than a
 * ResultBean, so no status check happens here. Each item goes straight to onRequestResult, and
 * each throwable reaches onRequestError as an ApiException from ExceptionFactory.analysis.
 */
package com.norlalia.palmfactory.data.http.subscriber;

import com.norlalia.palmfactory.data.http.exception.ApiException;
import com.norlalia.palmfactory.data.http.exception.ExceptionFactory;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public abstract class SpellSubscriber<T> implements Subscriber<T> {
    private QMUITipDialog loadingDialog;

    /**
     * A null dialog is allowed; show and dismiss are then skipped.
     */
    public SpellSubscriber(QMUITipDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onSubscribe(Subscription s) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // Unbounded request, so every emitted item is delivered and each one dismisses the dialog
        // again.
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(T t) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        onRequestResult(t);
    }

    @Override
    public void onError(Throwable t) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        onRequestError(ExceptionFactory.analysis(t));
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onRequestResult(T t);

    protected abstract void onRequestError(ApiException exception);
}
