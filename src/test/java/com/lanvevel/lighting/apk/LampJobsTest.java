/*
 * Drives the lamps page through scan results, saved preferences and row taps. AppHost.advertise
 * feeds the running LE scan. The shared preferences named name and preConnect hold saved names and
 * lamps to reconnect. Taps and the rename dialog act on rows. The checks read the list's drawn
 * rows, MeshService's static lists and maps, toasts, and whether a GATT client was ever created
 * for an address.
 */
package com.lanvevel.lighting.apk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 to 8: scanning, reconnecting, connecting, dropping and renaming lamps. */
@RunWith(RobolectricTestRunner.class)
public class LampJobsTest {
    /**
     * Addresses of two listed lamps. The tests' other listed lamps share their first three octets.
     */
    private static final String A = "00:95:69:00:00:01";
    private static final String B = "00:95:69:00:00:02";
    private FMainActivity main;
    private ListView lamps;

    @Before
    public void start() {
        AppHost.boot(true, true, true);
        main = AppHost.startOnLampsPage();
        lamps = AppHost.list(main, R.id.listView);
    }

    private String name(int position) {
        return AppHost.text(AppHost.row(lamps, position), R.id.led_name);
    }

    private static boolean linkAsked(String address) {
        // True once any GATT client was created for the address, even if its link never came up.
        return !shadowOf(AppHost.adapter().getRemoteDevice(address)).getBluetoothGatts().isEmpty();
    }

    @Test
    public void scanListsAcceptedLampsOnceEachSortedUnderTheirSavedNames() {
        // A saved name for A, stored before its first advertisement.
        AppHost.prefs("name").edit().putString(A, "Kitchen").commit();
        BluetoothDevice lampB = AppHost.lamp(B, "Lamp B");
        // A device at 11:22:33:00:00:03 with the same record is left out of the list.
        AppHost.advertise(AppHost.lamp("11:22:33:00:00:03", "Other"), AppHost.LAMP_RECORD);
        AppHost.advertise(lampB, AppHost.LAMP_RECORD);
        AppHost.advertise(AppHost.lamp(A, "Lamp A"), AppHost.LAMP_RECORD);
        // B advertises twice but gets only one row.
        AppHost.advertise(lampB, AppHost.LAMP_RECORD);
        // Taken before stopScan so the late result below can still be delivered to the callback
        // the scan registered.
        BluetoothAdapter.LeScanCallback scan = shadowOf(AppHost.adapter()).getSingleLeScanCallback();
        main.showMessage("stopScan", "");
        // A result arriving after stopScan must not add a row.
        scan.onLeScan(AppHost.lamp("00:95:69:00:00:00", "Late"), -50, AppHost.LAMP_RECORD);
        AppHost.idle(10);

        // Two rows: Kitchen (A, under its saved name) first and Lamp B second, even though B
        // advertised before A.
        assertEquals(2, lamps.getAdapter().getCount());
        assertEquals("Kitchen", name(0));
        assertEquals("Lamp B", name(1));
    }

    @Test
    public void lampWithPreConnectInfoIsReconnectedAfterTheNextDelayAndTheDelaysStartOverAfterFive() {
        for (int i = 1; i <= 6; i++) {
            // Marks six lamps, 00:95:69:00:00:01 to 06, for reconnection.
            AppHost.prefs("preConnect").edit().putBoolean("00:95:69:00:00:0" + i, true).commit();
        }
        AppHost.advertise(AppHost.lamp(A, "Lamp 1"), AppHost.LAMP_RECORD);
        // The first marked lamp is asked for a link at once.
        assertTrue(linkAsked(A));
        for (int i = 2; i <= 5; i++) {
            AppHost.advertise(AppHost.lamp("00:95:69:00:00:0" + i, "Lamp " + i), AppHost.LAMP_RECORD);
        }
        // Lamps 2 to 5 are each linked after a delay, so the fifth has no link yet. Idling 1200 ms
        // covers its wait.
        assertFalse(linkAsked("00:95:69:00:00:05"));
        AppHost.idle(1200);
        assertTrue(linkAsked("00:95:69:00:00:05"));

        // The sixth is asked at once, as the first was, because the delays start over after five.
        AppHost.advertise(AppHost.lamp("00:95:69:00:00:06", "Lamp 6"), AppHost.LAMP_RECORD);
        assertTrue(linkAsked("00:95:69:00:00:06"));
    }

