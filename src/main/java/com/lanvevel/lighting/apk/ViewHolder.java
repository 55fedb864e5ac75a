/*
 * Caches one detail row's name, rename area, pwm label and connection icon so getView looks them
 * up only once per inflated row.
 */
package com.lanvevel.lighting.apk;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ViewHolder
{

	final FDetialFragment fragment;

    TextView nameText;
    LinearLayout renameLayout;
    TextView pwmText;
    ImageView stateIcon;

    ViewHolder(FDetialFragment fragment)
    {
        super();
        this.fragment = fragment;
    }
}
