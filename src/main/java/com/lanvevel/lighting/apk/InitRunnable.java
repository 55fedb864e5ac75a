/*
 * Polling loop that sends MeshService.sendBuffer one entry per pass. A pass acts only when LED
 * state is loaded, the buffer is non-empty and bleReady is set; it copies the head entry's first
 * length bytes, looks up the write characteristic for its address in writeCharaMap, clears
 * bleReady and writes. The head entry is then removed whether or not it was sent, and run reposts
 * initTask after delayMs in every case, so once started the loop keeps itself going.
 */
package com.lanvevel.lighting.apk;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.lanvevel.util.ByteUtils;

final class InitRunnable
  implements Runnable
{
  final MeshService service;

  InitRunnable(MeshService meshService)
  {
    this.service = meshService;
  }

  @Override
  public final void run()
  {
    if ((MeshService.ledStateLoaded) && (MeshService.sendBuffer.size() != 0) && (this.service.bleReady.get()))
    {
      Log.d("MeshService", "buffer size:" + MeshService.sendBuffer.size() + ", len:" + ((WriteBuffer)MeshService.sendBuffer.get(0)).length + ", " + ((WriteBuffer)MeshService.sendBuffer.get(0)).address);
      // Entries with zero length or a null or empty address are not written but are still removed
      // below.
      if ((0 != ((WriteBuffer)MeshService.sendBuffer.get(0)).length) && (((WriteBuffer)MeshService.sendBuffer.get(0)).address != null) && (!((WriteBuffer)MeshService.sendBuffer.get(0)).address.equals("")))
      {
        byte[] packet = new byte[((WriteBuffer)MeshService.sendBuffer.get(0)).length];
        System.arraycopy(((WriteBuffer)MeshService.sendBuffer.get(0)).data, 0, packet, 0, ((WriteBuffer)MeshService.sendBuffer.get(0)).length);
        String addr= ((WriteBuffer)MeshService.sendBuffer.get(0)).address;
        MeshService.writeCharacteristic = (BluetoothGattCharacteristic)MeshService.writeCharaMap.get(addr);
        if (MeshService.writeCharacteristic != null)
        {
          // Clearing bleReady before the write makes later passes skip sending until bleReady is
          // set true again.
          this.service.bleReady.set(false);
          MeshService.writeCharacteristic.setValue(packet);
          this.service.writeChara(MeshService.writeCharacteristic,addr);
          Log.d("MeshService", " sendBtData is ok: " + ByteUtils.toHexString(packet));
        }else{
          Log.d("MeshService", " write_chara is null, sendBtData is failed.");
        }
      }
      // Removal also happens when no characteristic was found, so such an entry is dropped rather
      // than sent on a later pass.
      MeshService.sendBuffer.remove(0);
    }
    // Poll the send buffer again after the configured delay.
    this.service.handler.postDelayed(this.service.initTask, this.service.delayMs);
  }

}
