// Stand-in for the Qiniu Android SDK's UploadManager (Qiniu's cloud storage can't be had here): a
// form upload (token, key and the file) to the upload host that the setting "qiniu.upHost" names,
// which the app's server stand-in sets to itself; the result goes to the handler on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class UploadManager {

    /** The system property naming the upload host's URL. */
    public static final String UP_HOST_PROPERTY = "qiniu.upHost";

    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Uploads the file at filePath under key with the upload token; options may be null. */
    public void put(String filePath, final String key, String token, final UpCompletionHandler complete,
                    UploadOptions options) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (token != null) {
            form.addFormDataPart("token", token);
        }
        if (key != null) {
            form.addFormDataPart("key", key);
        }
        File file = new File(filePath);
        form.addFormDataPart("file", file.getName(), RequestBody.create(null, file));
        Request request;
        try {
            request = new Request.Builder().url(System.getProperty(UP_HOST_PROPERTY, "")).post(form.build()).build();
        } catch (IllegalArgumentException e) {
            deliver(complete, key, new ResponseInfo(-1, "no upload host: " + e.getMessage()), null);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(complete, key, new ResponseInfo(-1, e.toString()), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                JSONObject json;
                try {
                    json = new JSONObject(text);
                } catch (JSONException e) {
                    json = null;
                }
                String error = response.isSuccessful() ? null : json == null ? text : json.optString("error", text);
                deliver(complete, key, new ResponseInfo(response.code(), error), json);
            }
        });
    }

    private void deliver(final UpCompletionHandler complete, final String key, final ResponseInfo info,
                         final JSONObject response) {
        main.post(new Runnable() {
            @Override
            public void run() {
                complete.complete(key, info, response);
            }
        });
    }
}
