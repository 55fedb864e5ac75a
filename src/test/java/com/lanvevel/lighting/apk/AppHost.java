package com.lanvevel.lighting.apk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Does what the Android system does around the app: the phone's Bluetooth address, radio,
 * location and permissions, the started MeshService that FMainActivity binds, and lamps that
 * answer over GATT. Robolectric's Bluetooth shadows are the radio and the lamps.
 */
final class AppHost {
    static final String PHONE_ADDRESS = "22:33:44:55:66:77";
    static final UUID SERVICE = UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ffa3-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    /** The scan record a lamp advertises: the end marker FF FF C0 FF 03 after some payload. */
    static final byte[] LAMP_RECORD = {2, 1, 6, 7, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xC0, (byte) 0xFF, 3, 0};

    static ActivityController<FMainActivity> mainController;

    private AppHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static BluetoothAdapter adapter() {
        return ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** The phone as the system leaves it before the launcher starts the app. */
    static MeshService boot(boolean bluetoothOn, boolean locationGranted, boolean locationOn) {
        resetStatics();
        Settings.Secure.putString(app().getContentResolver(), "bluetooth_address", PHONE_ADDRESS);
        shadowOf(adapter()).setEnabled(bluetoothOn);
        if (locationGranted) {
            shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        LocationManager location = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationOn);
        MeshService service = Robolectric.buildService(MeshService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MeshService.class), service.onBind(null));
        return service;
    }

    /** FMainActivity started as the guide starts it, after its service binding and splash delay. */
    static FMainActivity startMain() {
        mainController = Robolectric.buildActivity(FMainActivity.class).setup();
        idle(2100);
        return mainController.get();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The static state MeshService keeps for the process, as a new process has it. */
    static void resetStatics() {
        MeshService.scanDeviceList.clear();
        MeshService.searchAddrSet.clear();
        MeshService.deviceList.clear();
        MeshService.deviceQueue.clear();
        MeshService.addrSet.clear();
        MeshService.readySet.clear();
        MeshService.gattMap.clear();
        MeshService.writeCharaMap.clear();
        MeshService.writeFlagMap.clear();
        MeshService.abnormalMap.clear();
        MeshService.sendBuffer.clear();
        MeshService.disconnectingAll = false;
        MeshService.ledStateLoaded = false;
        MeshService.lastPacket = null;
    }

    /** A lamp in range advertising its end marker; named as its firmware names itself. */
    static BluetoothDevice lamp(String address, String name) {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** The lamp shows up in the running LE scan. */
    static void advertise(BluetoothDevice device, byte[] record) {
        shadowOf(adapter()).getSingleLeScanCallback().onLeScan(device, -50, record);
        idle(10);
    }

    /** The lamp's newest GATT client, given the lamp's service so discovery finds it. */
    static BluetoothGatt gattOf(BluetoothDevice device) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        if (gatt.getServices().isEmpty()) {
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GattUuids.CLIENT_CHARACTERISTIC_CONFIG),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadowOf(gatt).addDiscoverableService(service);
        }
        return gatt;
    }

    /** The link comes up; the lamp's services are discovered and its state request goes out. */
    static BluetoothGatt linkUp(BluetoothDevice device) {
        BluetoothGatt gatt = gattOf(device);
        shadowOf(gatt).notifyConnection(device.getAddress());
        idle(300);
        return gatt;
    }

    /** The main screen with the lamps page open, as a tap on the lamps icon opens it. */
    static FMainActivity startOnLampsPage() {
        FMainActivity main = startMain();
        main.lampsIcon.performClick();
        idle(600);
        return main;
    }

    static ListView list(FMainActivity main, int id) {
        return (ListView) main.findViewById(id);
    }

    /** Row position of list as the list draws it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        idle(10);
    }

    /** The lamp is listed, tapped on the lamps page, and its link comes up. */
    static BluetoothGatt connect(FMainActivity main, BluetoothDevice device) {
        advertise(device, LAMP_RECORD);
        int position = 0;
        while (!((DeviceItem) MeshService.scanDeviceList.get(position)).address.equals(device.getAddress())) {
            position++;
        }
        tapRow(list(main, R.id.listView), position);
        return linkUp(device);
    }

    static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Whether the app broadcast action since the last clearBroadcastIntents. */
    static boolean broadcast(String action) {
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** The control packet a lamp gets: on/off, level and the checksum by MeshService's rule. */
    static byte[] controlPacket(int on, int level) {
        byte[] packet = {0x00, 0x09, 0x4B, 0x3E, 0x32, 0x3B, (byte) on, (byte) level, 0};
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            sum += packet[i];
        }
        packet[8] = (byte) ((sum ^ 0xA5) & 0xFF);
        return packet;
    }

    /** The lamp sends a frame on its notify characteristic. */
    static void notifyFrom(BluetoothGatt gatt, int... frame) {
        byte[] value = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            value[i] = (byte) frame[i];
        }
        BluetoothGattCharacteristic notify = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
        notify.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        idle(10);
    }
}
