/*
 * Writes a downloaded response body to destFileDir/destFileName and reports progress by listening
 * for FileLoadEvent on RxBus, delivering each event to onProgress on the Android main thread.
 * Listening starts in the constructor and stops in the finally block of saveFile. Subclasses
 * supply the four callbacks; FileSubscriber invokes onSuccess, onError and onCompleted, while
 * SaveFileConsumer drives saveFile.
 */
package com.norlalia.palmfactory.data.http.file;

import com.norlalia.palmfactory.rxbus.RxBus;
import com.norlalia.palmfactory.rxbus.event.FileLoadEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback<T> {
    private String destFileDir;
    private String destFileName;
    /**
     * Holds the single progress subscription so saveFile can dispose it through clear().
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
        // Subscribing here means every FileLoadEvent posted after construction reaches onProgress,
        // with no filter on which file it concerns.
        subscribeLoadProgress();
    }

    public void saveFile(ResponseBody responseBody) {
        // Copies in chunks of up to 2048 bytes; a 5000-byte body is written as 2048, 2048, then
        // 904.
        byte[] buf = new byte[2048];
        int len;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = responseBody.byteStream();
            File dir = new File(destFileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, destFileName);
            // FileOutputStream opened this way truncates any existing file with the same name.
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown unchecked so the failure propagates out of the consumer into the stream
            // rather than only being printed.
            throw new RuntimeException(e);
        } finally {
            // Progress listening stops once saving ends, whether the write succeeded or failed.
            unSubscribe();
            // Errors while closing are only printed, so they never hide an earlier exception or
            // the saved file.
            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void subscribeLoadProgress() {
        Disposable disposable = RxBus.get().toObservable(FileLoadEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FileLoadEvent>() {
                    @Override
                    public void accept(FileLoadEvent fileLoadEvent) throws Exception {
                        onProgress(fileLoadEvent.getBytesLoaded(), fileLoadEvent.getTotal());
                    }
                });
        compositeDisposable.add(disposable);
    }

    private void unSubscribe() {
        // clear() disposes the subscription, after which onProgress is no longer called for this
        // instance.
        compositeDisposable.clear();
    }

    public abstract void onSuccess(T t);

    public abstract void onProgress(long bytesLoaded, long total);

    public abstract void onCompleted();

    public abstract void onError(Throwable throwable);
}
