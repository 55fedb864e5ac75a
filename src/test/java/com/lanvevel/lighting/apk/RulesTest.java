/*
 * Checks the MeshService helpers that build control packets, recognize lamp advertisements and
 * track lamp state, and how both lamp lists turn levels into values and text. MeshService keeps
 * its packets and deviceList in static fields. For that reason, the test that seeds deviceList
 * directly calls AppHost.resetStatics first, and the screen tests boot through AppHost.
 */
package com.lanvevel.lighting.apk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the lamp jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Shared advertisement record that the marker check accepts. Tests clone it before changing a
     * byte, so other tests still see the unchanged bytes.
     */
    private static final byte[] MARKED = AppHost.LAMP_RECORD;

    /**
     * Only address and on/off are set; every other DeviceItem field keeps its default.
     */
    private static DeviceItem item(String address, boolean on) {
        DeviceItem item = new DeviceItem();
        item.address = address;
        item.ledOn = on;
        return item;
    }

    @Test
    public void controlPacketCarriesOnOffLevelAndTheChecksumOfItsFirstEightBytes() {
        // The packet is not returned but stored in the static ledControlPacket. lastPacket must
        // hold equal bytes in a separate array, so changing one leaves the other intact.
        MeshService.makeLedControlPacket(1, 100);
        // 0+9+75+62+50+59+1+100 = 356 = 0x164; 0x64 ^ 0xA5 = 0xC1
        assertArrayEquals(new byte[] {0x00, 0x09, 0x4B, 0x3E, 0x32, 0x3B, 0x01, 0x64, (byte) 0xC1}, MeshService.ledControlPacket);
        assertArrayEquals(MeshService.ledControlPacket, MeshService.lastPacket);
        assertNotSame(MeshService.ledControlPacket, MeshService.lastPacket);
    }

    @Test
    public void hasEndMarkerTakesTheThreeAddressPrefixesWithFfFfC0Ff03Only() {
        // Only these three address prefixes pass. A prefix differing in its last byte, or the
        // first prefix's bytes reversed, is refused.
        assertTrue(MeshService.hasEndMarker(MARKED, "00:95:69:12:34:56"));
        assertTrue(MeshService.hasEndMarker(MARKED, "F0:AC:D7:12:34:56"));
        assertTrue(MeshService.hasEndMarker(MARKED, "EC:C5:7F:12:34:56"));
        assertFalse(MeshService.hasEndMarker(MARKED, "00:95:6A:12:34:56"));
        assertFalse(MeshService.hasEndMarker(MARKED, "69:95:00:12:34:56"));

        // Setting byte 9 to 4, or byte 7 to 0xC1, each makes an otherwise matching record fail, so
        // both positions take part in the check.
        byte[] notThree = MARKED.clone();
        notThree[9] = 4;
        assertFalse(MeshService.hasEndMarker(notThree, "00:95:69:12:34:56"));
        byte[] unmarked = MARKED.clone();
        unmarked[7] = (byte) 0xC1;
        assertFalse(MeshService.hasEndMarker(unmarked, "00:95:69:12:34:56"));
    }

    @Test
    public void updateLedStateAnswersWhetherEveryLampIsOff() {
        AppHost.resetStatics();
        MeshService.deviceList.add(item("00:95:69:00:00:01", true));
        MeshService.deviceList.add(item("00:95:69:00:00:02", false));
        // The result is true only when no lamp is on after the update. Switching 02 on leaves both
        // on, and switching 01 off leaves 02 on. State byte 2 for 02 then leaves nothing on, and
        // pwm still takes the new level 25.
        assertFalse(MeshService.updateLedState("00:95:69:00:00:02", (byte) 1, 50));
        assertFalse(MeshService.updateLedState("00:95:69:00:00:01", (byte) 0, 10));
        assertTrue(MeshService.updateLedState("00:95:69:00:00:02", (byte) 2, 25));
        assertEquals(25, ((DeviceItem) MeshService.deviceList.get(1)).pwm);
    }

    @Test
    public void seekBarReleaseSnapsToTheNearestLevelStep() {
        AppHost.boot(true, true, true);
        FMainActivity main = AppHost.startOnLampsPage();
        AppHost.connect(main, AppHost.lamp("00:95:69:00:00:01", "Lamp A"));
        ListView control = AppHost.list(main, R.id.lv_home);
        SeekBar seekBar = (SeekBar) AppHost.row(control, 0).findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Each pair is release progress and expected level. The steps are 10, 25, 50, 75 and 100,
        // with boundaries at 13, 38, 63 and 88; for example, 37 gives 25 and 38 gives 50.
        int[][] releases = {{0, 10}, {12, 10}, {13, 25}, {37, 25}, {38, 50}, {62, 50}, {63, 75}, {87, 75}, {88, 100}, {100, 100}};
        for (int[] release : releases) {
            seekBar.setProgress(release[0]);
            // setProgress does not fire onStopTrackingTouch, so the listener is called directly to
            // run the snap on release.
            listener.onStopTrackingTouch(seekBar);
            assertEquals("released at " + release[0], release[1], ((DeviceItem) MeshService.deviceList.get(0)).pwm);
        }
    }

    @Test
    public void lampsRowShowsThePercentForItsState() {
        AppHost.boot(true, true, true);
        FMainActivity main = AppHost.startOnLampsPage();
        ListView lamps = AppHost.list(main, R.id.listView);
        DeviceListAdapter adapter = (DeviceListAdapter) lamps.getAdapter();
        DeviceItem lamp = item("00:95:69:00:00:01", true);
        lamp.name = "Lamp A";
        List<DeviceItem> items = new ArrayList<DeviceItem>();
        items.add(lamp);
        // Each assertion fetches the row again through AppHost.row, so the changed item fields are
        // bound before the text is read.
        adapter.setItems(items);

        // A lamp that is neither selected nor connected shows 100 %, and selection alone does not
        // change that.
        assertEquals("100 %", AppHost.text(AppHost.row(lamps, 0), R.id.led_pwm));
        lamp.selected = true;
        assertEquals("100 %", AppHost.text(AppHost.row(lamps, 0), R.id.led_pwm));
        lamp.connected = true;
        lamp.pwm = 50;
        TextView percent = (TextView) AppHost.row(lamps, 0).findViewById(R.id.led_pwm);
        // Connected at pwm 50, the row shows 60 % rather than 50, in white text. Levels 100 and 33
        // show as they are, and switching the lamp off shows 0 % whatever pwm holds. The leading
        // spaces differ with the value.
        assertEquals("  60 %", percent.getText().toString());
        assertEquals(main.getResources().getColor(R.color.white), percent.getCurrentTextColor());
        lamp.pwm = 100;
        assertEquals("100 %", AppHost.text(AppHost.row(lamps, 0), R.id.led_pwm));
        lamp.pwm = 33;
        assertEquals("  33 %", AppHost.text(AppHost.row(lamps, 0), R.id.led_pwm));
        lamp.ledOn = false;
        assertEquals("    0 %", AppHost.text(AppHost.row(lamps, 0), R.id.led_pwm));
    }
}
