/*
 * Delayed reconnect step posted by ScanResultHandler: when run it passes the stored address to the
 * activity's showMessage under the connectTarget key.
 */
package com.lanvevel.lighting.apk;

import android.util.Log;

final class ReconnectRunnable
  implements Runnable
{
  final FMainActivity activity;
  String address;

  public ReconnectRunnable(FMainActivity activity, String address)
  {
    this.activity = activity;
    this.address = address;
  }

  @Override
  public final void run()
  {
    Log.d(FMainActivity.TAG, "!!! <><><><>#### reConnectRunnable addr: " + this.address);
    this.activity.showMessage("connectTarget", this.address);
  }
}
