/*
 * Dialog button listener that opens the system location source settings screen with
 * startActivityForResult and request code 3, so the result comes back to the activity under that
 * code.
 */
package com.lanvevel.lighting.apk;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LocationSettingsListener
  implements DialogInterface.OnClickListener
{
  final FMainActivity activity;

  LocationSettingsListener(FMainActivity paramActivity)
  {
    this.activity = paramActivity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    this.activity.startActivityForResult(intent, 3);
  }
}
