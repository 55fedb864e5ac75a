/*
 * Receives BLE scan results and hands each device and scan record to a ScanResultHandler run on
 * the activity's UI thread, so list changes happen there; rssi is not passed on.
 */
package com.lanvevel.lighting.apk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

final class LeScanCallbackImpl
  implements BluetoothAdapter.LeScanCallback
{
  final FMainActivity activity;

  LeScanCallbackImpl(FMainActivity paramActivity)
  {
    this.activity = paramActivity;
  }

  @Override
  public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
  {
    this.activity.runOnUiThread(new ScanResultHandler(this, scanRecord, device));
  }
}
