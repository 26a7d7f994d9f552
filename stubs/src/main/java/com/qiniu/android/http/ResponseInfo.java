// Stand-in for the Qiniu Android SDK's ResponseInfo (Qiniu's cloud storage can't be had here): how
// an upload ended, as the upload host answered it.
package com.qiniu.android.http;

public final class ResponseInfo {

    /** The HTTP status of the upload host's answer; -1 when none came (network or file error). */
    public final int statusCode;
    /** Why the upload failed, null when it succeeded. */
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
