/*
 * Stand-in for the Tencent X5 browser engine SDK, which no registry serves: its WebView is the
 * platform WebView, and it reports no X5 extension, so MyApplication.isX5 stays false and the app
 * opens its pages in the system WebView screen.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Object getX5WebViewExtension() {
        return null;
    }
}
