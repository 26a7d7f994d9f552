/*
 * Base Flowable subscriber for ResultBean responses that shows an optional QMUI loading dialog on
 * subscribe and dismisses it on each result or error. Results pass to onRequestResult unchanged;
 * every throwable is first converted by ExceptionFactory.analysis and handed to onRequestError.
 * CommonSubscriber and TokenSubscriber build their status rules on top of this.
 */
package com.norlalia.palmfactory.data.http.subscriber;

import android.view.View;

import com.norlalia.palmfactory.data.http.exception.ApiException;
import com.norlalia.palmfactory.data.http.exception.ExceptionFactory;
import com.norlalia.palmfactory.data.http.response.bean.ResultBean;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import io.reactivex.FlowableSubscriber;

import org.reactivestreams.Subscription;

public abstract class BaseSubscriber<T> implements FlowableSubscriber<ResultBean<T>> {
    private View.OnClickListener listener;
    private QMUITipDialog loadingDialog;

    /**
     * With no dialog passed, loadingDialog stays null and every show/dismiss step is skipped.
     */
    public BaseSubscriber() {
    }

    public BaseSubscriber(QMUITipDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onSubscribe(Subscription s) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // Requests without limit; a Flowable delivers nothing until something is requested, so
        // without this no result or dialog dismissal would ever arrive.
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(ResultBean<T> tResultBean) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        onRequestResult(tResultBean);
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

    protected abstract void onRequestResult(ResultBean<T> tResultBean);

    protected abstract void onRequestError(ApiException apiException);
}
