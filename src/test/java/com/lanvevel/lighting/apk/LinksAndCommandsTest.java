/*
 * Links lamps A and B through AppHost, then drives several actions: disconnects with chosen GATT
 * status codes, the activity's pause and stop, and the string commands FMainActivity takes through
 * showMessage and onEvent. Results are read from both lists' row counts, broadcasts since the last
 * clear, MeshService's static maps and flags, the saved preConnect marks and the GATT writes.
 */
package com.lanvevel.lighting.apk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.widget.ListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 to 15: lamps going away, leaving the app, and the commands FMainActivity takes. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndCommandsTest {
    private static final String A = "00:95:69:00:00:01";
    private static final String B = "00:95:69:00:00:02";
    private FMainActivity main;
    private BluetoothDevice lampA;
    private BluetoothDevice lampB;

    @Before
    public void start() {
        AppHost.boot(true, true, true);
        main = AppHost.startOnLampsPage();
        lampA = AppHost.lamp(A, "Lamp A");
        lampB = AppHost.lamp(B, "Lamp B");
    }

    private static int rows(FMainActivity main, int list) {
        return AppHost.list(main, list).getAdapter().getCount();
    }

    private void drop(BluetoothDevice lamp, int status) {
        // Clears earlier broadcasts so broadcast() sees only those the drop causes. The idle
        // afterwards lets the disconnect handling run.
        shadowOf(AppHost.app()).clearBroadcastIntents();
        shadowOf(lamp).simulateGattConnectionChange(status, BluetoothProfile.STATE_DISCONNECTED);
        AppHost.idle(10);
    }

    @Test
    public void normalDropRemovesTheLampFromBothListsAndAsksForARescan() {
        AppHost.connect(main, lampA);
        AppHost.connect(main, lampB);
        // A normal drop of A leaves B as the only row on both pages and broadcasts a rescan.
        drop(lampA, BluetoothGatt.GATT_SUCCESS);

        assertEquals(1, rows(main, R.id.lv_home));
        assertEquals(1, rows(main, R.id.listView));
        assertTrue(AppHost.broadcast("com.example.bluetooth.le.EXTRAS_RESCAN"));
        assertFalse(MeshService.abnormalMap.containsKey(A));
    }

    @Test
    public void dropWithStatus133MarksTheLampForReconnection() {
        AppHost.connect(main, lampA);
        // Status 133 also removes the lamp, but marks it in abnormalMap.
        drop(lampA, 133);
        assertEquals(0, rows(main, R.id.lv_home));
        assertTrue(AppHost.broadcast("com.example.bluetooth.le.EXTRAS_RESCAN"));
        assertEquals(Boolean.TRUE, MeshService.abnormalMap.get(A));

        AppHost.idle(500);
        // After 500 ms, the marked lamp's next advertisement opens a second GATT client even
        // though the lamp has no preConnect mark.
        AppHost.advertise(lampA, AppHost.LAMP_RECORD);
        assertEquals(2, shadowOf(lampA).getBluetoothGatts().size());
    }

    @Test
    public void lastLampGoneResetsAllAndEmptiesTheWriteQueue() {
        AppHost.connect(main, lampA);
        // The PWM command is queued but not yet sent, because no idle time passes before the drop.
        main.onEvent("PWM", "50", "");
        assertEquals(1, MeshService.sendBuffer.size());
        // Dropping the last lamp empties the queue and resets ledStateLoaded.
        drop(lampA, BluetoothGatt.GATT_SUCCESS);

        assertEquals(0, MeshService.sendBuffer.size());
        assertFalse(MeshService.ledStateLoaded);
        assertTrue(AppHost.broadcast("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"));
    }

    @Test
    public void leavingStopsTheScanSavesAndDisconnectsTheLampsAndClearsTheScanList() {
        AppHost.connect(main, lampA);
        AppHost.connect(main, lampB);
        // Pause then stop, as when the user leaves the app.
        AppHost.mainController.pause().stop();
        AppHost.idle(10);

        assertFalse(main.scanning);
        assertTrue(shadowOf(AppHost.adapter()).getLeScanCallbacks().isEmpty());
        // Both linked lamps are saved as preConnect marks while they are dropped.
        assertTrue(AppHost.prefs("preConnect").getBoolean(A, false));
        assertTrue(AppHost.prefs("preConnect").getBoolean(B, false));
        assertEquals(0, MeshService.deviceList.size());
        assertEquals(0, MeshService.scanDeviceList.size());
    }

    @Test
    public void commandsFromTheFragments() {
        AppHost.advertise(lampA, AppHost.LAMP_RECORD);
        ((DeviceItem) MeshService.scanDeviceList.get(0)).selected = true;
        main.showMessage("AddAll", "");
        AppHost.idle(100);
        assertEquals(1, shadowOf(lampA).getBluetoothGatts().size());

        // connectTarget takes an address that was never scanned. Once B's link is up it is the
        // control page's only row, since A's link was never brought up.
        main.showMessage("connectTarget", B);
        AppHost.linkUp(lampB);
        assertEquals(1, rows(main, R.id.lv_home));
        // disconTarget removes B's row and its gattMap entry.
        main.showMessage("disconTarget", B);
        AppHost.idle(10);
        assertEquals(0, rows(main, R.id.lv_home));
        assertFalse(MeshService.gattMap.containsKey(B));

        main.showMessage("maxLinks", "");
        assertEquals("Max links is: 5", ShadowToast.getTextOfLatestToast());
        main.showMessage("stopScan", "");
        assertFalse(main.scanning);
        // reScan restarts scanning within 500 ms of idle.
        main.showMessage("reScan", "");
        AppHost.idle(500);
        assertTrue(main.scanning);
        // After "none" the pager shows page 0.
        main.showMessage("none", "");
        assertEquals(0, main.pager.getCurrentItem());
    }

    @Test
    public void eventsFromTheControlPage() {
        BluetoothGatt gattA = AppHost.connect(main, lampA);
        BluetoothGatt gattB = AppHost.connect(main, lampB);

        // PWM with an empty address goes to every linked lamp, and the 300 ms idle lets both
        // writes out.
        main.onEvent("PWM", "75", "");
        AppHost.idle(300);
        assertArrayEquals(AppHost.controlPacket(1, 75), shadowOf(gattA).getLatestWrittenBytes());
        assertArrayEquals(AppHost.controlPacket(1, 75), shadowOf(gattB).getLatestWrittenBytes());
        // ONOFF with B's address writes the off packet to B, and that packet carries level 0.
        main.onEvent("ONOFF", "OFF", B);
        AppHost.idle(200);
        assertArrayEquals(AppHost.controlPacket(0, 0), shadowOf(gattB).getLatestWrittenBytes());

        // search turns the pager to page 1.
        main.onEvent("search", "", "");
        assertEquals(1, main.pager.getCurrentItem());
        shadowOf(AppHost.app()).clearBroadcastIntents();
        // broadcast sends its argument as a broadcast action.
        main.onEvent("broadcast", "com.example.bluetooth.le.REMOTE_LED_STATE_UPDATE_SCAN", "");
        assertTrue(AppHost.broadcast("com.example.bluetooth.le.REMOTE_LED_STATE_UPDATE_SCAN"));

        // disconAll drops every lamp, emptying deviceList and the control page.
        main.onEvent("Connection", "disconAll", "");
        AppHost.idle(10);
        assertEquals(0, MeshService.deviceList.size());
        ListView control = AppHost.list(main, R.id.lv_home);
        assertEquals(0, control.getAdapter().getCount());
    }
}
