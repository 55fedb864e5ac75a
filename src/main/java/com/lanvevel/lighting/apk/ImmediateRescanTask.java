package com.lanvevel.lighting.apk;

import android.util.Log;

/**
 * Passes false to setScanning, where DelayedRescanTask and SplashTask pass true.
 */
final class ImmediateRescanTask
  implements Runnable
{
  final FMainActivity activity;

  ImmediateRescanTask(FMainActivity paramActivity)
  {
    this.activity = paramActivity;
  }

  @Override
  public final void run()
  {
    Log.d(FMainActivity.TAG, "*****#####  stopScanRunnable ");
    this.activity.setScanning(false);
  }
}
