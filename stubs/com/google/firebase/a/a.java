/*
 * Stand-in for the analytics service's event logger, which can't be had here. Each event is
 * written to the log with its parameters; nothing is sent anywhere.
 */
package com.google.firebase.a;

import android.os.Bundle;
import android.util.Log;

public class a {
    public void a(String event, Bundle params) {
        StringBuilder text = new StringBuilder(event);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i("Analytics", text.toString());
    }
}
