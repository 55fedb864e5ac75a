/*
 * Checks FAboutActivity's guide. The page loads from the app's assets, and the title leads to
 * FMainActivity only once the page was scrolled to its end. The read flag it then stores is keyed
 * by the phone's Bluetooth address that AppHost.boot sets, so a later launch skips the guide only
 * for that address. Links open inside the web view, and the back key steps back through them.
 */
package com.lanvevel.lighting.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the guide at launch. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private FAboutActivity guide;

    @Before
    public void launch() {
        // Boot puts the phone address into secure settings first, so the read flag has an address
        // to be keyed by.
        AppHost.boot(true, true, true);
        guide = Robolectric.buildActivity(FAboutActivity.class).setup().get();
    }

    @Test
    public void titleLeadsOnOnlyAfterTheGuideWasScrolledToItsEnd() {
        assertEquals("file:///android_asset/guide.html", shadowOf(guide.webView).getLastLoadedUrl());
        // Before any scrolling, a title tap starts nothing and keeps the guide open.
        guide.titleView.performClick();
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertFalse(guide.isFinishing());

        // Scrolling to y 5000 counts as reaching the end here, and the title takes the selected
        // background.
        guide.webView.scrollTo(0, 5000);
        assertEquals(R.drawable.txt_select_bg, shadowOf(guide.titleView.getBackground()).getCreatedFromResId());
        guide.titleView.performClick();

        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(FMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // The flag is stored under the phone's Bluetooth address.
        assertTrue(guide.readBoolean(AppHost.PHONE_ADDRESS));
    }

    @Test
    public void laterLaunchWithTheFlagSetGoesStraightToTheMainScreen() {
        // Writes the flag as a finished guide would, then launches the guide again.
        guide.writeBoolean(AppHost.PHONE_ADDRESS, true);
        FAboutActivity again = Robolectric.buildActivity(FAboutActivity.class).setup().get();
        assertEquals(FMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void flagOfAnotherBluetoothAddressDoesNotSkipTheGuide() {
        // A flag stored under a different address leaves the guide showing.
        guide.writeBoolean("00:11:22:33:44:55", true);
        FAboutActivity again = Robolectric.buildActivity(FAboutActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void backStepsBackThroughTheGuidesLinksAndScrollingThereLeadsNowhere() {
        // Robolectric's web view keeps no history by itself: it is told each page that loads.
        shadowOf(guide.webView).pushEntryToHistory(shadowOf(guide.webView).getLastLoadedUrl());
        // The client loads the link in this web view, so it becomes the last loaded URL and a
        // second history entry.
        shadowOf(guide.webView).getWebViewClient().shouldOverrideUrlLoading(guide.webView, "file:///android_asset/guide.html#end");
        assertEquals("file:///android_asset/guide.html#end", shadowOf(guide.webView).getLastLoadedUrl());
        shadowOf(guide.webView).pushEntryToHistory(shadowOf(guide.webView).getLastLoadedUrl());
        guide.webView.scrollTo(0, 5000);
        // Scrolling on the linked page does not mark the guide as read.
        assertFalse(guide.alreadyRead);

        // Back is consumed and steps the web view back once, instead of finishing the activity.
        assertTrue(guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(guide.webView).getGoBackInvocations());
        assertFalse(guide.isFinishing());
    }
}
