// Stand-in for the Qiniu Android SDK's UpCompletionHandler: told once, on the main thread, how an
// upload ended.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

    /** response is the upload host's JSON answer, null when none could be read. */
    void complete(String key, ResponseInfo info, JSONObject response);
}
