/*
 * Click handler for one row's fourth brightness icon; it sets that row's device to level 75
 * through the adapter's setBrightness.
 */
package com.lanvevel.lighting.apk;

import android.view.View;

final class Icon75ClickListener implements android.view.View.OnClickListener {
    final LedListAdapter adapter;
    final int position;
    
    Icon75ClickListener(LedListAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }
    
	@Override
	public final void onClick(View view) {
       adapter.setBrightness(position, 75);	// 0x4B 
	}

}
