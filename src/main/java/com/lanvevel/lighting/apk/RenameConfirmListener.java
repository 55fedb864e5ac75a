/*
 * Applies a confirmed rename. It stores the text, renames the adapter row at the saved position,
 * refreshes the list and updates the name for that address in MeshService.scanDeviceList.
 */
package com.lanvevel.lighting.apk;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

final class RenameConfirmListener implements DialogInterface.OnClickListener
{
    final EditText input;
    final RenameClickListener parent;

    RenameConfirmListener(RenameClickListener renameClickListener, EditText editText)
    {
        this.parent = renameClickListener;
        this.input = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The new name is kept in the static newName field as well as on the item.
        FDetialFragment.newName = this.input.getText().toString();
        Log.d("DetialF", "=== rename: " + FDetialFragment.newName);
        // The position was captured when the row was bound, so it indexes the adapter's own copy
        // of items.
        DeviceItem item = (DeviceItem)this.parent.adapter.items.get(this.parent.position);
        item.name = FDetialFragment.newName;
        this.parent.adapter.notifyDataSetChanged();
        MeshService.updateDeviceName(MeshService.scanDeviceList,item.address,FDetialFragment.newName);
    }
}
