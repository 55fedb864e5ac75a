/*
 * Click handler whose onClick body is empty, so clicks on the view it is attached to have no
 * effect.
 */
package com.lanvevel.lighting.apk;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener
{

    NoOpClickListener(LedListAdapter led)
    {
        super();
        adapter = led;
    }

    @Override
    public final void onClick(View view)
    {
    }

    final LedListAdapter adapter;
}
