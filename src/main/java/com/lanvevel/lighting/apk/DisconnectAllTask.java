/*
 * Runnable whose run disconnects devices through the static MeshService.disconnectAll, needing
 * nothing from the activity.
 */
package com.lanvevel.lighting.apk;

final class DisconnectAllTask
  implements Runnable
{
  final FMainActivity activity;

  DisconnectAllTask(FMainActivity paramActivity)
  {
    this.activity = paramActivity;
  }

  @Override
  public final void run()
  {
    MeshService.disconnectAll();
  }
}
