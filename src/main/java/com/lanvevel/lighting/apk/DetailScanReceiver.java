/*
 * Receives the Bluetooth broadcasts the detail screen cares about. Scan-state updates rebind the
 * list from MeshService.scanDeviceList, remote disconnects are forwarded as disconTarget, and
 * rescan requests become reScan commands.
 */
package com.lanvevel.lighting.apk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class DetailScanReceiver extends BroadcastReceiver
{
    final FDetialFragment fragment;

    DetailScanReceiver(FDetialFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Actions are matched as exact strings, the same names GattCallback sends.
        if ("com.example.bluetooth.le.REMOTE_LED_STATE_UPDATE_SCAN".equals(action))
        {
            Log.e("DetialF", "NNN REMOTE_LED_STATE_UPDATE_SCAN");
            this.fragment.deviceAdapter.setItems(MeshService.scanDeviceList);
        }
        else if ("com.example.bluetooth.le.DISCONNECT_REMOTE".equals(action))
        {
            Log.e("DetialF", "DISCONNECT_REMOTE");
            // getStringExtra gives null when the intent carries no address, and that null is
            // passed on unchanged.
            String addr = intent.getStringExtra("com.example.bluetooth.le.REMOTE_ADDR");
            this.fragment.commandListener.showMessage("disconTarget", addr);
        }
        else if ("com.example.bluetooth.le.EXTRAS_RESCAN".equals(action))
        {
            Log.e("DetialF", "EXTRAS_RESCAN disconAllFlag:" + MeshService.disconnectingAll);
            // Rescan requests are ignored while onStop disconnects everything, the same check
            // GattCallback makes before sending one.
            if(!MeshService.disconnectingAll){
                this.fragment.commandListener.showMessage("reScan","");
            }
        }
    }
}
