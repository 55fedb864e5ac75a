/*
 * Tracks whether the about page WebView has been scrolled to its end. When it has, it restyles the
 * title view and sets the activity's alreadyRead flag, which TitleClickListener checks before
 * moving on.
 */
package com.lanvevel.lighting.apk;

import android.util.Log;

final class AboutScrollListener implements ScrollListener
{
    final FAboutActivity activity;

    AboutScrollListener(FAboutActivity activity)
    {
        this.activity = activity;
    }

    // 监听网页滚动状态
    @Override
    public final void onScroll()
    {
        // While the WebView has back history nothing is updated, so alreadyRead keeps its last
        // value.
        if (this.activity.webView.canGoBack()) {
            return;
        }

        float contentHeight = this.activity.webView.getContentHeight() * this.activity.webView.getScale();
        float visibleBottom = this.activity.webView.getScrollY() + this.activity.webView.getHeight();
        Log.d("FAboutActivity", "height:" + this.activity.webView.getHeight() + " webcontent:" + contentHeight + " webnow:" + visibleBottom);
        // Content height is scaled to pixels before the comparison. For example, 2000 × 1.5 = 3000
        // against scrollY 2010 + height 988 = 2998 leaves 2 ≤ 5, so it counts as the bottom.
        if (contentHeight - visibleBottom <= 5.0F)
        {
            Log.d("FAboutActivity", "webview is bottom now.");
            this.activity.titleView.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.txt_select_bg));
            this.activity.titleView.setTextColor(this.activity.getResources().getColor(R.color.white));
            this.activity.alreadyRead = true;
            return;
        }
        this.activity.titleView.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.txt_bg));
        this.activity.titleView.setTextColor(this.activity.getResources().getColor(R.color.white));
        this.activity.alreadyRead = false;
    }
}
