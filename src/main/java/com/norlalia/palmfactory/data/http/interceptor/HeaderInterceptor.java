package com.norlalia.palmfactory.data.http.interceptor;

import com.norlalia.palmfactory.data.UserManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the logged-in user's token to every request, as the "token" header. Before login the
 * stored token is "", and the header goes out empty.
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("token", UserManager.Companion.getIns().getToken())
                .build();
        return chain.proceed(request);
    }
}
