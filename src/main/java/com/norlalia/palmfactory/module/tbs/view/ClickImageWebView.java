package com.norlalia.palmfactory.module.tbs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView for article content that reports taps on its images: once a page has loaded, every
 * img gets a click handler that passes its src attribute, as written in the content, to the
 * OnImageClickListener (on the main thread).
 */
public class ClickImageWebView extends WebView {

    public interface OnImageClickListener {
        void OnClickImage(String url);
    }

    private OnImageClickListener onImageClickListener;

    public ClickImageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void openImage(final String url) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (onImageClickListener != null) {
                            onImageClickListener.OnClickImage(url);
                        }
                    }
                });
            }
        }, "imageListener");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.loadUrl("javascript:(function(){var imgs=document.getElementsByTagName('img');"
                        + "for(var i=0;i<imgs.length;i++){imgs[i].onclick=function(){window.imageListener.openImage(this.getAttribute('src'));};}})()");
            }
        });
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.onImageClickListener = listener;
    }
}
