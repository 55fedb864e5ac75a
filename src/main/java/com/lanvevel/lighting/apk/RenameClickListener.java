/*
 * Opens a rename dialog for one list row; its OK button hands the typed text and the row position
 * to RenameConfirmListener.
 */
package com.lanvevel.lighting.apk;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

final class RenameClickListener implements View.OnClickListener
{
    final int position;
    final DeviceListAdapter adapter;

    RenameClickListener(DeviceListAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view)
    {
        Log.d("DetialF", "^^^^ rename is pressed.");
        EditText editText = new EditText(this.adapter.fragment.getActivity());
        // Names are limited to 50 characters while typing.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
        // Cancel has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this.adapter.fragment.getActivity()).setTitle("Please input new light name").setView(editText).setPositiveButton("OK", new RenameConfirmListener(this, editText)).setNegativeButton("Cancel", null).show();
    }
}
