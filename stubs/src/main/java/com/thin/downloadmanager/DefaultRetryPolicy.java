// Stand-in for ThinDownloadManager's DefaultRetryPolicy: the connect/read timeout and how many
// times a failed download is tried again.
package com.thin.downloadmanager;

public class DefaultRetryPolicy {

    final int timeoutMs;
    final int maxRetries;

    public DefaultRetryPolicy() {
        this.timeoutMs = 5000;
        this.maxRetries = 1;
    }
}
