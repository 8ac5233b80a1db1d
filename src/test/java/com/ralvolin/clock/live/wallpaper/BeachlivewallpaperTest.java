/*
 * Checks the launcher activity under Robolectric. Each test starts a fresh Beachlivewallpaper in
 * open(), then clicks one of its buttons or presses back, and reads the intent the activity fired
 * through its shadow. The back tests also read the "rate" flag in the "wallpaperpreference" file.
 * The rating dialog sets that flag, and it decides whether a later launch asks again.
 */
package com.ralvolin.clock.live.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BeachlivewallpaperTest {
    /**
     * The rating page, expected from both the rate button and the rating dialog's positive button.
     */
    private static final String STORE_PAGE = "market://details?id=com.ralvolin.clock.live.wallpaper";

    private Beachlivewallpaper activity;

    @Before
    public void open() {
        activity = Robolectric.setupActivity(Beachlivewallpaper.class);
    }

    /**
     * Clicks the view with this id and returns the next intent the activity started, or null if
     * the click started none; each call takes one intent off the shadow's queue.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Right after setup, the banner field must be the very view under R.id.adView, and the
     * full-screen ad must not be loaded yet.
     */
    @Test
    public void opensUnderTheCustomTitleWithTheBanner() {
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_CUSTOM_TITLE));
        assertSame(activity.findViewById(R.id.adView), activity.mAdView);
        assertFalse(activity.interstitialAds.isLoaded());
    }

    /**
     * The picker intent must carry this package's wallpaper service as its component extra, so the
     * system opens on it directly.
     */
    @Test
    public void setWallpaperPreselectsThisWallpaper() {
        Intent intent = click(R.id.setwallpaper);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(activity.getPackageName(), wallpaper.class.getName()),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void settingsOpensThePreferences() {
        assertEquals(WallpaperPreference.class.getName(), click(R.id.setting).getComponent().getClassName());
    }

    @Test
    public void shareOpensAChooserForTheText() {
        Intent chooser = click(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Aquarium Clock Live Wallpaper", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("http://play.google.com/store/apps/details?id=com.ralvolin.clock.live.wallpaper"));
    }

    @Test
    public void linksOpenTheirAddresses() {
        // Buttons and addresses are paired by index, so both arrays must keep the same length and
        // order.
        int[] buttons = {R.id.rate, R.id.pro, R.id.moreapp, R.id.policy};
        String[] addresses = {STORE_PAGE, "market://details?id=com.clock.aquarium",
                "market://search?q=pub:Sample+Studio", "http://www.publisher.example/policy.html"};
        for (int i = 0; i < buttons.length; i++) {
            Intent intent = click(buttons[i]);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(addresses[i], intent.getDataString());
        }
    }

    /**
     * OK must open the rating page, store rate=false and finish; a second launch then reads that
     * flag and finishes on back without showing a dialog.
     */
    @Test
    public void backAsksForARatingUntilOk() {
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's click posted to the main looper before its effects are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.getSharedPreferences("wallpaperpreference", Context.MODE_PRIVATE)
                .getBoolean("rate", true));
        assertTrue(activity.isFinishing());

        Beachlivewallpaper again = Robolectric.setupActivity(Beachlivewallpaper.class);
        // Forgets the dialog recorded so far, so the null check below sees only what the second
        // activity shows.
        ShadowAlertDialog.reset();
        again.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(again.isFinishing());
    }

    /**
     * The negative answer only closes the activity: nothing is started and the flag keeps its
     * default true, so the next back press asks again.
     */
    @Test
    public void remindMeLaterClosesAndKeepsAsking() {
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.getSharedPreferences("wallpaperpreference", Context.MODE_PRIVATE)
                .getBoolean("rate", true));
    }
}
