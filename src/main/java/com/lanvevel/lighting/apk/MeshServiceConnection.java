package com.lanvevel.lighting.apk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Stores MeshService in the activity once bound, then checks the Bluetooth state and location
 * permission.
 */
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
    this.activity.meshService = ((ServiceBinder)paramIBinder).service;
    int i = this.activity.meshService.checkBluetooth();
    if (BtState.ERROR == i)
    {
      Log.e(FMainActivity.TAG, "Unable to initialize Bluetooth");
      this.activity.finish();
    }
    this.activity.bluetoothAdapter = this.activity.meshService.getBluetoothAdapter();
    // DISABLED triggers access$1700, and the location check runs in every case.
    if (BtState.DISABLED == i)
      FMainActivity.access$1700(this.activity);
    this.activity.checkLocationPermission();
    Log.d(FMainActivity.TAG, "aaaa " + this.activity.bluetoothAdapter.getAddress());
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Cleared when the service drops, so users of meshService must allow null.
    this.activity.meshService = null;
  }
}
