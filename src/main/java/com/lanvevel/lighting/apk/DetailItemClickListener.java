/*
 * Handles taps on the scan list. Tapping a selected, connected device disconnects and forgets it.
 * Tapping an unselected one marks it and posts a connect request, unless the link limit is
 * reached. The list is rebound afterwards.
 */
package com.lanvevel.lighting.apk;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class DetailItemClickListener implements AdapterView.OnItemClickListener
{
    final FDetialFragment fragment;

    DetailItemClickListener(FDetialFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        Log.d("DetialF", "^^^ setOnItemClickListener " + position + " MeshService.searchListTemp.size(): " + MeshService.scanDeviceList.size());
        if (MeshService.scanDeviceList.size() > 0)
        {
            // The tap position indexes MeshService.scanDeviceList directly, so the adapter rows
            // must be in the same order as that list.
            DeviceItem info = (DeviceItem) MeshService.scanDeviceList.get(position);
            if (info.selected)
            {
                if (info.connected)
                {
                    this.fragment.commandListener.showMessage("disconTarget", info.address);
                    MeshService.deletePreConnectInfo(info.address);
                    MeshService.scanDeviceList.remove(info);
                    MeshService.searchAddrSet.remove(info.address);
                }
                else
                {
                    Log.d("DetialF", "DF device " + info.address + " is connecting, can't delete it directly.");
                }
            }
            else
            {
                int ret = MeshService.getChooseNum();
                // At most five links are allowed. For example, with five devices already in
                // deviceList, the tap only raises maxLinks and the item stays unselected.
                if ((ret >= 5) || (MeshService.deviceList.size() >= 5))
                {
                    this.fragment.commandListener.showMessage("maxLinks", "");
                }
                else
                {
                    info.selected = true;
                    this.fragment.refreshTask = new ConnectRunnable(this.fragment,info.address);
                    // Zero delay still defers the connect until the handler's queue runs it, after
                    // this click has returned; refreshTask keeps the latest runnable.
                    this.fragment.handler.postDelayed(this.fragment.refreshTask, 0L);
                }
            }
            this.fragment.deviceAdapter.setItems(MeshService.scanDeviceList);
        }
        else
        {
            this.fragment.deviceAdapter.clearItems();
        }
    }
}
