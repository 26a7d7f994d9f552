package com.norlalia.palmfactory.data.http.interceptor;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Offline support for the client's Cache: a request goes to the network first; when the network
 * fails, the same request is answered from the cache, however stale. With nothing cached the
 * network error is passed on.
 */
public class HttpOfflineCacheControlInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            Response cached = chain.proceed(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build());
            // OkHttp answers 504 when FORCE_CACHE finds nothing.
            if (cached.code() == 504) {
                cached.close();
                throw e;
            }
            return cached;
        }
    }
}
