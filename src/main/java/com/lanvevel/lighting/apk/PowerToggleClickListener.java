/*
 * Click handler for one row's power icon. It reads the row's DeviceItem, records its pwm as the
 * fragment's selected level, and sends the opposite on/off command to the device's address. It
 * then raises the matching ONOFF event through the fragment's connection listener, logs a power_on
 * or power_off analytics event carrying the address, and redraws the list.
 */
package com.lanvevel.lighting.apk;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

final class PowerToggleClickListener implements android.view.View.OnClickListener {
    final LedListAdapter adapter;
    final int position;
    
    PowerToggleClickListener(LedListAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

	@Override
	public final void onClick(View view) {
        DeviceItem devItem = (DeviceItem) adapter.items.get(position);
        android.util.Log.d("FHomeFragmentNew", (new StringBuilder("led switch is pressed, addr:")).append(devItem.address).append(" name:").append(devItem.name).append(" pwm:").append(devItem.pwm).append(" pos:").append(position).toString());
        adapter.fragment.selectedLevel = devItem.pwm;
       	// The branch follows the item's ledOn flag as last stored; this handler does not change
       	// that flag itself.
       	if(devItem.ledOn) {
       		MeshService meshService = adapter.fragment.mainActivity.meshService;
       		meshService.setLedOnOff(false, devItem.address);
            adapter.fragment.connectionListener.onEvent("ONOFF", "OFF", devItem.address);
            Bundle bundle = new Bundle();
            bundle.putString("my_message", (new StringBuilder("device is power off: ")).append(devItem.address).toString());
            adapter.fragment.mainActivity.analytics.logEvent("power_off", bundle);
       	} else {
       		MeshService meshService = adapter.fragment.mainActivity.meshService;
       		meshService.setLedOnOff(true, devItem.address);
            adapter.fragment.connectionListener.onEvent("ONOFF", "ON", devItem.address);
            Bundle bundle = new Bundle();
            bundle.putString("my_message", (new StringBuilder("device is power on: ")).append(devItem.address).toString());
            adapter.fragment.mainActivity.analytics.logEvent("power_on", bundle);
       	}
       	
       	adapter.notifyDataSetChanged();
	}

}
