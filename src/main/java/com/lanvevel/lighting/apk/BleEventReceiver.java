/*
 * Handles Bluetooth LE broadcasts for the home fragment by matching the intent's action string.
 * The disconnect, services-discovered and scan-update actions copy MeshService.deviceList into the
 * fragment's list adapter. Disconnect and services-discovered also log an analytics event, and
 * several other actions only write a log line. For the LED state action it reads a byte payload
 * and a device address, passes the first two bytes to MeshService.updateLedState, then signals the
 * fragment's connection listener with the scan-update action name.
 */
package com.lanvevel.lighting.apk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanvevel.util.ByteUtils;

final class BleEventReceiver extends BroadcastReceiver {
    /**
     * Fragment set once in the constructor; the branches reach its list adapter, its activity's
     * analytics and its connection listener through it.
     */
    final FHomeFragmentNew fragment;
    
    BleEventReceiver(FHomeFragmentNew homeFragment) {
        super();
        fragment = homeFragment;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            android.util.Log.e("FHomeFragmentNew", "GATT_CONNECTED");
        }
        else if("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            android.util.Log.e("FHomeFragmentNew", "GATT_DISCONNECTED");
            // Replaces the adapter's rows with a copy of the shared device list; setItems does
            // nothing if that list is null.
            fragment.homeAdapter.setItems(MeshService.deviceList);
            Bundle bundle = new Bundle();
            bundle.putString("my_message", "disconnect with device");
            fragment.mainActivity.analytics.logEvent("disconnect", bundle);
        }
        else if("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            android.util.Log.e("FHomeFragmentNew", (new StringBuilder("GATT_SERVICES_DISCOVERED")).append(" list:").append(MeshService.deviceList.size()).toString());
            fragment.homeAdapter.setItems(MeshService.deviceList);
            Bundle bundle = new Bundle();
            bundle.putString("my_message", "connect to device");
            fragment.mainActivity.analytics.logEvent("connected", bundle);
        }
        else if("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            android.util.Log.e("FHomeFragmentNew", "DATA_AVAILABLE");
        }
        else if("com.example.bluetooth.le.REMOTE_ADDR_NAME".equals(action)) {
            android.util.Log.e("FHomeFragmentNew", "REMOTE_ADDR_NAME");
        }
        else if("com.example.bluetooth.le.ACTION_NOTIFY_DATA".equals(action)) {
            android.util.Log.e("FHomeFragmentNew", "NOTIFY_DATA");
        }
        else if("com.example.bluetooth.le.REMOTE_LED_STATE_UPDATE_SCAN".equals(action)) {
            android.util.Log.e("FHomeFragmentNew", (new StringBuilder("NNN REMOTE_LED_STATE_UPDATE_SCAN")).append(" list:").append(MeshService.deviceList.size()).toString());
            fragment.homeAdapter.setItems(MeshService.deviceList);
        }
        else {
            // Any action not matched above and not the LED state action is ignored.
            if(!"com.example.bluetooth.le.EXTRAS_LED_STATE".equals(action))
                return;
            android.util.Log.e("FHomeFragmentNew", "REMOTE_LED_STATE");
            // The LED state intent must carry this byte-array extra, since data.length is read
            // below without a null check.
            byte data[] = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
            String address = intent.getStringExtra("com.example.bluetooth.le.REMOTE_ADDR");
            android.util.Log.d("FHomeFragmentNew", (new StringBuilder("bbbb REMOTE_LED_STATE remote led state, addr: ")).append(address).append(" rev_data: ").append(ByteUtils.toHexString(data)).toString());
            // A payload shorter than two bytes changes nothing. Otherwise the first two bytes update
            // that device's stored state.
            if(data.length > 1) {
                android.util.Log.d("FHomeFragmentNew", (new StringBuilder("bbbb remote led state: ")).append(ByteUtils.toHexString(data)).append(" len: ").append(data.length).toString());
                // The returned flag is only logged; the adapter is not touched in this branch.
                boolean allLedOff = MeshService.updateLedState(address, data[0], data[1]);
                android.util.Log.e("FHomeFragmentNew", (new StringBuilder("rev_data[1] = ")).append(data[1]).append(" isAllLedOff: ").append(allLedOff).toString());
                // The scan-update action name is sent through the fragment's callback with an
                // empty address rather than updating the adapter directly here.
                fragment.connectionListener.onEvent("broadcast", "com.example.bluetooth.le.REMOTE_LED_STATE_UPDATE_SCAN", "");
            }
        }
    }
}
