/*
 * Click listener tied to one list row: a click on its view sets that row's brightness to 75
 * through LedListAdapter.setBrightness, using the position fixed at construction.
 */
package com.lanvevel.lighting.apk;

import android.view.View;

final class Brightness75ClickListener
  implements View.OnClickListener
{
  final LedListAdapter adapter;
  final int position;

  Brightness75ClickListener(LedListAdapter paramLedListAdapter, int position)
  {
    this.adapter = paramLedListAdapter;
    this.position = position;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.adapter.setBrightness(this.position, 75);
  }
}
