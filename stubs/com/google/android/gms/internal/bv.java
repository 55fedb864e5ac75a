/*
 * Stand-in for the analytics service's client entry point, which can't be had here. It hands out
 * one logging analytics client per application context; nothing is sent anywhere.
 */
package com.google.android.gms.internal;

import android.content.Context;

public final class bv {
    private static bv instance;
    private final com.google.firebase.a.a analytics;

    private bv(Context context) {
        analytics = new com.google.firebase.a.a();
    }

    public static synchronized bv a(Context context) {
        if (instance == null) {
            instance = new bv(context.getApplicationContext());
        }
        return instance;
    }

    public com.google.firebase.a.a n() {
        return analytics;
    }
}
