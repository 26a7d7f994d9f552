/*
 * Builds the ApiService used for network calls. It configures an OkHttpClient with 60-second read,
 * connect and write timeouts, a disk cache under the app's cache directory and four application
 * interceptors. Retrofit then wraps that client with a Gson converter and an RxJava 2 call
 * adapter. The constructor does all the work once and getService only returns the result; both are
 * package-private, so instances are made from inside this package.
 */
package com.norlalia.palmfactory.data.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norlalia.palmfactory.App;
import com.norlalia.palmfactory.BuildConfig;
import com.norlalia.palmfactory.data.http.gson.NullStringToEmptyAdapterFactory;
import com.norlalia.palmfactory.data.http.interceptor.HeaderInterceptor;
import com.norlalia.palmfactory.data.http.interceptor.HttpOfflineCacheControlInterceptor;
import com.norlalia.palmfactory.data.http.interceptor.ProgressInterceptor;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import tech.linjiang.pandora.Pandora;

/**
 * Retrofit的包装层
 * <p>
 * RetrofitApp
 */
public class RetrofitHttp {
    /**
     * Set once in the constructor and never replaced, so getService always returns the same proxy.
     */
    private final ApiService service;
    //GSON全局配置统一配置 用自定义GSON就不能用以下配置
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<>())
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .create();

    RetrofitHttp() {
        // Needs the App instance to exist already, so this constructor must not run before the
        // application has started.
        File cacheFile = new File(App.Companion.ins().getCacheDir(), "httpCache");
        // 1024 * 1024 * 1024 is 1,073,741,824 bytes, which still fits in an int, so the product
        // does not overflow before it is passed as the long size.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 1024); //1Gb 缓存的大小
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        okHttpClient.readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .cache(cache);
        //配置okhttp Pandora调试工具
        okHttpClient.addInterceptor(Pandora.get().getInterceptor());
        //配置okhttp 通过Interceptor统一加入头信息
        okHttpClient.addInterceptor(new HttpOfflineCacheControlInterceptor());
        // OkHttp runs application interceptors in the order they are added, so the debug tool,
        // cache-control, header and progress interceptors see each request in that sequence.
        okHttpClient.addInterceptor(new HeaderInterceptor());
        okHttpClient.addInterceptor(new ProgressInterceptor());
        OkHttpClient client = okHttpClient.build();
        // The base URL can come from a system property, and Retrofit throws while building if its
        // path does not end in '/'; the call adapter subscribes each call on the IO scheduler.
        service = new Retrofit.Builder().baseUrl(HttpUrl.parse(BuildConfig.BASE_URL))
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))//IO 网络 线程池
                .client(client)
                .build()
                .create(ApiService.class);
    }

    ApiService getService() {
        return service;
    }

}
