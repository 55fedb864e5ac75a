/*
 * Handles a press on the lamps tab image. Nothing happens unless checkLocationPermission returns
 * true; then from page 0 it switches the pager to page 1, and from any other page it broadcasts
 * the rescan action instead.
 */
package com.lanvevel.lighting.apk;

import android.util.Log;
import android.view.View;

final class LampsClickListener
  implements View.OnClickListener
{
  final FMainActivity activity;

  LampsClickListener(FMainActivity paramActivity)
  {
    this.activity = paramActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    Log.d(FMainActivity.TAG, "^^^^ lamps imgage is pressed, page_index: " + this.activity.tabIndex + " list: " + MeshService.deviceList.size() + " searchTemp: " + MeshService.scanDeviceList.size());
    if (!this.activity.checkLocationPermission())
      return;
    if (this.activity.tabIndex == 0)
    {
      Log.d(FMainActivity.TAG, "^^^^ jump to lamps fragment successful.");
      this.activity.pager.setCurrentItem(1);
      return;
    }
    this.activity.sendActionBroadcast("com.example.bluetooth.le.EXTRAS_RESCAN");
  }
}
