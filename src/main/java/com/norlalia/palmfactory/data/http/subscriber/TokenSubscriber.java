/*
 * Like CommonSubscriber, but it treats both status 200 and 203 as success and routes status 1 to
 * onTokenInvalid instead of onFailure.
 */
package com.norlalia.palmfactory.data.http.subscriber;

import com.norlalia.palmfactory.data.http.exception.ApiException;
import com.norlalia.palmfactory.data.http.response.bean.ResultBean;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public abstract class TokenSubscriber<T> extends BaseSubscriber<T> {

    public TokenSubscriber() {
        super();
    }

    public TokenSubscriber(QMUITipDialog dialog) {
        super(dialog);
    }


    @Override
    protected void onRequestResult(ResultBean<T> tResultBean) {
        // For example, status 203 reaches onSuccess, status 1 reaches onTokenInvalid with no
        // ApiException built, and status 500 reaches onFailure carrying status 500 and the server
        // msg.
        if (tResultBean.status == 200 || tResultBean.status == 203) {
            onSuccess(tResultBean);
        } else if (tResultBean.status == 1) {
            onTokenInvalid();
        } else {
            onFailure(new ApiException(new Throwable(tResultBean.msg),
                    tResultBean.status, tResultBean.msg));
        }
    }

    @Override
    protected void onRequestError(ApiException apiException) {
        onFailure(apiException);
    }

    /**
     * status 不为 200、203、1 时或请求出错时回调该方法
     */
    protected abstract void onFailure(ApiException apiException);

    /**
     * status 为 200 或 203 时回调该方法
     */
    protected abstract void onSuccess(ResultBean<T> tResultBean);

    /**
     * Receives no arguments, so the response's msg is not passed along for status 1.
     */
    protected abstract void onTokenInvalid();
}
