/*
 * Click handler that only asks the LED list adapter to redraw its rows from its current items.
 */
package com.lanvevel.lighting.apk;

import android.view.View;

final class AdapterRefreshListener implements android.view.View.OnClickListener {
    final LedListAdapter adapter;
    
    AdapterRefreshListener(LedListAdapter adapter){
        this.adapter = adapter;
    }
    
	@Override
	public final void onClick(View view) {
       adapter.notifyDataSetChanged();
	}

}
