/*
 * Runnable that logs how many scanned devices MeshService holds, then asks the activity's
 * meshService to connect to the searched devices.
 */
package com.lanvevel.lighting.apk;

import android.util.Log;

final class AddAllTask
  implements Runnable
{
  final FMainActivity activity;

  AddAllTask(FMainActivity paramActivity)
  {
    this.activity = paramActivity;
  }

  @Override
  public final void run()
  {
    Log.d(FMainActivity.TAG, "#### connectDevRunnable MeshService.searchList len: " + MeshService.scanDeviceList.size());
    this.activity.meshService.connectSearchDevices();
  }
}
