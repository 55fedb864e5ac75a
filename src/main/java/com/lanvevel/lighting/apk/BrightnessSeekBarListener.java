/*
 * Seek-bar handler for one list row. Dragging only writes log lines. On release the position is
 * rounded to one of five brightness steps, that step is sent to the row's device address, and the
 * list is redrawn.
 */
package com.lanvevel.lighting.apk;

import android.util.Log;
import android.widget.SeekBar;

// Snaps the released seek bar position to a brightness step and applies it
final class BrightnessSeekBarListener implements SeekBar.OnSeekBarChangeListener
{

    BrightnessSeekBarListener(LedListAdapter adapter, int position)
    {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        android.util.Log.d("FHomeFragmentNew", (new StringBuilder(" onProgressChanged ")).append(progress).toString());
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
        android.util.Log.d("FHomeFragmentNew", " onStartTrackingTouch ");
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
        DeviceItem devItem = (DeviceItem)adapter.items.get(position);
        // The snapped value is kept in the adapter's shared progress field, so it is the same
        // field for every row and holds the last released value.
        adapter.progress = seekbar.getProgress();
        // Rounds to the nearest step using midpoint boundaries. Below 13 gives 10, 13–37 gives 25,
        // 38–62 gives 50, 63–87 gives 75, 88–100 gives 100, and anything above 100 falls back to
        // 10. For example, a release at 40 becomes 50.
        if(adapter.progress >= 13)
            if(adapter.progress < 38)
                adapter.progress = 25;
            else
            if(adapter.progress < 63)
                adapter.progress = 50;
            else
            if(adapter.progress < 88)
                adapter.progress = 75;
            else
            if(adapter.progress <= 100)
                adapter.progress = 100;
            else
                adapter.progress = 10;
        else
        adapter.progress = 10;
        android.util.Log.d("FHomeFragmentNew", (new StringBuilder("onStopTrackingTouch: ")).append(seekbar.getProgress()).append(" num:").append(adapter.progress).append(" position:").append(position).append(" name:").append(devItem.name).toString());
        MeshService meshService = adapter.fragment.mainActivity.meshService;
		meshService.setLedPwmOnly(adapter.progress, devItem.address);
		// When the device is on, the fragment's selected level is taken from the item's stored
		// pwm, not from the new step, before the ON event is raised.
		if(devItem.ledOn) {
		    adapter.fragment.selectedLevel = devItem.pwm;
		    adapter.fragment.connectionListener.onEvent("ONOFF", "ON", devItem.address);
		}
        adapter.notifyDataSetChanged();
    }

    final int position;
    final LedListAdapter adapter; 
}
