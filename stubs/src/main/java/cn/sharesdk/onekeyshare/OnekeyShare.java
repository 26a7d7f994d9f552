// Stand-in for OnekeyShare (cn.sharesdk.onekeyshare): sharing to WeChat or QQ is a service that is
// not rebuilt here. show() prepares the parameters for the chosen platform (letting the app adjust
// them) and then tells the callback, on the main thread, that the share failed because sharing is
// not available; it never reports a share as done. The content setters are accepted and not kept.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    /** The action a share reports to its listener. */
    private static final int ACTION_SHARE = 9;

    private String platform;
    private String url;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    /** Shares straight to this platform (a NAME such as Wechat.NAME). */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setImagePath(String imagePath) {
    }

    public void setImageData(Bitmap imageData) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public PlatformActionListener getCallback() {
        return callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public void show(Context context) {
        final Platform target = new Platform(platform);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setUrl(url);
        if (customizeCallback != null) {
            customizeCallback.onShare(target, params);
        }
        final PlatformActionListener listener = callback;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(target, ACTION_SHARE,
                            new UnsupportedOperationException("Sharing to " + target.getName() + " is not available here"));
                }
            });
        }
    }
}
