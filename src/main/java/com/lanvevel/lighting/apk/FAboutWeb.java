package com.lanvevel.lighting.apk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Extends WebView so that each scroll change also notifies scrollListener, which the owning
 * activity assigns after construction.
 */
public class FAboutWeb extends WebView {

    ScrollListener scrollListener;

    public FAboutWeb(Context context) {
        super(context);
    }

    public FAboutWeb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FAboutWeb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Runs on every scroll change, so scrollListener must be assigned before the content can
        // scroll.
        scrollListener.onScroll();

    }

}
