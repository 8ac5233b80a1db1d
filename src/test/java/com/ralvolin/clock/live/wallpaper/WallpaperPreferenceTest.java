/*
 * Checks the settings activity under Robolectric. Setup already shows the rating prompt, so the
 * prompt tests answer it straight away. The other tests either reach entries through the
 * preference list, as a tap would, or set preference values directly. They then read the intent
 * started, the latest dialog Robolectric recorded, or the stored values. Free settings are
 * expected to save quietly, while full-version settings and the fish entries must raise a dialog.
 */
package com.ralvolin.clock.live.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPreferenceTest {
    /**
     * The full version's store page, opened by the "pro" entry and by two views in the
     * full-version dialog.
     */
    private static final String FULL_VERSION = "market://details?id=com.clock.aquarium";

    private WallpaperPreference activity;

    @Before
    public void open() {
        activity = Robolectric.setupActivity(WallpaperPreference.class);
    }

    /** Taps the entry in the settings list, as a finger would. */
    private Intent click(String key) {
        // Finds the preference's row in the root adapter and clicks that row of the list view, so
        // the activity's own list click handling runs; a key not in the list clicks nothing and
        // returns null.
        ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == activity.findPreference(key)) {
                activity.getListView().performItemClick(null, i, i);
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Expects the prompt from setup to be open, presses the given button, then runs the work it
     * posted to the main looper.
     */
    private void answerRatePrompt(int button) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * OK stores rate=false and opens this app's store page; a new settings activity must then show
     * no prompt, which the reset makes visible as a null latest dialog.
     */
    @Test
    public void ratePromptOkStoresTheAnswerAndOpensTheStore() {
        answerRatePrompt(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.getSharedPreferences("wallpaperpreference", 0).getBoolean("rate", true));
        assertEquals("market://details?id=com.ralvolin.clock.live.wallpaper",
                shadowOf(activity).getNextStartedActivity().getDataString());

        ShadowAlertDialog.reset();
        Robolectric.setupActivity(WallpaperPreference.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Not now writes the current time as PREF_REMINDER_TIME in the default preferences, checked
     * against the time read just before, and leaves rate at its default true.
     */
    @Test
    public void ratePromptNotNowSetsTheReminder() {
        long before = System.currentTimeMillis();
        answerRatePrompt(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getLong("PREF_REMINDER_TIME", 0) >= before);
        assertTrue(activity.getSharedPreferences("wallpaperpreference", 0).getBoolean("rate", true));
    }

    @Test
    public void linkEntriesOpenTheirAddresses() {
        // Keys and addresses are paired by index; the share entry is checked apart because it
        // starts a chooser, not a view intent.
        String[] keys = {"rating", "moreapp", "hearts", "cs", "snow", "pro"};
        String[] addresses = {"market://details?id=com.ralvolin.clock.live.wallpaper",
                "market://search?q=pub:Example+Publisher", "market://details?id=com.galaxy3D.wallpaper",
                "market://details?id=com.livewallpaper.halloweenfree",
                "market://details?id=com.livewallpaper.christmassnowfall", FULL_VERSION};
        for (int i = 0; i < keys.length; i++) {
            Intent intent = click(keys[i]);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(addresses[i], intent.getDataString());
        }
        Intent chooser = click("sharetheapp");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void fishEntriesOpenTheFullVersionDialog() {
        // Each of the eight fish entries must show a new dialog, compared by identity with the one
        // recorded before the click.
        for (int fish = 1; fish <= 8; fish++) {
            Dialog before = ShadowDialog.getLatestDialog();
            click("FishPreference" + fish);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotSame(before, dialog);
            assertTrue(dialog.isShowing());
        }
        // In the last fish dialog, dialogButton and imageView1 open the full version and
        // morefreeapp opens the publisher search.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialogButton).performClick();
        assertEquals(FULL_VERSION, shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.morefreeapp).performClick();
        assertEquals("market://search?q=pub:Example+Publisher",
                shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.imageView1).performClick();
        assertEquals(FULL_VERSION, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void onlyFullVersionSettingsOpenTheDialog() {
        // Value "0" for background and foreground and an unchecked clock are free choices: no new
        // dialog appears and the value lands in the "wallpaperpreference" file.
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((ListPreference) activity.findPreference("BackgroundPref")).setValue("0");
        ((ListPreference) activity.findPreference("ForegroundPref")).setValue("0");
        ((CheckBoxPreference) activity.findPreference("ClockOnOffPref")).setChecked(false);
        assertSame(prompt, ShadowDialog.getLatestDialog());
        assertEquals("0", activity.getSharedPreferences("wallpaperpreference", 0).getString("BackgroundPref", null));

        // Each of these values is a full-version choice and must raise a new dialog.
        String[][] fullVersion = {{"BackgroundPref", "2"}, {"ForegroundPref", "2"}, {"ClockPref", "1"},
                {"BubblePref", "1"}};
        for (String[] setting : fullVersion) {
            Dialog before = ShadowDialog.getLatestDialog();
            ((ListPreference) activity.findPreference(setting[0])).setValue(setting[1]);
            assertNotSame(before, ShadowDialog.getLatestDialog());
        }
        for (String key : new String[] {"ForegroundOnOffPref", "GyroscopeOnOffPref", "thunderOnOffPref",
                "thunderSoundOnOffPref"}) {
            Dialog before = ShadowDialog.getLatestDialog();
            CheckBoxPreference box = (CheckBoxPreference) activity.findPreference(key);
            // Flipping each box from its current state, rather than setting a fixed one, makes
            // every call a real change of value.
            box.setChecked(!box.isChecked());
            assertNotSame(before, ShadowDialog.getLatestDialog());
        }
    }
}
