// Stand-in for ThinDownloadManager's DownloadRequest: what to download, where to write it and
// whom to tell.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {

    /** Requests run in the order they were added; the app asks HIGH for all of them. */
    public enum Priority {
        HIGH
    }

    final Uri uri;
    Uri destinationUri;
    DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    Priority priority = Priority.HIGH;
    Object downloadContext;
    DownloadStatusListenerV1 statusListener;
    volatile boolean cancelled;
    /** The HTTP call in progress, so that cancelling can break off a blocked read. */
    volatile okhttp3.Call call;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    /** A file path (or file: URI) to write to; missing folders are created. */
    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    /** Any object the caller wants to keep with the request. */
    public DownloadRequest setDownloadContext(Object downloadContext) {
        this.downloadContext = downloadContext;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 statusListener) {
        this.statusListener = statusListener;
        return this;
    }
}
