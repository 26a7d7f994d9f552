/*
 * Counts the bytes of each response body as it is read and posts the running total on RxBus.
 * intercept passes the request on, then rebuilds the response around a ProgressResponseBody whose
 * source() wraps the network source in a counting ForwardingSource, so events follow the reader,
 * not the arrival of the response.
 */
package com.norlalia.palmfactory.data.http.interceptor;

import com.norlalia.palmfactory.rxbus.RxBus;
import com.norlalia.palmfactory.rxbus.event.FileLoadEvent;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports how much of a response body has been read, as FileLoadEvent(total, bytesLoaded, done)
 * on RxBus; FileCallback turns these into download progress.
 */
public class ProgressInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        return response.newBuilder().body(new ProgressResponseBody(response.body())).build();
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and cached, so repeated source() calls share one stream and one counter.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long bytesLoaded = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // A read of -1 marks the end and adds nothing; for a 1000-byte body read
                        // as 600 then 400, the events are (1000,600,false), (1000,1000,false),
                        // (1000,1000,true).
                        bytesLoaded += read == -1 ? 0 : read;
                        RxBus.get().post(new FileLoadEvent(contentLength(), bytesLoaded, read == -1));
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
