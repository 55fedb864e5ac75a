/*
 * Item-click handler for the device list; it only writes the clicked position to the debug log and
 * changes no state.
 */
package com.lanvevel.lighting.apk;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
    final FHomeFragmentNew fragment;
    
    ListItemClickListener(FHomeFragmentNew homeFragment) {
        super();
        fragment = homeFragment;
    }
    
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        android.util.Log.d("FHomeFragmentNew", (new StringBuilder("onItemClick position:")).append(position).toString());
    }
}
