/*
 * WebView that runs the same settings setup from all three constructors, turning on JavaScript and
 * zoom and fitting pages to the screen width, and after every draw reports its rendered content
 * height to an optional listener.
 */
package com.norlalia.palmfactory.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CustomWebView extends WebView {
  private CustomWebViewHeightListener webViewHeightListener = null;

  public CustomWebView(Context context) {
    super(context);
    setWebView();
  }

  public CustomWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWebView();
  }

  public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setWebView();
  }

  private void setWebView() {
    WebSettings webSettings = this.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setSupportZoom(true);
    // Wide viewport together with overview mode below makes a page wider than the view start
    // zoomed out to fit its width.
    webSettings.setUseWideViewPort(true);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    webSettings.setLoadWithOverviewMode(true);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (webViewHeightListener != null) {
      // getContentHeight is in CSS pixels, so it is multiplied by the current scale to get view
      // pixels, e.g. 1000 at scale 1.5 reports 1500; the call fires on each draw, so the same
      // height can arrive many times.
      webViewHeightListener.webViewHeightListener((int) ((getContentHeight() * getScale())));
    }
  }

  public void setOnMyWebViewHeightListener(CustomWebViewHeightListener webViewHeightListener) {
    this.webViewHeightListener = webViewHeightListener;
  }

  public interface CustomWebViewHeightListener {
    void webViewHeightListener(int webViewHeight);
  }
}
