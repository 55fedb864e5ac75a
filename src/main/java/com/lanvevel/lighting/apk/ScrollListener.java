package com.lanvevel.lighting.apk;

/**
 * Scroll callback. AboutScrollListener implements it for the about page.
 */
public abstract interface ScrollListener {
    public abstract void onScroll();
}
