/*
 * Drives FMainActivity under Robolectric through the AppHost helpers. Each test first calls
 * AppHost.boot with three flags; going by how the tests pair them, these set Bluetooth on,
 * location permission granted and location switched on. Each test then starts the screen and
 * advances the looper with AppHost.idle so that delayed work runs. Assertions read the activity's
 * own fields (pager, icons, scanning, meshService, bluetoothAdapter). They also read Robolectric
 * shadows for started intents, permission requests, dialogs, broadcasts and log lines.
 */
package com.lanvevel.lighting.apk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLog;

/** Jobs 2 and 3: the main screen and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Returns the resource id the ImageView's drawable was created from, which Robolectric records
     * on the drawable's shadow, so tab icons can be compared with R.drawable constants.
     */
    private static int iconOf(ImageView icon) {
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainScreenShowsTwoPagesBindsTheServiceAndScansTwoSecondsAfterStart() {
        MeshService service = AppHost.boot(true, true, true);
        FMainActivity main = Robolectric.buildActivity(FMainActivity.class).setup().get();
        // After 1900 ms the delayed scan start is still pending, so no LE scan callback is
        // registered yet. The next 200 ms crosses the two-second mark and exactly one scan
        // callback appears.
        AppHost.idle(1900);
        assertTrue(shadowOf(AppHost.adapter()).getLeScanCallbacks().isEmpty());
        AppHost.idle(200);

        // The instance boot returned must be the one the activity received by binding, not a
        // second service.
        assertEquals(service, main.meshService);
        assertEquals(2, main.pager.getAdapter().getCount());
        assertEquals(0, main.pager.getCurrentItem());
        assertEquals(R.drawable.control, iconOf(main.controlIcon));
        assertEquals(R.drawable.lamps_off, iconOf(main.lampsIcon));
        assertEquals(R.drawable.logofirst, iconOf((ImageView) main.findViewById(R.id.logo)));
        assertNotNull(main.findViewById(R.id.lv_home));
        assertNotNull(main.findViewById(R.id.listView));
        assertEquals(1, shadowOf(AppHost.adapter()).getLeScanCallbacks().size());
        assertTrue(main.scanning);
        // A normal start opens no other activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bluetoothOffAsksTheSystemToSwitchItOn() {
        AppHost.boot(false, true, true);
        FMainActivity main = AppHost.startMain();
        // With the first boot flag false the adapter is off, and the activity must ask the system
        // with request code 100.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE", request.intent.getAction());
        assertEquals(100, request.requestCode);
    }

    @Test
    public void missingLocationPermissionIsAskedForAndOnceGrantedLocationIsChecked() {
        AppHost.boot(true, false, false);
        FMainActivity main = AppHost.startMain();
        // Both location permissions go out in one request under code 2, and no dialog may appear
        // while it is pending.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                request.requestedPermissions);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Robolectric does not deliver the permission result itself, so the test grants on the
        // shadow and calls onRequestPermissionsResult directly. Because location is switched off
        // by the third flag, the "Note" dialog is expected next.
        shadowOf(main).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Note", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void bluetoothUnavailableClosesTheMainScreen() {
        AppHost.boot(true, true, true);
        // Marking Bluetooth unsupported after boot leaves the activity without an adapter, so it
        // finishes and keeps bluetoothAdapter null.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        FMainActivity main = AppHost.startMain();
        assertTrue(main.isFinishing());
        assertNull(main.bluetoothAdapter);
    }

    @Test
    public void restoredAfterTheProcessWasKilledShowsBothPagesAgain() {
        AppHost.boot(true, true, true);
        AppHost.startOnLampsPage();
        Bundle saved = new Bundle();
        // Pausing, stopping and saving the first controller's state, then building a fresh
        // activity from that bundle, reproduces recreation after the process died. The pager must
        // come back on page 1.
        AppHost.mainController.pause().stop().saveInstanceState(saved);
        FMainActivity main = Robolectric.buildActivity(FMainActivity.class).setup(saved).get();
        AppHost.idle(2100);
        assertEquals(1, main.pager.getCurrentItem());
        // The restored screen must still drive a connected lamp: tapping the row's iv3 and
        // led_switch views and idling 200 ms must end in a write equal to AppHost.controlPacket(1,
        // 50).
        BluetoothGatt gatt = AppHost.connect(main, AppHost.lamp("00:95:69:00:00:01", "Lamp A"));
        View row = AppHost.row(AppHost.list(main, R.id.lv_home), 0);
        row.findViewById(R.id.iv3).performClick();
        row.findViewById(R.id.led_switch).performClick();
        AppHost.idle(200);
        assertArrayEquals(AppHost.controlPacket(1, 50), shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void locationOffShowsTheNoteWhoseSettingsButtonOpensLocationSettings() {
        AppHost.boot(true, true, false);
        FMainActivity main = AppHost.startMain();
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Note", shadowOf(note).getTitle().toString());
        // The click handler runs only once the looper is idled, and the settings screen must be
        // started for result with code 3.
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(10);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.intent.getAction());
        assertEquals(3, settings.requestCode);
    }

    @Test
    public void tabIconsSwitchPagesAndFollowThemWithAnAnalyticsEvent() {
        AppHost.boot(true, true, true);
        FMainActivity main = AppHost.startMain();
        // Clearing the log makes the first Analytics entry after the tap the one for the lamps
        // tab.
        ShadowLog.clear();

        main.lampsIcon.performClick();
        AppHost.idle(10);
        assertEquals(1, main.pager.getCurrentItem());
        assertEquals(R.drawable.control_off, iconOf(main.controlIcon));
        assertEquals(R.drawable.lamps, iconOf(main.lampsIcon));
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.startsWith("lamps "));

        // Tapping the already selected lamps tab keeps page 1 but broadcasts the rescan action.
        // Scanning stops at once and must be running again within 500 ms.
        shadowOf(AppHost.app()).clearBroadcastIntents();
        main.lampsIcon.performClick();
        AppHost.idle(10);
        assertEquals(1, main.pager.getCurrentItem());
        boolean rescan = false;
        for (Intent sent : shadowOf(AppHost.app()).getBroadcastIntents()) {
            rescan |= "com.example.bluetooth.le.EXTRAS_RESCAN".equals(sent.getAction());
        }
        assertTrue(rescan);
        assertFalse(main.scanning);
        AppHost.idle(500);
        assertTrue(main.scanning);

        // Switching back to the control tab swaps both icons to their other drawables.
        main.controlIcon.performClick();
        AppHost.idle(10);
        assertEquals(0, main.pager.getCurrentItem());
        assertEquals(R.drawable.control, iconOf(main.controlIcon));
        assertEquals(R.drawable.lamps_off, iconOf(main.lampsIcon));
    }

    @Test
    public void lampsTabStaysClosedWithoutLocationPermission() {
        // With the second flag false, location permission is withheld, so the lamps tap must leave
        // the pager on the control page.
        AppHost.boot(true, false, true);
        FMainActivity main = AppHost.startMain();
        main.lampsIcon.performClick();
        AppHost.idle(10);
        assertEquals(0, main.pager.getCurrentItem());
    }
}
