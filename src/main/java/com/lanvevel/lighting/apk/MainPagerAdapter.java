package com.lanvevel.lighting.apk;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages are the fragments entries in order. The tab listeners treat page 0 as control and page
 * 1 as lamps.
 */
final class MainPagerAdapter extends FragmentPagerAdapter
{
  final FMainActivity activity;

  public MainPagerAdapter(FMainActivity paramActivity, FragmentManager paramFragmentManager)
  {
    super(paramFragmentManager);
    this.activity = paramActivity;
  }

  @Override
  public final int getCount()
  {
    return this.activity.fragments.size();
  }

  @Override
  public final Fragment getItem(int position)
  {
    return (Fragment)this.activity.fragments.get(position);
  }
}
