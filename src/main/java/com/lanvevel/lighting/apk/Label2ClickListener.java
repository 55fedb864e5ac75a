/*
 * Click listener tied to one list row: a click on its view sets that row's brightness to 25
 * through LedListAdapter.setBrightness.
 */
package com.lanvevel.lighting.apk;

import android.view.View;

final class Label2ClickListener
  implements View.OnClickListener
{
  final LedListAdapter adapter;
  final int position;

  Label2ClickListener(LedListAdapter paramLedListAdapter, int position)
  {
    this.adapter = paramLedListAdapter;
    this.position = position;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.adapter.setBrightness(this.position, 25);
  }
}
