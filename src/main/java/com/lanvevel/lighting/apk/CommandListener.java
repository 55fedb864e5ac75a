/*
 * Single callback that passes a named command and its parameter string upward.
 */
package com.lanvevel.lighting.apk;

public interface CommandListener {
    public void showMessage(String command, String param);

}
