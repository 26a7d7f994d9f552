// Stand-in for the Qiniu Android SDK's UploadOptions: the optional last argument of
// UploadManager.put; the app passes none, so it holds nothing.
package com.qiniu.android.storage;

public final class UploadOptions {
}
