/*
 * Splits ResultBean responses by status: only 200 reaches onSuccess, while any other status, and
 * any error converted by BaseSubscriber, reaches onFailure as an ApiException.
 */
package com.norlalia.palmfactory.data.http.subscriber;

import com.norlalia.palmfactory.data.http.exception.ApiException;
import com.norlalia.palmfactory.data.http.response.bean.ResultBean;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public abstract class CommonSubscriber<T> extends BaseSubscriber<T> {
    public CommonSubscriber(QMUITipDialog dialog) {
        super(dialog);
    }

    public CommonSubscriber() {
        super();
    }

    @Override
    protected void onRequestResult(ResultBean<T> tResultBean) {
        if (tResultBean.status == 200) {
            onSuccess(tResultBean);
        } else {
            // The server msg becomes both the cause message and msg, so a response with status 401
            // yields an ApiException whose status is 401.
            onFailure(new ApiException(new Throwable(tResultBean.msg),
                    tResultBean.status, tResultBean.msg));
        }
    }

    protected void onRequestError(ApiException apiException) {
        onFailure(apiException);
    }

    protected abstract void onFailure(ApiException apiException);

    protected abstract void onSuccess(ResultBean<T> tResultBean);
}
