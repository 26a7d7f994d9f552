/*
 * Adapts a FileCallback into an RxJava Consumer, so each emitted ResponseBody is written to disk
 * by saveFile on the emitting thread.
 */
package com.norlalia.palmfactory.data.http.file;

import io.reactivex.functions.Consumer;

import okhttp3.ResponseBody;

public class SaveFileConsumer<T> implements Consumer<ResponseBody> {
    private FileCallback callback;

    public SaveFileConsumer(FileCallback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(ResponseBody responseBody) {
        callback.saveFile(responseBody);
    }
}
