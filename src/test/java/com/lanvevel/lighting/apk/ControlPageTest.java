/*
 * Drives the control page through one lamp linked by AppHost. Each test taps views in the lamp's
 * row and lets the main looper run. It then compares the bytes last written to the lamp's GATT
 * link with AppHost.controlPacket or the state request, and reads the switch and dot drawables
 * back. Rows are redrawn through the list adapter after every action, so the checks see the
 * adapter's current state. Notify frames stand in for the lamp's replies.
 */
package com.lanvevel.lighting.apk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Jobs 9 to 12: the control page, power, level and the lamp's state reports. */
@RunWith(RobolectricTestRunner.class)
public class ControlPageTest {
    /**
     * The write a newly linked lamp receives. Its last byte is the checksum by controlPacket's
     * rule: 00+07+4B+3E+30+3B = 0xFB, and 0xFB XOR 0xA5 = 0x5E.
     */
    private static final byte[] STATE_REQUEST = {0x00, 0x07, 0x4B, 0x3E, 0x30, 0x3B, 0x5E};
    /**
     * Ids of the five level dots in order, so index i is dot i+1.
     */
    private static final int[] DOTS = {R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5};
    private FMainActivity main;
    private BluetoothGatt gatt;
    private ListView control;

    @Before
    public void connectOneLamp() {
        AppHost.boot(true, true, true);
        main = AppHost.startOnLampsPage();
        gatt = AppHost.connect(main, AppHost.lamp("00:95:69:00:00:01", "Lamp A"));
        control = AppHost.list(main, R.id.lv_home);
        // Cleared after setup so the Analytics assertions see only the logs the test itself
        // causes.
        ShadowLog.clear();
    }

    private View row() {
        return AppHost.row(control, 0);
    }

    private void tap(int id) {
        // Each tap uses a freshly drawn row, then idles 200 ms so a queued write reaches the lamp
        // before written() reads it.
        row().findViewById(id).performClick();
        AppHost.idle(200);
    }

