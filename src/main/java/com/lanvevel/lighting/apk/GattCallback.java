/*
 * Handles Bluetooth GATT events for MeshService and keeps its shared static state in step. A
 * connect adds a selected, connected DeviceItem to deviceList and addrSet, broadcasts the
 * connection and name, and starts service discovery. Successful discovery hands the services to
 * displayGattServices. A disconnect closes the GATT client, removes the device and requests a
 * rescan; once no device or GATT entry is left, it resets all shared state. Write and
 * descriptor-write callbacks set bleReady again after a connect clears it, and data events are
 * rebroadcast with the device address.
 */
package com.lanvevel.lighting.apk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.util.Log;

import java.util.Collections;
import java.util.UUID;

final class GattCallback extends BluetoothGattCallback
{
    final MeshService service;

    GattCallback(MeshService service)
    {
        super();
        this.service = service;
    }
    
    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Log.d("MeshService","---!!! onCharacteristicChanged ");
        String addr = gatt.getDevice().getAddress();
        // Notifications go out as ACTION_NOTIFY_DATA while successful reads use
        // ACTION_DATA_AVAILABLE, so receivers can tell them apart.
        MeshService.broadcastUpdate(service, addr,"com.example.bluetooth.le.ACTION_NOTIFY_DATA", characteristic);
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        // Failed reads are dropped without a broadcast.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i("MeshService", "--onCharacteristicRead called--");
            String addr = gatt.getDevice().getAddress();
            MeshService.broadcastUpdate(service, addr,"com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
        }
    }
    
    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        // bleReady is set before the status is checked, so a failed write still marks the link
        // ready.
        service.bleReady.set(true);
        String addr = gatt.getDevice().getAddress();
        if(status == BluetoothGatt.GATT_SUCCESS){
            Log.d("MeshService", "--onCharacteristicWrite--: "+status +" addr:"+addr +" send_buffer:" +MeshService.sendBuffer.size());
            // Only a successful write sets this address's writeFlagMap entry to true; a failure
            // leaves it as it was.
            MeshService.writeFlagMap.put(gatt.getDevice().getAddress(), true);
        }else {
            Log.d("MeshService", "!!!!! --onCharacteristicWrite-- error: "+status);
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Intent intent;
        String intentAction;

        intent = new Intent();
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            final String address,name;
            address = gatt.getDevice().getAddress();
            name = gatt.getDevice().getName();
            // A second connected callback for an address already in addrSet returns here, before
            // any item is added or any broadcast is sent.
            if (MeshService.addrSet.contains(address)) {
                Log.d("MeshService", "~~~~#### addrset has same address. addr:"+address+" name:"+name);
                return;
            }
            MeshService.addrSet.add(address);
            // The new item starts selected, connected and off.
            DeviceItem it = new DeviceItem();
            it.selected = true;
            it.ledOn = false;
            it.connected = true;
            it.connecting = false;
            it.address = address;
            // New items start at pwm 10, which DeviceListAdapter shows as 20 %.
            it.pwm = 10;
            MeshService.deviceList.add(it);
            // false in abnormalMap marks a normal link; an abnormal drop later sets it to true.
            MeshService.abnormalMap.put(address,false);
            Log.d("MeshService","NNN mAbnormal:" +MeshService.abnormalMap.size() +" list: " + MeshService.deviceList.size() + " addrSet:"+MeshService.addrSet.size() +" mBTGattMap:"+MeshService.gattMap.size());

            final String addr = gatt.getDevice().getAddress();
            // The broadcast name comes from MeshService.loadDeviceName, given deviceList, the
            // address and the advertised name, which BluetoothDevice.getName can return as null.
            String deviceName = MeshService.loadDeviceName(MeshService.deviceList,addr,name);

            // Sorting after each add keeps deviceList in address order.
            Collections.sort(MeshService.deviceList, new DeviceComparator());

            intentAction = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
            // connectState is STATE_CONNECTED while any device is connected. It is reset to
            // STATE_DISCONNECTED once every device is gone.
            service.connectState = BluetoothProfile.STATE_CONNECTED;

            // ACTION_GATT_CONNECTED is sent before REMOTE_ADDR_NAME, which carries the address and
            // the resolved name as extras.
            service.sendAction(intentAction);
            intent.setAction("com.example.bluetooth.le.REMOTE_ADDR_NAME");
            intent.putExtra("com.example.bluetooth.le.REMOTE_ADDR",address);
            intent.putExtra("com.example.bluetooth.le.REMOTE_NAME",deviceName);
            service.sendBroadcast(intent);

            // A new link starts with its write flag true and bleReady false; bleReady turns true
            // again on the next characteristic or descriptor write callback.
            MeshService.writeFlagMap.put(address,true);
            service.bleReady.set(false);
            // Attempts to discover services after successful connection.
            if(MeshService.gattMap.size()>0) {
                // Discovery starts only when gattMap holds a client for this address; otherwise
                // the device is listed but no services are discovered here.
                BluetoothGatt gatTemp = (BluetoothGatt) MeshService.gattMap.get(gatt.getDevice().getAddress());
                if (gatTemp != null){
                    Log.d("MeshService", "Attempting to start service discovery:" + gatTemp.discoverServices()); //start discoveryServices
                }
            }
            Log.i("MeshService", "Connect to remote GATT server. addr:" + addr + " status: "+status +" bleReady:" +service.bleReady.get() + " name:"+deviceName + " mAbnormal:"+MeshService.abnormalMap.size()+" send_buffer:" +MeshService.sendBuffer.size());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                final String addr = gatt.getDevice().getAddress();
                // Without a gattMap entry for this address, the device is not removed and no
                // rescan is sent; only the all-gone check below runs.
                if (MeshService.gattMap.size()>0) {
                    BluetoothGatt gatTemp = (BluetoothGatt) MeshService.gattMap.get(gatt.getDevice().getAddress());
                    if (gatTemp != null) {
                        // The client is closed before MeshService.removeDevice and
                        // removeScanDevice are called with the address.
                        gatTemp.close();
                        Log.d("MeshService", "==== Close this Bluetooth GATT client. mBTGattMapTemp.size(): " + MeshService.gattMap.size() + ", mBTGattMap.size(): " + MeshService.gattMap.size());
                        MeshService.removeDevice(addr);
                        MeshService.removeScanDevice(addr);
                        // status 133 or 62: abnormal disconnect
                        if(133 == status || 62 == status){
                            // Abnormal drops leave the address in abnormalMap as true and request a
                            // rescan even while onStop disconnects everything.
                            MeshService.abnormalMap.put(addr, true);
                            service.sendAction("com.example.bluetooth.le.EXTRAS_RESCAN");
                            Log.d("MeshService","NNN !!!abnormal!!! device disconnect abnormal, confirm it... mAbnormal:"+MeshService.abnormalMap.size());
                        }else {
                            // A normal drop first tells receivers to rebind the scan list.
                            intentAction = "com.example.bluetooth.le.REMOTE_LED_STATE_UPDATE_SCAN";
                            service.sendAction(intentAction);
                            // send reScan action.
                            if(!MeshService.disconnectingAll) {
                                // Normal drops remove the abnormalMap entry and request a rescan only
                                // when onStop is not disconnecting everything.
                                MeshService.abnormalMap.remove(addr);
                                service.sendAction("com.example.bluetooth.le.EXTRAS_RESCAN");
                            }
                        }
                    }
                }

                // A full reset happens only when both deviceList and gattMap are empty. For
                // example, with two devices linked, the first drop leaves one and only logs.
                if (MeshService.deviceList.size() <= 0 && MeshService.gattMap.size() <= 0) {
                    Log.d("MeshService", "NNN phone disconnect all device, reset all info. device:"+gatt.getDevice().getAddress() +" list: " + MeshService.deviceList.size() + " addrSet:"+MeshService.addrSet.size() +" mBTGattMap:"+MeshService.gattMap.size());
                    // disconnect all device,
                    service.connectState = BluetoothProfile.STATE_DISCONNECTED;
                    // ledStateLoaded, the device list, the address set and gattMap are all
                    // cleared, so the next connect starts from empty state.
                    MeshService.ledStateLoaded = false;
                    MeshService.deviceList.clear();
                    MeshService.addrSet.clear();
                    MeshService.gattMap.clear();
                    intentAction = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
                    service.sendAction(intentAction);
                    // The send buffer is emptied after ACTION_GATT_DISCONNECTED is broadcast.
                    MeshService.sendBuffer.clear();
                } else {
                    Log.d("MeshService", "NNN phone disconnect device:"+gatt.getDevice().getAddress());
                }
            Log.i("MeshService", "Disconnected from remote GATT server. addr:" + addr + " list.size = " + MeshService.deviceList.size() + " addr: " + gatt.getDevice().getAddress()+ " status: "+status +" bleReady:" +service.bleReady.get() + " mAbnormal:"+MeshService.abnormalMap.size() + " send_buffer:" +MeshService.sendBuffer.size());
            }
    }

    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status){

        String addr = gatt.getDevice().getAddress();
        Log.w("MeshService", "----onDescriptorRead status: "+status + " bleReady:" +service.bleReady.get() + " addr:" + addr);
        // Descriptor reads only log; the value, if any, is decoded with the platform charset for
        // the log.
        byte value[] = descriptor.getValue();
        if(value != null){
            Log.w("MeshService", "----onDescriptorRead value: "+new String(value));
        }
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Like onCharacteristicWrite, this sets bleReady whatever the status.
        service.bleReady.set(true);
        String addr = gatt.getDevice().getAddress();
        UUID uuid = descriptor.getUuid();
        Log.w("MeshService", "--onDescriptorWrite--: "+status + " addr:" + addr + " uuid: "+uuid + " bleReady:" + service.bleReady.get());
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

        Log.w("MeshService", "--onReadRemoteRssi--: "+status);
        // RSSI is broadcast under the same ACTION_DATA_AVAILABLE action as characteristic reads,
        // without a device address.
        MeshService.broadcastValue(service, "com.example.bluetooth.le.ACTION_DATA_AVAILABLE", rssi);
    }

    @Override
    public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {

        Log.w("MeshService", "--onReliableWriteCompleted--: "+status);
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        String addr = gatt.getDevice().getAddress();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i("MeshService", "--onServicesDiscovered called-- addr: "+addr);
            Log.d("MeshService", "!!!! getSupportedGattServices addr: "+addr);
            // On success, the discovered services for this address go to
            // MeshService.displayGattServices; a failed discovery is only logged.
            MeshService.displayGattServices(service, MeshService.getServices(addr), addr);
        } else {
            Log.d("MeshService", "onServicesDiscovered received: " + status);
        }
    }

}
