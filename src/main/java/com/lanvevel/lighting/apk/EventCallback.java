/*
 * Callback that receives an event name, a status string and a device MAC address.
 */
package com.lanvevel.lighting.apk;

public interface EventCallback {

	public void onEvent(String event, String status, String addr_mac);
}