    private byte[] written() {
        // Only the most recent write is returned, so earlier writes caused by the same tap are not
        // checked.
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    private static int drawn(ImageView view) {
        // The resource id the image's drawable was created from, which is how the switch's on and
        // off pictures are told apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Which of the five level dots is green, 1 to 5, or 0 for none. */
    private int greenDot(View row) {
        int green = 0;
        for (int i = 0; i < DOTS.length; i++) {
            if (shadowOf(row.findViewById(DOTS[i]).getBackground()).getCreatedFromResId() == R.drawable.green_point) {
                // Fails the test if a second dot is green, so a non-zero result also proves
                // exactly one dot is lit.
                assertEquals(0, green);
                green = i + 1;
            }
        }
        return green;
    }

    @Test
    public void controlPageShowsTheConnectedLampWithSwitchLevelDotsAndSeekBar() {
        View row = row();
        assertEquals("Lamp A", AppHost.text(row, R.id.led_title));
        // A freshly linked lamp starts switched off, on dot 1, with the seek bar at 0.
        assertEquals(R.drawable.led_switch_off, drawn((ImageView) row.findViewById(R.id.led_switch)));
        assertEquals(1, greenDot(row));
        assertEquals(0, ((SeekBar) row.findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    public void switchPowersTheLampOnAndOffWithAnalytics() {
        tap(R.id.led_switch);
        // Switching on from dot 1 sends level 10. Its checksum is 00+09+4B+3E+32+3B+01+0A = 266,
        // and 266 XOR 0xA5, masked to a byte, is 0xAF.
        assertArrayEquals(AppHost.controlPacket(1, 10), written());
        assertEquals(R.drawable.led_switch_on, drawn((ImageView) row().findViewById(R.id.led_switch)));
        tap(R.id.led_switch);
        assertArrayEquals(AppHost.controlPacket(0, 10), written());
        assertEquals(R.drawable.led_switch_off, drawn((ImageView) row().findViewById(R.id.led_switch)));

        // The switch's analytics events are read back from the log under the Analytics tag.
        String events = ShadowLog.getLogsForTag("Analytics").toString();
        assertTrue(events, events.contains("power_on ") && events.contains("power_off "));
    }

    @Test
    public void dotsLabelsAndSeekBarSetTheLevelAndOnlyALampThatIsOnGetsIt() {
        tap(R.id.iv3);
        assertEquals(3, greenDot(row()));
        // With the lamp off, picking dot 3 turns the dot green but writes nothing, so the last
        // write is still the state request from linking.
        assertArrayEquals(STATE_REQUEST, written());

        tap(R.id.led_switch);
        // Switching on then sends 50, the level of dot 3. Likewise dot 1 gave 10, label 4 gives
        // 75, dot 5 gives 100 and label 2 gives 25.
        assertArrayEquals(AppHost.controlPacket(1, 50), written());
        tap(R.id.tv4);
        assertArrayEquals(AppHost.controlPacket(1, 75), written());
        assertEquals(4, greenDot(row()));
        tap(R.id.iv5);
        assertArrayEquals(AppHost.controlPacket(1, 100), written());
        tap(R.id.tv2);
        assertArrayEquals(AppHost.controlPacket(1, 25), written());

        SeekBar seekBar = (SeekBar) row().findViewById(R.id.seekbar);
        // A bar that was never laid out has zero size, so it is given bounds for the touch
        // coordinates to land on.
        seekBar.layout(0, 0, 40, 200);
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 90, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, 90, 0));
        AppHost.idle(200);
        // The touch at 20,90 in the 40 by 200 bar gives level 50, which is both written and shown
        // as the bar's progress.
        assertArrayEquals(AppHost.controlPacket(1, 50), written());
        assertEquals(50, ((SeekBar) row().findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    public void stateReportTurnsTheSwitchAndLevelDotOnBothPages() {
        // The report ends in 01 4B. 4B is 75, the level label 4 writes, and the test expects the
        // switch on and dot 4 green.
        AppHost.notifyFrom(gatt, 0x00, 0x08, 0x4B, 0x3F, 0x31, 0x3B, 0x01, 0x4B);
        View row = row();
        assertEquals(R.drawable.led_switch_on, drawn((ImageView) row.findViewById(R.id.led_switch)));
        assertEquals(4, greenDot(row));
        ListView lamps = AppHost.list(main, R.id.listView);
        // The same report reaches the lamps page, whose row shows the level as the padded text "
        // 80 %".
        assertEquals("  80 %", AppHost.text(AppHost.row(lamps, 0), R.id.led_pwm));
    }

    @Test
    public void retransmitRequestSendsTheLastPacketAgain() {
        // Lamp A is switched on first, so its last write is the level-10 packet. Linking lamp B
        // then makes the state request the last packet sent anywhere.
        tap(R.id.led_switch);
        BluetoothGatt second = AppHost.connect(main, AppHost.lamp("00:95:69:00:00:02", "Lamp B"));
        assertArrayEquals(STATE_REQUEST, shadowOf(second).getLatestWrittenBytes());
        assertArrayEquals(AppHost.controlPacket(1, 10), written());

        // A's frame has 3F where a report has 31 and asks for a resend. After 200 ms A gets the
        // state request, which went last to B, not A's own packet.
        AppHost.notifyFrom(gatt, 0x00, 0x07, 0x4B, 0x3F, 0x3F, 0x3B, 0x00);
        AppHost.idle(200);
        assertArrayEquals(STATE_REQUEST, written());
    }

    @Test
    public void shortForeignAndAckFramesChangeNothing() {
        // Broadcasts are cleared so the check below sees only what the three frames cause.
        shadowOf(AppHost.app()).clearBroadcastIntents();
        // Three frames, each one change away from a report: one is six bytes long, one has 4C in
        // place of 4B, and one has 33 in place of 31. None of them broadcasts a lamp state.
        AppHost.notifyFrom(gatt, 0x00, 0x06, 0x4B, 0x3F, 0x31, 0x01);
        AppHost.notifyFrom(gatt, 0x00, 0x08, 0x4C, 0x3F, 0x31, 0x3B, 0x01, 0x4B);
        AppHost.notifyFrom(gatt, 0x00, 0x08, 0x4B, 0x3F, 0x33, 0x3B, 0x01, 0x4B);
        assertFalse(AppHost.broadcast("com.example.bluetooth.le.EXTRAS_LED_STATE"));
        // A state broadcast carrying one data byte is sent straight to the activity, and it too
        // leaves the switch off and dot 1 green.
        main.sendBroadcast(new Intent("com.example.bluetooth.le.EXTRAS_LED_STATE")
                .putExtra("com.example.bluetooth.le.REMOTE_ADDR", "00:95:69:00:00:01")
                .putExtra("com.example.bluetooth.le.EXTRA_DATA", new byte[] {1}));
        AppHost.idle(10);
        assertEquals(R.drawable.led_switch_off, drawn((ImageView) row().findViewById(R.id.led_switch)));
        assertEquals(1, greenDot(row()));
    }
}
