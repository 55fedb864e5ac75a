/*
 * Click handler bound to one row that sets that row's device to brightness 100 through the
 * adapter's setBrightness, which also redraws the list.
 */
package com.lanvevel.lighting.apk;

import android.view.View;

final class Brightness100ClickListener implements android.view.View.OnClickListener {
    final LedListAdapter adapter;
    final int position;
    
    Brightness100ClickListener(LedListAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

	@Override
	public final void onClick(View view) {
       adapter.setBrightness(position, 100);	// 0x64 
	}

}
