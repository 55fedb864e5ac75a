package com.lanvevel.lighting.apk;

import android.util.Log;

/**
 * Calls access$900 with true, the same call as SplashTask; only the log text differs.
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
    FMainActivity.access$900(this.activity, true);
  }
}
