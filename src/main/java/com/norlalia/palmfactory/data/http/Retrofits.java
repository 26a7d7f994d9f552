/*
 * Gives static access to one shared ApiService and wraps its download call into a ready pipeline
 * for an activity or a fragment. The shared service is created when this class is first
 * initialized, so that first use also builds the whole HTTP stack.
 */
package com.norlalia.palmfactory.data.http;

import com.norlalia.palmfactory.data.http.file.FileCallback;
import com.norlalia.palmfactory.data.http.file.SaveFileConsumer;
import com.norlalia.palmfactory.data.http.subscriber.FileSubscriber;
import com.norlalia.palmfactory.module.base.activities.BaseActivity;
import com.norlalia.palmfactory.module.base.fragments.BaseFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;

import okhttp3.ResponseBody;

/**
 * 对外提供轻量使用的代
 * <p>
 * RetrofitApp
 */
public class Retrofits {
    //单例
    private static final ApiService SINGLETON = new RetrofitHttp().getService();

    /**
     * 操作retrofit 内置操作
     *
     * @return ApiService
     */
    public static ApiService api() {
        // Returns the same instance on every call.
        return SINGLETON;
    }


    /**
     * 下载文件
     *
     * @param activity 所在的activity
     * @param url      下载地址
     * @param callback 回调
     */
    public static void download(BaseActivity activity, String url, FileCallback<ResponseBody> callback) {
        // doOnNext sits before observeOn, so SaveFileConsumer writes the body on the IO thread the
        // call runs on rather than the main thread, and only after that does FileSubscriber
        // receive results on the main thread; the lifecycle transformer ends the stream at the
        // activity's bound lifecycle event.
        api().download(url)
                .compose(activity.bindToLifecycle())
                .doOnNext(new SaveFileConsumer<>(callback))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FileSubscriber(callback));
    }

    /**
     * 下载文件
     *
     * @param fragment 所在的fragment
     * @param url      下载地址
     * @param callback 回调
     */
    public static <T extends BaseFragment> void download(T fragment, String url, FileCallback<ResponseBody> callback) {
        // Same pipeline as the activity overload; the type bound only requires a BaseFragment
        // subclass, which supplies bindToLifecycle.
        api().download(url)
                .compose(fragment.bindToLifecycle())
                .doOnNext(new SaveFileConsumer<>(callback))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FileSubscriber(callback));
    }
}
