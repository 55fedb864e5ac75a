package com.lanvevel.lighting.apk;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Holds the views of one LED list row together with the fragment that owns them.
 */
final class LedViewHolder
{
  public SeekBar seekBar;
  TextView text1;
  TextView text2;
  TextView text3;
  TextView text4;
  TextView text5;
  TextView text6;
  ImageView icon1;
  ImageView icon2;
  ImageView icon3;
  ImageView icon4;
  ImageView icon5;
  ImageView icon6;
  ImageView icon7;
  View root;
  final FHomeFragmentNew fragment;

  LedViewHolder(FHomeFragmentNew fragment)
  {
    this.fragment = fragment;
  }
}
