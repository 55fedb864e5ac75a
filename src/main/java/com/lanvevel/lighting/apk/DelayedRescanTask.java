package com.lanvevel.lighting.apk;

import android.util.Log;

/**
 * Calls setScanning with true, the same call as SplashTask; only the log text differs.
 */
final class DelayedRescanTask
  implements Runnable
{
  final FMainActivity activity;

  DelayedRescanTask(FMainActivity paramActivity)
  {
    this.activity = paramActivity;
  }

  @Override
  public final void run()
  {
    Log.d(FMainActivity.TAG, "*****#####  startScanRunnable ");
    this.activity.setScanning(true);
  }
}
