/*
 * Handles a press on the control tab image: only when the activity's tabIndex is 1 does it switch
 * the pager to page 0, so a press while already on page 0 just logs.
 */
package com.lanvevel.lighting.apk;

import android.util.Log;
import android.view.View;

final class ControlClickListener
  implements View.OnClickListener
{
  final FMainActivity activity;

  ControlClickListener(FMainActivity paramActivity)
  {
    this.activity = paramActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    Log.d(FMainActivity.TAG, "^^^^ control imgage is pressed, page_index: " + this.activity.tabIndex);
    if (1 == this.activity.tabIndex)
    {
      Log.d(FMainActivity.TAG, "^^^^ jump to control fragment successful.");
      this.activity.pager.setCurrentItem(0);
    }
  }
}
