/*
 * Receives the bound MeshService. On connect it stores the service in the activity, checks
 * Bluetooth and finishes the activity when it is unavailable; otherwise it stores the adapter,
 * asks for Bluetooth when it is disabled and checks location permission. On disconnect it clears
 * the activity's service reference, so code using meshService must allow for null.
 */
package com.lanvevel.lighting.apk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class MeshServiceConnection
  implements ServiceConnection
{
  final FMainActivity activity;

  MeshServiceConnection(FMainActivity paramActivity)
  {
    this.activity = paramActivity;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder is cast to ServiceBinder, so this connection only fits a service whose onBind
    // returns that type.
    this.activity.meshService = ((ServiceBinder)paramIBinder).service;
    int i = this.activity.meshService.checkBluetooth();
    if (BluetoothStatus.UNAVAILABLE == i)
    {
      Log.e(FMainActivity.TAG, "Unable to initialize Bluetooth");
      this.activity.finish();
      return;
    }
    this.activity.bluetoothAdapter = this.activity.meshService.getBluetoothAdapter();
    // DISABLED asks for Bluetooth with requestBluetoothDiscoverable, and the location check runs in both remaining cases.
    if (BluetoothStatus.DISABLED == i)
      this.activity.requestBluetoothDiscoverable();
    this.activity.checkLocationPermission();
    Log.d(FMainActivity.TAG, "aaaa " + this.activity.bluetoothAdapter.getAddress());
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.activity.meshService = null;
  }
}
