/*
 * Runs a bound Android service that connects to BLE devices by address and discovers their GATT
 * services. It turns on notifications for the ffa3 characteristic, records the ffb2 characteristic
 * as the write target, and asks each device for its LED state. Notifications are parsed in
 * broadcastUpdate, which rebroadcasts LED-state replies as intents and resends lastPacket when the
 * device asks for it. Outgoing packets are built in shared static arrays with a trailing checksum
 * and queued in sendBuffer by sendBtData. Device bookkeeping sits in static synchronized
 * collections keyed by address, plus two SharedPreferences files opened in onCreate, so the static
 * name and pre-connect helpers need onCreate to have run first.
 */
package com.lanvevel.lighting.apk;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.lanvevel.util.ByteUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MeshService extends Service {
    /**
     * Devices shown in the scan list, as DeviceItem objects; searchAddrSet holds their addresses.
     * addDeviceItem puts the same objects here that deviceList holds, so a change made through one
     * list is seen through the other.
     */
    public static List scanDeviceList = Collections.synchronizedList(new ArrayList());
    public static Set searchAddrSet = Collections.synchronizedSet(new HashSet());
    /**
     * Devices this service manages, as DeviceItem objects, matched by their address string. Most
     * helpers below scan it and act on the first item whose address is equal.
     */
    public static List deviceList = Collections.synchronizedList(new ArrayList());
    public static List deviceQueue = Collections.synchronizedList(new ArrayList());
    public static Set addrSet = Collections.synchronizedSet(new HashSet());
    public static Set readySet = Collections.synchronizedSet(new HashSet());
    private static SharedPreferences mPrefer;
    private static SharedPreferences mPreferBk;
    private static SharedPreferences.Editor mEditor;
    private static SharedPreferences.Editor mEditorBk;
    public static BluetoothGattCharacteristic writeCharacteristic;
    public static boolean disconnectingAll;
    public static boolean ledStateLoaded;
    /**
     * Copy of the most recent command packet, kept so a retransmit request from the device can
     * send it again. It is replaced in makeLedControlPacket and after each LED-state request in
     * displayGattServices.
     */
    public static byte[] lastPacket;
    public static final UUID heartRateUuid = UUID.fromString(GattUuids.HEART_RATE_UUID);
    /**
     * Shared template for control commands: makeLedControlPacket writes the two values into
     * indices 6 and 7 and the checksum into index 8. Each call overwrites what the previous call
     * wrote.
     */
    public static byte[] ledControlPacket = new byte[]{0x00, 0x09, 0x4B, 0x3E, 0x32, 0x3B, 0x00, 0x00, 0x00};
    /**
     * Shared template for the LED-state request. Index 6 holds the checksum of indices 0 to 5 and
     * is filled in just before sending.
     */
    public static byte[] ledStatePacket = new byte[]{0x00, 0x07, 0x4B, 0x3E, 0x30, 0x3B, 0x00};
    /**
     * Maps an address to the BluetoothGatt opened for it in connect. An entry stays after
     * disconnect and close and is dropped only by removeDevice or onDestroy, and connect refuses
     * any address that still has one.
     */
    public static ConcurrentHashMap gattMap = new ConcurrentHashMap();
    /**
     * Maps an address to that device's ffb2 characteristic, as found during service discovery.
     */
    public static ConcurrentHashMap writeCharaMap = new ConcurrentHashMap();
    /**
     * Only the size of this map is read here: sendBtData drops every packet while it is empty.
     */
    public static ConcurrentHashMap writeFlagMap = new ConcurrentHashMap();
    public static ConcurrentHashMap abnormalMap = new ConcurrentHashMap();
    /**
     * Queue of WriteBuffer entries added by sendBtData; each holds a copy of the packet, its
     * length and the target address.
     */
    static List sendBuffer = Collections.synchronizedList(new ArrayList());
    private final String keyName;
    private final String keyUuid;
    BluetoothAdapter bluetoothAdapter;
    ArrayList characteristicLists;
    Handler handler;
    Runnable initTask;
    /**
     * Set to STATE_CONNECTING in connect, together with connectingAddr.
     */
    int connectState;
    private BluetoothManager bluetoothManager;
    private String connectingAddr;
    public AtomicBoolean bleReady;
    public int delayMs;
    private final BluetoothGattCallback gattCallback;
    private final IBinder binder;

    /**
     * The Handler is created with no looper argument, so it binds to the looper of the thread that
     * builds the service. initTask, the GATT callback and the binder each receive this instance.
     */
    public MeshService() {
        connectState = BluetoothProfile.STATE_DISCONNECTED;
        delayMs = 100;
        keyName = "NAME";
        keyUuid = "UUID";
        characteristicLists = new ArrayList();
        bleReady = new AtomicBoolean(false);
        handler = new Handler();
        initTask = new InitRunnable(this);
        gattCallback = new GattCallback(this);
        binder = new ServiceBinder(this);
    }

    /**
     * Adds the first num bytes as signed values, XORs the total with 0xA5 and keeps the low byte.
     * Example for ledStatePacket: 0 + 7 + 75 + 62 + 48 + 59 = 251 (0xFB), and 0xFB ^ 0xA5 = 0x5E.
     */
    private static byte checksum(byte[] gData, int num) {
        int i = 0;
        int checkedValue = 0;
        while (i < num) {
            checkedValue += gData[i];
            i++;
        }
        // Bytes above 127 add in as negative numbers, but the low byte still equals the unsigned
        // sum modulo 256, so the result is the same as summing unsigned bytes.
        checkedValue = (byte) (checkedValue ^ 0xA5);
        Log.d("MeshService", "<><> checksum: " + String.format("%x", (byte) checkedValue));
        return (byte) checkedValue;
    }

    /**
     * Fills the shared control template and stores a copy as lastPacket. Both arguments are cut to
     * their low byte, so pwm 300 is sent as 44 (0x2C).
     */
    public static void makeLedControlPacket(int pwm, int light_max) {
        ledControlPacket[6] = (byte) pwm;
        ledControlPacket[7] = (byte) light_max;
        ledControlPacket[8] = checksum(ledControlPacket, ledControlPacket.length - 1);
        // A fresh array is copied so that later edits to the shared template cannot change the
        // packet kept for a retransmit.
        lastPacket = new byte[ledControlPacket.length];
        System.arraycopy(ledControlPacket, 0, lastPacket, 0, lastPacket.length);
        Log.d("MeshService", ">>>>> makeLedCtlPkt: " + ByteUtils.toHexString(ledControlPacket));
    }

    /**
     * Updates only the local DeviceItem records and sends nothing. A matching address sets pwm and
     * turns the item on for that one device. Every branch logs success, even when the address
     * matches nothing.
     */
    public static void setLedPwm(int pwmValue, String addr) {
        for (DeviceItem device : (List<DeviceItem>) deviceList) {
            String tempAddr = device.address;
            Log.d("MeshService", "===@@@ setLedPwm addr: " + addr + " pwm/on_off: " + pwmValue + " isOnOFF: " + true + " successful.");
            if (addr.equals("")) {
                // An empty address applies the value to every device
                device.pwm = pwmValue;
                device.ledOn = true;
                continue;
            } else if (tempAddr.equals(addr)) {
                device.pwm = pwmValue;
                device.ledOn = true;
            } else {
                continue;
            }
            // Reached only after a specific address matched, so at most one device is changed. The
            // empty-address case never reaches this line.
            break;
        }
        Log.d("MeshService", "===@@@ setLedPwm over, list: " + deviceList.size());
    }

    /**
     * Sends a broadcast with the int value placed, as a decimal string, in the EXTRA_DATA extra.
     */
    static void broadcastValue(MeshService service, String action, int value) {
        Intent intent = new Intent(action);
        intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", String.valueOf(value));
        service.sendBroadcast(intent);
    }

    /**
     * Builds one general broadcast for the action and always sends it at the end. For the
     * heart-rate characteristic it holds the parsed reading. For any other characteristic with a
     * non-empty value it holds the raw bytes as text and as hex, and the value is also parsed as a
     * device frame. Frames need at least 7 bytes, with byte 0 equal to 0 and bytes 2 and 3 equal
     * to 75 and 63; byte 1 is not checked.
     */
    static void broadcastUpdate(MeshService service, String addr, String action, BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent(action);
        Log.i("MeshService", "***broadcastUpdate: Uuid = " + characteristic.getUuid().toString());
        boolean processOk = false;
        if (heartRateUuid.equals(characteristic.getUuid())) {
            int format;
            String formatLog;
            // Bit 0 of the value's flag byte selects a 16-bit or 8-bit reading, which is taken from
            // offset 1.
            if ((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) & 1) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
                formatLog = "Heart rate format UINT16.";
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
                formatLog = "Heart rate format UINT8.";
            }
            Log.d("MeshService", formatLog);
            int heartRate = characteristic.getIntValue(format, 1);
            Log.d("MeshService", String.format("Received heart rate: %d", Integer.valueOf(heartRate)));
            intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", String.valueOf(heartRate));
        } else {
            // A null or empty value skips all parsing, and the general broadcast then carries no
            // data extra.
            byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data) {
                    stringBuilder.append(String.format("%02X ", Byte.valueOf(byteChar)));
                    Log.i("MeshService", "***broadcastUpdate: byteChar = " + (int) byteChar);
                }
                intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", new String(data) + "\n" + stringBuilder.toString());
                intent.putExtra("com.example.bluetooth.le.EXTRA_ORIG_DATA", data);
                Log.d("MeshService", "addr:" + addr + " processPDU: " + ByteUtils.toHexString(data) + " len: " + data.length);
                if (data.length < 7) {
                    Log.d("MeshService", "!!! len invalid " + data.length);
                } else if (data[0] == 0 && 75 == data[2] && 63 == data[3]) {
                    // Values 49 and 51 in byte 4 both need at least 8 bytes, because bytes 6 and 7
                    // are read. A 7-byte frame with either value matches neither branch and is
                    // only logged as invalid.
                    if ((49 == data[4] || 51 == data[4]) && data.length > 7) {
                        byte[] ledState = {data[6], data[7]};
                        // A 51 reply is only logged. Only a 49 reply sends the separate LED-state
                        // broadcast, whose extras carry the sender's address and the two state
                        // bytes.
                        if (51 == data[4]) {
                            Log.d("MeshService", String.format("== set led pwm successful, led state: %d, pwm = %d",
                                    Byte.valueOf(ledState[0]), Byte.valueOf(ledState[1])));
                        } else {
                            Log.d("MeshService", String.format("== receive led state successful, led state: %d, pwm = %d, update UI.",
                                    Byte.valueOf(ledState[0]), Byte.valueOf(ledState[1])));
                            Intent stateIntent = new Intent();
                            stateIntent.setAction("com.example.bluetooth.le.EXTRAS_LED_STATE");
                            stateIntent.putExtra("com.example.bluetooth.le.REMOTE_ADDR", addr);
                            stateIntent.putExtra("com.example.bluetooth.le.EXTRA_DATA", ledState);
                            service.sendBroadcast(stateIntent);
                        }
                        processOk = true;
                    } else if (63 == data[4]) {
                        // The MCU asks for the last packet to be sent again
                        Log.d("MeshService", "===@@@ receive MCU retransmit packet, send last package again.");
                        // The resend goes through sendBtData, so the ready flag is not checked,
                        // and it targets whichever device asked, even if lastPacket was built for
                        // another one.
                        if (lastPacket != null) {
                            service.sendBtData(lastPacket, addr);
                        } else {
                            Log.d("MeshService", "!!!error, last_pkt is null");
                        }
                    }
                } else {
                    Log.d("MeshService", "data[0], data[2] are invalid.");
                }
                Log.d("MeshService", processOk ? "!!! PDU data is valid and process ok." : "!!! PDU data invalid...");
            }
        }
        service.sendBroadcast(intent);
    }

    /**
     * Called with the discovered services of one device. A null list does nothing: the device is
     * not marked ready and no state request is sent. Otherwise characteristicLists is rebuilt with
     * one list per service, ffa3 gets notifications enabled, ffb2 is stored as the write target,
     * and the device is marked connected and ready before its LED state is requested.
     */
    static void displayGattServices(MeshService service, List gattServices, String addr) {
        if (gattServices != null) {
            ArrayList gattServiceData = new ArrayList();
            ArrayList gattCharacteristicData = new ArrayList();
            // Replaced on every discovery, so it reflects only the device discovered most
            // recently.
            service.characteristicLists = new ArrayList();
            for (BluetoothGattService gattService : (List<BluetoothGattService>) gattServices) {
                HashMap currentServiceData = new HashMap();
                String serviceUuid = gattService.getUuid().toString();
                currentServiceData.put("NAME", GattUuids.lookup(serviceUuid, "unknown_service"));
                currentServiceData.put("UUID", serviceUuid);
                gattServiceData.add(currentServiceData);
                Log.d("MeshService", "Service uuid:" + serviceUuid);
                ArrayList gattCharacteristicGroupData = new ArrayList();
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                ArrayList characteristics = new ArrayList();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    characteristics.add(gattCharacteristic);
                    HashMap currentCharaData = new HashMap();
                    String charaUuid = gattCharacteristic.getUuid().toString();
                    currentCharaData.put("NAME", GattUuids.lookup(charaUuid, "unknown_characteristic"));
                    currentCharaData.put("UUID", charaUuid);
                    Log.d("MeshService", "GattCharacteristic uuid:" + charaUuid);
                    Log.d("MeshService", "--GattCharacteristic Properties:" + gattCharacteristic.getProperties());
                    if (gattCharacteristic.getUuid().toString().equals("0000ffa3-0000-1000-8000-00805f9b34fb")) {
                        Log.d("MeshService", "--- find the notify characteristic ffa3");
                        BluetoothGatt gatt = (BluetoothGatt) gattMap.get(addr);
                        if (service.bluetoothAdapter != null && gatt != null) {
                            // Android needs both steps: setCharacteristicNotification enables
                            // local delivery, and writing ENABLE_NOTIFICATION_VALUE to the client
                            // configuration descriptor asks the device to start sending.
                            gatt.setCharacteristicNotification(gattCharacteristic, true);
                            BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString(GattUuids.CLIENT_CHARACTERISTIC_CONFIG));
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                        } else {
                            Log.w("MeshService", "BluetoothAdapter not initialized");
                        }
                    } else if (gattCharacteristic.getUuid().toString().equals("0000ffb2-0000-1000-8000-00805f9b34fb")) {
                        Log.d("MeshService", "--- find the write characteristic ffb2");
                        // A later discovery for the same address overwrites the earlier entry.
                        writeCharaMap.put(addr, gattCharacteristic);
                    }
                    Iterator it = gattCharacteristic.getDescriptors().iterator();
                    while (it.hasNext()) {
                        Log.d("MeshService", "#### descriptor UUID:" + ((BluetoothGattDescriptor) it.next()).getUuid());
                    }
                    gattCharacteristicGroupData.add(currentCharaData);
                }
                service.characteristicLists.add(characteristics);
                gattCharacteristicData.add(gattCharacteristicGroupData);
            }
            // The device is marked connected and ready before the state request, since ready is
            // what sendPwmData checks before queueing.
            initSearchDevice(addr);
            setDeviceReady(addr);
            service.sendAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
            service.sendAction("com.example.bluetooth.le.REMOTE_LED_STATE_UPDATE_SCAN");
            ledStateLoaded = true;
            // Ask the device for its current LED state
            ledStatePacket[6] = checksum(ledStatePacket, ledStatePacket.length - 1);
            service.sendBtData(ledStatePacket, addr);
            // The state request becomes lastPacket, so a retransmit request right after connecting
            // sends the state request again.
            lastPacket = new byte[ledStatePacket.length];
            System.arraycopy(ledStatePacket, 0, lastPacket, 0, ledStatePacket.length);
            Log.d("MeshService", "== getLedState over");
        }
    }

    /**
     * Copies the on/off state and pwm to the first scan-list entry with this address. When that
     * entry is the same object as the deviceList item, the values are only written again.
     */
    private static void updateScanLedState(String addr, boolean isOnOff, int pwm) {
        Log.d("MeshService", "===^^^ enter updateScanLedState addr: " + addr + " pwm: " + pwm);
        Iterator it = scanDeviceList.iterator();
        while (it.hasNext()) {
            DeviceItem device = (DeviceItem) it.next();
            if (device.address.equals(addr)) {
                device.pwm = pwm;
                device.ledOn = isOnOff;
                Log.d("MeshService", "===@@@ updateScanLedState addr: " + addr + " pwm: " + pwm + " successful.");
                break;
            }
        }
        Log.d("MeshService", "===@@@ updateScanLedState over.");
    }

    /**
     * Renames the first entry in the given list with this address and saves the name under the
     * address in the "name" preferences. Nothing is saved when no entry matches. mEditor is set in
     * onCreate, so calling this earlier throws NullPointerException.
     */
    public static void updateDeviceName(List searchList, String addr, String name) {
        Iterator it = searchList.iterator();
        while (it.hasNext()) {
            DeviceItem device = (DeviceItem) it.next();
            if (device.address.equals(addr)) {
                device.name = name;
                // commit writes to storage synchronously and blocks the caller until the write is
                // done.
                mEditor.putString(addr, name);
                mEditor.commit();
                Log.d("MeshService", "===@@@ updateDeviceName addr: " + addr + " name: " + name + " successful.");
                return;
            }
        }
        Log.d("MeshService", "===@@@ updateDeviceName addr: " + addr + " name: " + name + " failed.");
    }

    /**
     * Changes only the ledOn flag of the first match; pwm stays as it is.
     */
    public static void setLedOnOff(boolean isOnOff, String addr) {
        Iterator it = deviceList.iterator();
        while (it.hasNext()) {
            DeviceItem device = (DeviceItem) it.next();
            if (device.address.equals(addr)) {
                Log.d("MeshService", "===@@@ setLedOnOff addr: " + addr + " on_off: " + isOnOff + " successful.");
                device.ledOn = isOnOff;
                break;
            }
        }
        Log.d("MeshService", "===@@@ setLedOnOff over, list: " + deviceList.size());
    }

    /**
     * Applies a reported state to every deviceList item with this address, not only the first, and
     * then reports whether all devices are off. Only a byte equal to 1 counts as on. Example: A is
     * on and B is off; updateLedState(A, 0, 10) turns A off, leaves no item on, and returns true.
     * An empty list also returns true.
     */
    public static boolean updateLedState(String addr, byte isOnOff, int pwm) {
        Log.d("MeshService", "===@@@ enter updateLedState addr: " + addr + " isOnOff: " + isOnOff + " pwm: " + pwm);
        boolean isAllOff = true;
        Iterator it = deviceList.iterator();
        while (it.hasNext()) {
            DeviceItem device = (DeviceItem) it.next();
            if (device.address.equals(addr)) {
                boolean ledOn;
                if (1 == isOnOff) {
                    device.ledOn = true;
                    ledOn = true;
                } else {
                    device.ledOn = false;
                    ledOn = false;
                }
                device.pwm = pwm;
                Log.d("MeshService", "===@@@ updateLedState addr: " + addr + " isOnOff: " + isOnOff + " pwm: " + pwm + " successful.");
                updateScanLedState(addr, ledOn, pwm);
            }
            // Checked for every item after any update, so the result covers the whole list with
            // the new state in place.
            if (device.ledOn) {
                isAllOff = false;
            }
        }
        if (isAllOff) {
            Log.d("MeshService", "===@@@ updateLedState all led is off !!!");
        }
        Log.d("MeshService", "===@@@ updateLedState addr: " + addr + " isOnOff: " + isOnOff + " pwm: " + pwm + " over.");
        return isAllOff;
    }

    /**
     * Returns true only when the address passes the prefix check and the data holds the marker
     * pattern. The address is passed through hexToBytes into a 7-byte buffer, and only bytes 3 to
     * 5 of it are compared, as unsigned values, against three fixed triples.
     */
    public static boolean hasEndMarker(byte[] data, String addr) {
        int i = 0;
        byte[] byteAddr = new byte[7];
        int[] byteData = new int[3];
        ByteUtils.hexToBytes(addr, byteAddr);
        byteData[0] = byteAddr[3] & 255;
        byteData[1] = byteAddr[4] & 255;
        byteData[2] = byteAddr[5] & 255;
        // Only a few known address prefixes are checked
        if ((105 != byteData[0] || 149 != byteData[1] || byteData[2] != 0) && (215 != byteData[0] || 172 != byteData[1] || 240 != byteData[2])) {
            if (127 == byteData[0] && 197 == byteData[1] && 236 == byteData[2]) {
                i = 1;
            }
            if (i == 0) {
                return false;
            }
        }
        // The scan starts at index 4, so i - 2 never falls below 2, and it stops while i + 2 is
        // still in range; data shorter than 7 bytes returns false.
        i = 4;
        while (i + 2 < data.length) {
            // The first -1, -1, -64, -1 run decides the result: true only if the next byte is 3.
            // Example: {0, 0, -1, -1, -64, -1, 3} matches at i = 4, and data[6] is 3, so the
            // result is true.
            if (-64 == data[i] && -1 == data[i + 1] && -1 == data[i - 1] && -1 == data[i - 2]) {
                if (3 == data[i + 2]) {
                    return true;
                }
                return false;
            }
            i++;
        }
        return false;
    }

    /**
     * Returns the saved name when one exists and an item with this address is in the given list,
     * and writes that name into the item. An empty saved string counts as no name: defaultName is
     * then saved and returned. A saved name with no matching item returns defaultName and leaves
     * the preferences unchanged.
     */
    public static String loadDeviceName(List deviceList, String addr, String defaultName) {
        String name = mPrefer.getString(addr, "");
        if (!name.equals("")) {
            Iterator it = deviceList.iterator();
            while (it.hasNext()) {
                DeviceItem device = (DeviceItem) it.next();
                if (device.address.equals(addr)) {
                    device.name = name;
                    Log.d("MeshService", "===>> loadDeviceName addr: " + addr + " name: " + name + " successful. default name: " + defaultName);
                    return name;
                }
            }
        } else {
            mEditor.putString(addr, defaultName);
            mEditor.commit();
        }
        Log.d("MeshService", "===>> loadDeviceName addr: " + addr + " name: " + name + " failed, use default name: " + defaultName);
        return defaultName;
    }

    /**
     * Calls disconnect on every stored GATT but neither closes them nor removes them, so connect
     * still refuses these addresses afterwards.
     */
    public static void disconnectAll() {
        Log.d("MeshService", "####*** disconnect() all devices,  mBTGattMap.size(): " + gattMap.size());
        Set set = gattMap.keySet();
        for (Object addr : set) {
            BluetoothGatt mBluetoothGattTemp = (BluetoothGatt) gattMap.get(addr);
            mBluetoothGattTemp.disconnect();
            Log.d("MeshService", addr + "==== disconnect()" + mBluetoothGattTemp);
        }
    }

    /**
     * Unlike setLedPwm, changes only pwm and leaves ledOn as it is, for the first match only.
     */
    public static void setLedPwmOnly(int pwmValue, String addr) {
        Iterator it = deviceList.iterator();
        while (it.hasNext()) {
            DeviceItem device = (DeviceItem) it.next();
            if (device.address.equals(addr)) {
                Log.d("MeshService", "===@@@ setLedPwm addr: " + addr + " pwm/on_off: " + pwmValue + " successful.");
                device.pwm = pwmValue;
                break;
            }
        }
        Log.d("MeshService", "===@@@ setLedPwm over, list: " + deviceList.size());
    }

    /**
     * Puts the packet in the queue and writes nothing over GATT itself. The method is synchronized
     * on the instance, so calls for different devices are queued one at a time.
     */
    private synchronized void sendBtData(byte[] sendData, String addr) {
        // The check covers the whole map, not this address: when any entry exists, a packet for an
        // address with no entry is still queued.
        if (writeFlagMap.size() == 0) {
            Log.d("MeshService", "!!!! error!!!! mBTWriteCharaFlagMap.size() = 0");
        } else {
            WriteBuffer sendDataTemp = new WriteBuffer();
            sendDataTemp.length = sendData.length;
            sendDataTemp.address = addr;
            // The copy size comes from the packet, so WriteBuffer.data must be at least as long as
            // the largest packet; a shorter array makes arraycopy throw.
            System.arraycopy(sendData, 0, sendDataTemp.data, 0, sendData.length);
            sendBuffer.add(sendDataTemp);
            Log.d("MeshService", "===sendBtData send to device: " + addr + " writeCharaFlag: " + writeFlagMap.get(addr));
            Log.d("MeshService", "=== mBTWriteCharaFlagMap.size = " + writeFlagMap.size() + " addr: " + addr + " send_buffer:" + sendBuffer.size() + " bleReady:" + bleReady.get());
        }
    }

    /**
     * Returns null when no GATT exists for the address; otherwise returns whatever services that
     * GATT currently holds.
     */
    public static List getServices(String addr) {
        BluetoothGatt gatt = (BluetoothGatt) gattMap.get(addr);
        if (gatt == null) {
            return null;
        }
        return gatt.getServices();
    }

    /**
     * Closes every stored GATT but leaves the entries in gattMap, so connect goes on refusing
     * those addresses until removeDevice or onDestroy removes them.
     */
    public static void closeAllGatt() {
        Log.d("MeshService", "Unbind close mBTGattMap.size(): " + gattMap.size());
        if (gattMap.size() > 0) {
            for (Object addr : gattMap.keySet()) {
                BluetoothGatt mBluetoothGattTemp = (BluetoothGatt) gattMap.get(addr);
                if (mBluetoothGattTemp != null) {
                    mBluetoothGattTemp.close();
                }
                Log.d("MeshService", addr + "====" + null);
            }
        }
    }

    /**
     * Reads the flag for the address from the "preConnect" preferences; an address never saved
     * gives false.
     */
    public static boolean getPreConnectInfo(String address) {
        boolean state = mPreferBk.getBoolean(address, false);
        Log.d("MeshService", "*****!!!!!***** getePreConnectInfo addr: " + address + " state:" + state);
        return state;
    }

    /**
     * Stores false instead of removing the key, which reads the same as an absent key in
     * getPreConnectInfo.
     */
    public static void deletePreConnectInfo(String address) {
        Log.d("MeshService", "*****!!!!!***** deletePreConnectInfo addr: " + address);
        mEditorBk.putBoolean(address, false);
        mEditorBk.commit();
    }

    /**
     * Replaces the saved set with the current deviceList. An empty list returns early, so the
     * previous record is kept rather than wiped.
     */
    public static void savePreConnectInfo() {
        Log.d("MeshService", "*****!!!!!***** savePreConnectInfo");
        if (deviceList.size() > 0) {
            // Clearing first removes addresses that are no longer in deviceList; each device is
            // then committed one by one.
            mEditorBk.clear();
            mEditorBk.commit();
            Iterator it = deviceList.iterator();
            while (it.hasNext()) {
                DeviceItem device = (DeviceItem) it.next();
                mEditorBk.putBoolean(device.address, true);
                mEditorBk.commit();
                Log.d("MeshService", "*****!!!!!***** savePreConnectInfo addr: " + device.address);
            }
        }
    }

    /**
     * Drops the GATT entry even when no device matches, but does not close it. It then removes the
     * first matching item and its address from addrSet.
     */
    public static void removeDevice(String addr) {
        Log.d("MeshService", "===@@@ enter removeDevice list.size() = " + deviceList.size() + " addrset.size = " + addrSet.size() + " mBTGattMap.size() = " + gattMap.size());
        gattMap.remove(addr);
        Iterator it = deviceList.iterator();
        while (it.hasNext()) {
            DeviceItem device = (DeviceItem) it.next();
            if (device.address.equals(addr)) {
                // Removing through the list while iterating is tolerated only because the method
                // returns at once; calling next again would throw ConcurrentModificationException.
                deviceList.remove(device);
                addrSet.remove(addr);
                Log.d("MeshService", "===@@@ removeDevice addr: " + addr + " successful. list:" + deviceList.size() + " addrset.size = " + addrSet.size() + " mBTGattMap.size() = " + gattMap.size());
                return;
            }
        }
        Log.d("MeshService", "===@@@ removeDevice addr: " + addr + " failed. list:" + deviceList.size() + " addrset:" + addrSet.size() + " mBTGattMap:" + gattMap.size());
    }

    /**
     * Counts scan-list entries marked selected, the same flag connectSearchDevices checks.
     */
    public static int getChooseNum() {
        int i = 0;
        for (DeviceItem item : (List<DeviceItem>) scanDeviceList) {
            if (item.selected) {
                i++;
            }
        }
        Log.d("MeshService", "===@@@ getChooseNum " + i + " searchListTemp: " + scanDeviceList.size());
        return i;
    }

    public static void removeScanDevice(String addr) {
        Log.d("MeshService", "===^^^ enter removeScanDevice addr: " + addr);
        Iterator it = scanDeviceList.iterator();
        while (it.hasNext()) {
            DeviceItem device = (DeviceItem) it.next();
            if (device.address.equals(addr)) {
                // As in removeDevice, the break right after the removal keeps the iterator from
                // being used again.
                scanDeviceList.remove(device);
                searchAddrSet.remove(addr);
                Log.d("MeshService", "===@@@ removeScanDevice addr: " + addr + " successful.");
                break;
            }
        }
        Log.d("MeshService", "===@@@ removeScanDevice over.");
    }

    /**
     * Sends a broadcast with no extras.
     */
    final void sendAction(String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * Marks the scan entry as connected. If none exists, the matching deviceList item is added to
     * the scan list instead, without being marked.
     */
    static void initSearchDevice(String addr) {
        Iterator it = scanDeviceList.iterator();
        while (it.hasNext()) {
            DeviceItem device = (DeviceItem) it.next();
            if (device.address.equals(addr)) {
                device.connected = true;
                Log.d("MeshService", "NNN ===@@@ initSearchDevice addr: " + addr + " successful ");
                return;
            }
        }
        Log.d("MeshService", "NNN ===@@@ initSearchDevice addr: " + addr + " failed.  add device:" + addr + " to searchListTemp");
        addDeviceItem(addr);
    }

    /**
     * Adds the deviceList item itself, not a copy, to the scan list, then sorts the scan list with
     * DeviceComparator. Nothing changes when the address is not in deviceList.
     */
    private static void addDeviceItem(String addr) {
        Iterator it;
        Log.d("MeshService", "NNN addDeviceItem:" + addr + " list:" + deviceList.size() + " addSet:" + addrSet.size() + " searchListSet:" + searchAddrSet.size() + " searchListTemp:" + scanDeviceList.size());
        it = deviceList.iterator();
        while (it.hasNext()) {
            DeviceItem device = (DeviceItem) it.next();
            if (device.address.equals(addr)) {
                searchAddrSet.add(addr);
                scanDeviceList.add(device);
                Collections.sort(scanDeviceList, new DeviceComparator());
                Log.d("MeshService", "NNN addDeviceItem successful. list:" + deviceList.size() + " addSet:" + addrSet.size() + " searchListSet:" + searchAddrSet.size() + " searchListTemp:" + scanDeviceList.size());
                return;
            }
        }
        Log.d("MeshService", "NNN addDeviceItem failed. addr:" + addr);
    }

    /**
     * Marks the first item with this address as ready; sendPwmData and sendPwmDataAll send only to
     * ready items.
     */
    static void setDeviceReady(String addr) {
        Iterator it = deviceList.iterator();
        while (it.hasNext()) {
            DeviceItem item = (DeviceItem) it.next();
            if (item.address.equals(addr)) {
                item.ready = true;
                Log.d("MeshService", "===@@@ setDeviceReady addr: " + addr + " successful.");
                return;
            }
        }
        Log.d("MeshService", "===@@@ setDeviceReady addr: " + addr + " failed. list: " + deviceList.size());
    }

    /**
     * Returns an int BluetoothStatus code and only reports; the adapter is never switched on here.
     * The manager is looked up once and cached, while the adapter is fetched again on each call.
     */
    public final int checkBluetooth() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e("MeshService", "Unable to initialize BluetoothManager.");
                return BluetoothStatus.UNAVAILABLE;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e("MeshService", "Unable to obtain a BluetoothAdapter.");
            return BluetoothStatus.UNAVAILABLE;
        } else if (bluetoothAdapter.isEnabled()) {
            Log.d("MeshService", "### bluetooth have enabled.");
            return BluetoothStatus.ENABLED;
        } else {
            Log.d("MeshService", "### bluetooth havn't enabled, enable it.");
            return BluetoothStatus.DISABLED;
        }
    }

    /**
     * Starts a GATT write of the given characteristic for this address, if both the adapter and a
     * stored GATT exist. The value must already be set on the characteristic by the caller.
     */
    public final void writeChara(BluetoothGattCharacteristic writeCharacteristic, String addr) {
        BluetoothGatt mBluetoothGattTemp = (BluetoothGatt) gattMap.get(addr);
        if (bluetoothAdapter == null || mBluetoothGattTemp == null) {
            Log.w("MeshService", "BluetoothAdapter not initialized");
        } else {
            mBluetoothGattTemp.writeCharacteristic(writeCharacteristic);
        }
    }

    /**
     * Looks up the first item with this address. A ready item gets the data queued; an item that
     * is not ready is disconnected instead of sent to. An address not in deviceList does nothing.
     */
    public final void sendPwmData(String addr, byte[] data) {
        Log.d("MeshService", "=== sendPWMdata addr:" + addr + " list: " + deviceList.size());
        Iterator it = deviceList.iterator();
        while (it.hasNext()) {
            DeviceItem item = (DeviceItem) it.next();
            if (item.address.equals(addr)) {
                Log.d("MeshService", "=== sendPWMdata find the target device: " + item.address);
                if (item.ready) {
                    sendBtData(data, item.address);
                    Log.d("MeshService", ">>>>> send pwm data: " + ByteUtils.toHexString(data));
                    return;
                } else {
                    Log.d("MeshService", ">>>>> ble hasn't ready, send pwm data failed, addr: " + item.address + " disconnect it.");
                    disconnect(item.address);
                    return;
                }
            }
        }
    }

    /**
     * Does the same as sendPwmData for each item in deviceList, so one call can queue some devices
     * and disconnect others.
     */
    public final void sendPwmDataAll(byte[] data) {
        Log.d("MeshService", "=== sendPWMdata list: " + deviceList.size());
        Iterator it = deviceList.iterator();
        while (it.hasNext()) {
            DeviceItem item = (DeviceItem) it.next();
            if (item.ready) {
                sendBtData(data, item.address);
                Log.d("MeshService", ">>>>> send pwm data: " + ByteUtils.toHexString(data));
            } else {
                Log.d("MeshService", ">>>>> ble hasn't ready, send pwm data failed, addr: " + item.address + " disconnect it.");
                disconnect(item.address);
            }
        }
    }

    /**
     * Returns true once a connection attempt has started, not once it has connected; the result
     * arrives later through gattCallback. getRemoteDevice throws IllegalArgumentException for an
     * address not in valid Bluetooth form.
     */
    public final boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.w("MeshService", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        } else if (gattMap.get(address) != null) {
            Log.d("MeshService", "!!!!@@@@ phone have connected the module, don't connect again. 111 mBTGattMap:" + gattMap.size() + " addrSet:" + addrSet.size() + " list:" + deviceList.size() + " searchListSet:" + searchAddrSet.size() + " searchTemp:" + scanDeviceList.size());
            return false;
        } else {
            BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
            if (bluetoothDevice == null) {
                Log.w("MeshService", "Device not found.  Unable to connect.");
                return false;
            }
            Log.e("MeshService", "CHECKOK");
            // autoConnect is false, so this is a direct connection attempt rather than a wait for
            // the device to appear.
            BluetoothGatt mBluetoothGatt = bluetoothDevice.connectGatt(this, false, gattCallback);
            Log.d("MeshService", "<><><> Trying to create a new connection, addr: " + address + " mBluetoothGatt: " + mBluetoothGatt + " list:" + deviceList.size() + " addSet:" + addrSet.size());
            // The GATT is stored before the connection completes, so disconnect and the discovery
            // code can find it by address from the callback.
            gattMap.put(address, mBluetoothGatt);
            connectingAddr = address;
            connectState = BluetoothProfile.STATE_CONNECTING;
            Log.d("MeshService", "device.getBondState==" + bluetoothDevice.getBondState());
            return true;
        }
    }

    /**
     * Only asks the stack to disconnect: the GATT stays open and stays in gattMap.
     */
    public final void disconnect(String address) {
        BluetoothGatt mBluetoothGatt = (BluetoothGatt) gattMap.get(address);
        Log.d("MeshService", "@@@ disconnect " + address + " mBTGattMap:" + gattMap.size() + " mBluetoothGatt:" + mBluetoothGatt);
        if (bluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w("MeshService", "BluetoothAdapter not initialized");
        } else {
            mBluetoothGatt.disconnect();
        }
    }

    public final BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    /**
     * Returns true when any selected, not yet connected device was found, even if every connect
     * call returned false.
     */
    public final boolean connectSearchDevices() {
        boolean hasConnected = false;
        Iterator it = scanDeviceList.iterator();
        while (it.hasNext()) {
            DeviceItem listTemp = (DeviceItem) it.next();
            if (listTemp.selected && !listTemp.connected) {
                hasConnected = true;
                String addr = listTemp.address;
                Log.d("MeshService", "connect search device addr: " + listTemp.address);
                Log.d("MeshService", "connect result: " + connect(addr));
            }
        }
        return hasConnected;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("MeshService", " @@@ MeshService onBind ");
        return binder;
    }

    /**
     * Opens the "name" and "preConnect" preferences that the static helpers use, then posts
     * initTask to run on the handler after 10 ms.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MeshService", "=== MeshService onCreate()");
        mPrefer = getSharedPreferences("name", MODE_PRIVATE);
        mEditor = mPrefer.edit();
        mPreferBk = getSharedPreferences("preConnect", MODE_PRIVATE);
        mEditorBk = mPreferBk.edit();
        Log.d("MeshService", "== mPrefer: " + mPrefer + " mEditor: " + mEditor + "mPreferBk: " + mPreferBk + " mEditorBk: " + mEditorBk);
        Log.d("MeshService", "==## control_led.length: " + ledControlPacket.length);
        handler.postDelayed(initTask, 10);
    }

    /**
     * The collections are static and outlive this instance, so they are cleared here to keep stale
     * devices from reaching the next service created in the same process.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MeshService", "=== MeshService onDestroy()");
        gattMap.clear();
        writeCharaMap.clear();
        writeFlagMap.clear();
        deviceList.clear();
        deviceQueue.clear();
        addrSet.clear();
        scanDeviceList.clear();
        searchAddrSet.clear();
    }

    /**
     * Closes every GATT when the last client unbinds; the entries themselves stay in gattMap until
     * onDestroy.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        closeAllGatt();
        return super.onUnbind(intent);
    }
}
