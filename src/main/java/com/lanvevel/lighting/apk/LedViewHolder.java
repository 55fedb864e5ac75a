/*
 * Holds the views of one LED list row: a seek bar, a title, five text labels, five icons, LED and
 * BLE switch images and a line view, plus the fragment that owns the row.
 */
package com.lanvevel.lighting.apk;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

final class LedViewHolder
{
  public SeekBar seekBar;
  TextView ledTitle;
  TextView tv1;
  TextView tv2;
  TextView tv3;
  TextView tv4;
  TextView tv5;
  ImageView ledSwitch;
  ImageView bleSwitch;
  ImageView iv1;
  ImageView iv2;
  ImageView iv3;
  ImageView iv4;
  ImageView iv5;
  View hLine;
  final FHomeFragmentNew fragment;

  LedViewHolder(FHomeFragmentNew fragment)
  {
    this.fragment = fragment;
  }
}
