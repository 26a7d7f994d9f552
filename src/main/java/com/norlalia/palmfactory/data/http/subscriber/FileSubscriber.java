/*
 * Forwards stream signals to a FileCallback: each item to onSuccess, an error to onError and
 * completion to onCompleted, requesting items without limit. A null callback makes each signal a
 * no-op.
 */
package com.norlalia.palmfactory.data.http.subscriber;

import com.norlalia.palmfactory.data.http.file.FileCallback;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class FileSubscriber<T> implements Subscriber<T> {
    private FileCallback fileCallBack;

    public FileSubscriber(FileCallback fileCallBack) {
        this.fileCallBack = fileCallBack;
    }

    @Override
    public void onSubscribe(Subscription s) {
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(T t) {
        if (fileCallBack != null) {
            fileCallBack.onSuccess(t);
        }
    }

    @Override
    public void onError(Throwable t) {
        if (fileCallBack != null)
            fileCallBack.onError(t);
    }

    @Override
    public void onComplete() {
        if (fileCallBack != null)
            fileCallBack.onCompleted();
    }
}
