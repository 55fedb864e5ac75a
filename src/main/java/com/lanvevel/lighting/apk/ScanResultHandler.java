/*
 * Processes one BLE scan result on the UI thread. It drops the result while the activity is not
 * scanning, when hasEndMarker rejects the scan record, or when the address is already in
 * searchAddrSet. An accepted device becomes a DeviceItem added to scanDeviceList, named through
 * loadDeviceName and re-sorted. Devices with pre-connect info, or flagged in abnormalMap, get a
 * ReconnectRunnable posted after a delay unless five links are already counted, in which case
 * maxLinks is shown instead.
 */
package com.lanvevel.lighting.apk;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.Collections;

import com.lanvevel.util.ByteUtils;

final class ScanResultHandler
  implements Runnable
{
  final LeScanCallbackImpl callback;
  final byte[] scanRecord;
  final BluetoothDevice device;

  ScanResultHandler(LeScanCallbackImpl callback, byte[] scanRecord, BluetoothDevice device)
  {
    this.callback = callback;
    this.scanRecord = scanRecord;
    this.device = device;
  }

  @Override
  public final void run()
  {
    // The handler runs later than the scan callback, so scanning is checked here, where a stop in
    // between is seen.
    if (!this.callback.activity.scanning)
    {
      Log.d(FMainActivity.TAG, "ffff apk has stop scanning, the data is invalid, drop it.");
      return;
    }
    if (!MeshService.hasEndMarker(this.scanRecord, this.device.getAddress()))
      return;
    String addr = this.device.getAddress();
    // searchAddrSet keeps an address from being added twice; a repeat advertisement returns here
    // before any list changes.
    if (MeshService.searchAddrSet.contains(addr))
      return;
    // A known address with open GATT connections is normally ignored; only when addrSet and
    // deviceList sizes differ, for example 3 against 2, are closeAllGatt and removeDevice called,
    // after which the address is added below as a new result.
    if ((MeshService.gattMap.size() > 0) && (MeshService.addrSet.contains(addr)))
    {
      Log.d(FMainActivity.TAG, "!!!!@@@@ phone have connected the module, don't display again. 222 mBTGattMap: " + MeshService.gattMap.size() + " list: " + MeshService.deviceList.size() + " addrSet: " + MeshService.addrSet.size() + " addr:" + addr);
      if (MeshService.addrSet.size() == MeshService.deviceList.size())
        return;
      MeshService.closeAllGatt();
      MeshService.removeDevice(addr);
      Log.d(FMainActivity.TAG, "!!!abnormal!! remove remove it from addrset:" + addr + " size:" + MeshService.addrSet.size());
    }
    MeshService.searchAddrSet.add(addr);
    byte[] mac = new byte[6];
    DeviceItem item = new DeviceItem();
    item.address = addr;
    ByteUtils.addressToBytes(addr, mac);
    item.connecting = false;
    String name = item.name = this.device.getName();
    MeshService.scanDeviceList.add(item);
    MeshService.loadDeviceName(MeshService.scanDeviceList, addr, name);
    Log.d(FMainActivity.TAG, "~~~~#### searchListTemp len: " + MeshService.scanDeviceList.size());
    Collections.sort(MeshService.scanDeviceList, new DeviceComparator());
    if (MeshService.getPreConnectInfo(addr))
    {
      Log.d(FMainActivity.TAG, "#####^^^^^ enter auto connect process.");
      // Either getChooseNum or deviceList size reaching 5 blocks the reconnect and only shows
      // maxLinks, leaving connecting false.
      if ((MeshService.getChooseNum() >= 5) || (MeshService.deviceList.size() >= 5))
      {
        this.callback.activity.showMessage("maxLinks", "");
      } else
      {
        item.connecting = true;
        // pendingRunnable keeps only the latest scheduled reconnect; a new one replaces the
        // reference while the earlier post stays queued.
        this.callback.activity.pendingRunnable = new ReconnectRunnable(this.callback.activity, addr);
        // Each scheduled reconnect takes the next entry of delays, and retryCount reaching 5
        // starts it over at 0.
        this.callback.activity.handler.postDelayed(this.callback.activity.pendingRunnable, this.callback.activity.delays[this.callback.activity.retryCount]);
        this.callback.activity.retryCount++;
        // With retryCount 4 the post used delays[4] and the counter wraps to 0 here, so delays
        // needs at least five entries.
        if (5 == this.callback.activity.retryCount)
          this.callback.activity.retryCount = 0;
      }
    } else
    {
      // Without pre-connect info, only addresses flagged true in abnormalMap reconnect; a missing
      // entry counts as false.
      if (MeshService.abnormalMap.size() > 0)
        if ((MeshService.getChooseNum() >= 5) || (MeshService.deviceList.size() >= 5))
        {
          this.callback.activity.showMessage("maxLinks", "");
        } else
        {
          Log.d(FMainActivity.TAG, "NNN rescan:" + MeshService.abnormalMap.size());
          boolean flag = Boolean.TRUE.equals(MeshService.abnormalMap.get(addr));
          Log.d(FMainActivity.TAG, "NNN rescan:" + flag);
          if (flag)
          {
            Log.d(FMainActivity.TAG, "NNN rescan the abnomal device:" + addr + ", reconnect it...");
            item.connecting = true;
            this.callback.activity.pendingRunnable = new ReconnectRunnable(this.callback.activity, addr);
            this.callback.activity.handler.postDelayed(this.callback.activity.pendingRunnable, this.callback.activity.delays[this.callback.activity.retryCount]);
            this.callback.activity.retryCount++;
            if (5 == this.callback.activity.retryCount)
              this.callback.activity.retryCount = 0;
          }
        }
    }
    // Every result that passes the filters ends by broadcasting the scan-update action.
    this.callback.activity.sendActionBroadcast("com.example.bluetooth.le.REMOTE_LED_STATE_UPDATE_SCAN");
  }
}
