/*
 * Runnable that logs and turns scanning on by calling the activity's setScanning with true.
 */
package com.lanvevel.lighting.apk;

import android.util.Log;

final class SplashTask
  implements Runnable
{
  final FMainActivity activity;

  SplashTask(FMainActivity paramActivity)
  {
    this.activity = paramActivity;
  }

  @Override
  public final void run()
  {
    Log.d(FMainActivity.TAG, "#### startDevRunnable ");
    this.activity.setScanning(true);
  }
}
