/*
 * Uploads a local file to Qiniu storage under a caller-chosen key, using the upload token held by
 * UserManager, and reports the outcome to an optional UpFileListener. One shared instance holds a
 * single UploadManager created along with it on the first getInstance call.
 */
package com.norlalia.palmfactory.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.norlalia.palmfactory.data.UserManager;
import com.norlalia.palmfactory.module.mine.fragments.UpFileListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

public class UploadFileManager {
  private static volatile UploadFileManager mInstance;
  private UploadManager uploadManager;

  private UploadFileManager() {
    uploadManager = new UploadManager();
  }

  public static UploadFileManager getInstance() {
    if (mInstance == null) {
      mInstance = new UploadFileManager();
    }
    return mInstance;
  }

  public void upFile(String key, String filePath, final UpFileListener upFileListener) {
    uploadManager.put(filePath, key, UserManager.Companion.getIns().getQiNiuToken(),
        new UpCompletionHandler() {
          @Override
          public void complete(String key, ResponseInfo info, JSONObject res) {
            // info.isOK() alone decides success; onSuccess gets the key passed back by the
            // completion handler and onError gets info.error. With a null listener the result is
            // only logged.
            if (info.isOK()) {
              if (upFileListener != null) {
                upFileListener.onSuccess(key);
              }
            } else {
              if (upFileListener != null) {
                upFileListener.onError(info.error);
              }
            }
            Log.i("UploadFileManager",
                "key= " + key + " info=" + new Gson().toJson(info) + " response= " + new Gson()
                    .toJson(res));
          }
        }, null);
  }
}
