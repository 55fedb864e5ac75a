/*
 * Single scroll callback, implemented by AboutScrollListener for the about page.
 */
package com.lanvevel.lighting.apk;

public interface ScrollListener {
    public void onScroll();
}
