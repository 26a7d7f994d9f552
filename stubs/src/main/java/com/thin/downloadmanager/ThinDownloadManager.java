// Stand-in for ThinDownloadManager: downloads each request over HTTP (OkHttp) to its destination
// file on a pool of worker threads and reports progress, completion and failure to the request's
// listener on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ThinDownloadManager {

    /** Error codes given to onDownloadFailed besides an HTTP status the server answered. */
    static final int ERROR_FILE_OR_NETWORK = 1001;
    static final int ERROR_CANCELLED = 1008;

    private final ThreadPoolExecutor executor;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<DownloadRequest> requests = Collections.synchronizedSet(new HashSet<DownloadRequest>());
    private final AtomicInteger lastId = new AtomicInteger();

    public ThinDownloadManager(int threadPoolSize) {
        executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ThinDownloadManager");
                thread.setDaemon(true);
                return thread;
            }
        });
        executor.allowCoreThreadTimeOut(true);
    }

    /** Queues the request and returns its id. */
    public int add(final DownloadRequest request) {
        requests.add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(request);
                } finally {
                    requests.remove(request);
                }
            }
        });
        return lastId.incrementAndGet();
    }

    /** Nothing resumes a request here, so pausing stops each one as cancelAll does. */
    public void pauseAll() {
        cancelAll();
    }

    /** Stops every queued and running request; each reports a failure. */
    public void cancelAll() {
        synchronized (requests) {
            for (DownloadRequest request : requests) {
                request.cancelled = true;
                okhttp3.Call call = request.call;
                if (call != null) {
                    call.cancel();
                }
            }
        }
    }

    /** Stops every request and the worker threads; the manager takes no more requests. */
    public void release() {
        cancelAll();
        executor.shutdown();
    }

    /** Tries once, and again up to the retry policy's count after a network or file error. */
    private void download(DownloadRequest request) {
        String message = "";
        int code = ERROR_FILE_OR_NETWORK;
        for (int attempt = 0; attempt <= request.retryPolicy.maxRetries && !request.cancelled; attempt++) {
            try {
                int status = fetch(request);
                if (status == 0) {
                    final DownloadRequest done = request;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (done.statusListener != null) {
                                done.statusListener.onDownloadComplete(done);
                            }
                        }
                    });
                    return;
                }
                code = status;
                message = "HTTP " + status;
                break;
            } catch (IOException e) {
                message = String.valueOf(e.getMessage());
            }
        }
        if (request.cancelled) {
            code = ERROR_CANCELLED;
            message = "Download cancelled";
        }
        final DownloadRequest failed = request;
        final int errorCode = code;
        final String errorMessage = message;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (failed.statusListener != null) {
                    failed.statusListener.onDownloadFailed(failed, errorCode, errorMessage);
                }
            }
        });
    }

    /** Writes the response body to the destination; returns 0, or the HTTP status of an error. */
    private int fetch(final DownloadRequest request) throws IOException {
        int timeout = request.retryPolicy.timeoutMs;
        OkHttpClient http = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        request.call = http.newCall(new Request.Builder().url(request.uri.toString()).build());
        if (request.cancelled) {
            throw new IOException("Download cancelled");
        }
        try (Response response = request.call.execute()) {
            if (!response.isSuccessful()) {
                return response.code();
            }
            ResponseBody body = response.body();
            final long total = body.contentLength();
            File file = new File(request.destinationUri.getPath());
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            byte[] buffer = new byte[8192];
            long downloaded = 0;
            int lastProgress = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (request.cancelled) {
                        throw new IOException("Download cancelled");
                    }
                    out.write(buffer, 0, n);
                    downloaded += n;
                    final int progress = total > 0 ? (int) (downloaded * 100 / total) : 0;
                    // One report per percent (and the first chunk), not one per buffer.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        final long soFar = downloaded;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (request.statusListener != null) {
                                    request.statusListener.onProgress(request, total, soFar, progress);
                                }
                            }
                        });
                    }
                }
            }
            return 0;
        }
    }
}
