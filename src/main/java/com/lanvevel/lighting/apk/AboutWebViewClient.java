package com.lanvevel.lighting.apk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the guide's links inside the web view, so back steps through them.
 */
final class AboutWebViewClient extends WebViewClient
{
    final FAboutActivity activity;

    AboutWebViewClient(FAboutActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        view.loadUrl(url);
        return true;
    }
}
