/*
 * Click handler bound to one row that sets that row's device to brightness 10 through the
 * adapter's setBrightness, which also redraws the list.
 */
package com.lanvevel.lighting.apk;

import android.view.View;

final class Brightness10ClickListener implements android.view.View.OnClickListener {
    final LedListAdapter adapter;
    final int position;
    
    Brightness10ClickListener(LedListAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }
    
	@Override
	public final void onClick(View view) {
         adapter.setBrightness(position, 10);
	}

}
