/*
 * Keeps the activity's tabIndex in step with the pager: each page selection stores the new
 * position and calls updateCtlLampUI with it. The tab click listeners read tabIndex to choose
 * their action; scroll callbacks do nothing.
 */
package com.lanvevel.lighting.apk;

import android.support.v4.view.ViewPager;
import android.util.Log;

final class MainPageChangeListener
  implements ViewPager.OnPageChangeListener
{
  final FMainActivity activity;

  MainPageChangeListener(FMainActivity paramActivity)
  {
    this.activity = paramActivity;
  }

  @Override
  public final void onPageScrollStateChanged(int state)
  {
  }

  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
  }

  @Override
  public final void onPageSelected(int position)
  {
    Log.d(FMainActivity.TAG, "aaaa onPageSelected " + position);
    this.activity.tabIndex = position;
    this.activity.updateCtlLampUI(this.activity.tabIndex);
  }
}
