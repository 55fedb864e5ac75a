/*
 * Dialog button listener whose onClick has an empty body, unlike LocationSettingsListener, which
 * opens the location settings screen.
 */
package com.lanvevel.lighting.apk;

import android.content.DialogInterface;

final class LocationCancelListener
  implements DialogInterface.OnClickListener
{
  final FMainActivity activity;

  LocationCancelListener(FMainActivity paramActivity)
  {
    this.activity = paramActivity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