    @Test
    public void fiveLinksRefuseASixthWithMaxLinks() {
        for (int i = 1; i <= 5; i++) {
            // Five lamps linked through the lamps page.
            AppHost.connect(main, AppHost.lamp("00:95:69:00:00:0" + i, "Lamp " + i));
        }
        AppHost.prefs("preConnect").edit().putBoolean("00:95:69:00:00:06", true).commit();
        AppHost.advertise(AppHost.lamp("00:95:69:00:00:06", "Lamp 6"), AppHost.LAMP_RECORD);
        // A marked sixth lamp is refused with one toast instead of getting a link.
        assertEquals("Max links is: 5", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        // Row 5 is the sixth lamp. Tapping it shows a second toast and still creates no GATT
        // client.
        AppHost.tapRow(lamps, 5);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(linkAsked("00:95:69:00:00:06"));
    }

    @Test
    public void tappedLampConnectsJoinsTheControlPageAndIsAskedForItsState() {
        // Linking adds the lamp to the control page, turns its lamps-page icon to ble_on, and ends
        // with the state request write.
        BluetoothGatt gatt = AppHost.connect(main, AppHost.lamp(A, "Lamp A"));

        ListView control = AppHost.list(main, R.id.lv_home);
        assertEquals(1, control.getAdapter().getCount());
        assertEquals("Lamp A", AppHost.text(AppHost.row(control, 0), R.id.led_title));
        ImageView state = (ImageView) AppHost.row(lamps, 0).findViewById(R.id.ble_state);
        assertEquals(R.drawable.ble_on, shadowOf(state.getDrawable()).getCreatedFromResId());
        assertArrayEquals(new byte[] {0x00, 0x07, 0x4B, 0x3E, 0x30, 0x3B, 0x5E}, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void tappingAConnectedLampDropsItAndForgetsItsPreConnectInfo() {
        AppHost.connect(main, AppHost.lamp(A, "Lamp A"));
        // The mark is set after linking, so the tap below must be what removes it.
        AppHost.prefs("preConnect").edit().putBoolean(A, true).commit();

        // Tapping the linked lamp's row removes the row, empties deviceList and clears the
        // preConnect mark.
        AppHost.tapRow(lamps, 0);
        assertEquals(0, lamps.getAdapter().getCount());
        assertEquals(0, MeshService.deviceList.size());
        assertFalse(AppHost.prefs("preConnect").getBoolean(A, false));
    }

    @Test
    public void chosenLampStillConnectingIsLeftAlone() {
        AppHost.advertise(AppHost.lamp(A, "Lamp A"), AppHost.LAMP_RECORD);
        // The first tap asks for a link, which stays pending because linkUp is never called.
        AppHost.tapRow(lamps, 0);
        assertTrue(linkAsked(A));

        // Tapping again while the lamp is connecting keeps both the row and the pending gattMap
        // entry.
        AppHost.tapRow(lamps, 0);
        assertEquals(1, lamps.getAdapter().getCount());
        assertTrue(MeshService.gattMap.containsKey(A));
    }

    private AlertDialog openRename() {
        // Opens the rename dialog from the row's ll_rename view and checks its title, so the
        // dialog returned is the one just shown.
        AppHost.row(lamps, 0).findViewById(R.id.ll_rename).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please input new light name", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void okRenamesTheRowKeepsFiftyCharactersAndTheNextScanUsesTheName() {
        AppHost.advertise(AppHost.lamp(A, "Lamp A"), AppHost.LAMP_RECORD);
        AlertDialog dialog = openRename();
        // 54 characters long. The first 50 end after "side, ", including its space.
        String typed = "Living room lamp by the window on the north side, left";
        ((EditText) shadowOf(dialog).getView()).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(10);
        assertEquals(typed.substring(0, 50), name(0));

        // Leaving the lamps page and returning empties its list, so the renamed lamp reappears
        // only when it advertises again.
        main.controlIcon.performClick();
        main.lampsIcon.performClick();
        AppHost.idle(600);
        assertEquals(0, lamps.getAdapter().getCount());
        AppHost.advertise(AppHost.lamp(A, "Lamp A"), AppHost.LAMP_RECORD);
        assertEquals(typed.substring(0, 50), name(0));
    }

    @Test
    public void cancelLeavesTheNameAsItWas() {
        AppHost.advertise(AppHost.lamp(A, "Lamp A"), AppHost.LAMP_RECORD);
        AlertDialog dialog = openRename();
        ((EditText) shadowOf(dialog).getView()).setText("Hall");
        // Cancel keeps the row's name, although text was typed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(10);
        assertEquals("Lamp A", name(0));
        // The stored name stays the advertised "Lamp A".
        assertEquals("Lamp A", AppHost.prefs("name").getString(A, ""));
    }
}
