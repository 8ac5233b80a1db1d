/*
 * Settings screen for the live wallpaper: it binds the preference XML to a named preferences file,
 * loads a banner and an interstitial ad, and turns preference clicks into Play Store links or a
 * share chooser. Changes to premium keys, and background, foreground, clock or bubble choices past
 * a threshold, open the full-version dialog built by unlockpro. At creation a rating prompt
 * appears while the "rate" flag is true and the stored reminder time has passed; its buttons clear
 * the flag or push the reminder an hour ahead. The adEnabled flag, set by lifecycle callbacks,
 * decides whether the interstitial may show.
 */
package com.ralvolin.clock.live.wallpaper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

public class WallpaperPreference extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Name of the preferences file shared by the settings screen and sharedPref; the rating
     * reminder time is not kept here but in the default preferences.
     */
    public static final String SHARED_PREFS_NAME = "wallpaperpreference";

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Accepts only this activity's own class name as a fragment, so any other fragment name is
        // refused.
        return WallpaperPreference.class.getName().equals(fragmentName);
    }

    /**
     * getIcon returns this when it is set, and otherwise the application's own icon.
     */
    Drawable icon;
    private static final String TAG = "DialogActivity";
    /**
     * Handle on the named file; it holds the "rate" flag that decides whether the rating prompt
     * may appear.
     */
    private SharedPreferences sharedPref;

    Button button;
    /**
     * One instance serves both buttons of the rating dialog; it must be created before showDialog
     * can run in onCreate.
     */
    private AlertDialogButtonListener listener;
    ImageView img;
    /**
     * Holds the latest dialog shown, whether the rating prompt or the full-version dialog; each
     * new one replaces the reference, and only the one held here is dismissed in onDestroy.
     */
    Dialog dialog;
    InterstitialAd interstitialAds;
    AdView mAdView;
    boolean rainONOFF, seasonONOFF;
    ProgressDialog mProgress;
    /**
     * True from onStart or onResume until onStop or onDestroy; the interstitial is shown only
     * while it is true, so it stays hidden while the activity is not visible.
     */
    Boolean adEnabled = true;

    @Override
    protected void onDestroy() {
        adEnabled = false;
        // Assumes onCreate found the ad view; the flag is cleared first so no later step can show
        // the interstitial.
        mAdView.destroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Unregisters the listener added in onCreate so preference edits stop calling back into a
        // destroyed activity.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        adEnabled = true;
        super.onResume();
    }

    @Override
    protected void onStart() {
        adEnabled = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        adEnabled = false;
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference);

        // The name must be set before addPreferencesFromResource, so the inflated preferences read
        // and write the named file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(SHARED_PREFS_NAME);
        addPreferencesFromResource(R.xml.settings);

        // Every persisted toggle on this screen now passes through onSharedPreferenceChanged.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Opens the same named file directly, for reading and writing the "rate" flag.
        sharedPref = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        mAdView = findViewById(R.id.adView);
        mAdView.setAdListener(new ToastAdListener(this));
        // The banner is requested once, with the listener that takes no action on any outcome.
        mAdView.loadAd(new AdRequest.Builder().build());
        interstitialAds = new InterstitialAd(this);
        interstitialAds.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The interstitial is requested once at creation; the click and change handlers below show
        // it only after it has loaded and while adEnabled is true.
        interstitialAds.loadAd(new AdRequest.Builder().build());
        interstitialAds.setAdListener(new ToastAdListener(this) {
            @Override
            public void onAdLoaded() {
                interstitialAds.isLoaded();
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
            }
        });
        // Created before the rating check below, because showDialog hands this listener to both
        // buttons.
        listener = new AlertDialogButtonListener();

        long currentTimeStamp = Calendar.getInstance().getTimeInMillis();
        long reminderTimeStamp = getReminderTime();
        // The reminder time defaults to 0, so on a first run any current time is later and the
        // prompt shows while "rate" is true. After "Not now" at 10:00 the stored time is 11:00, so
        // a creation at 10:30 skips the prompt and one at 11:05 shows it.
        if (sharedPref.getBoolean("rate", true) && currentTimeStamp > reminderTimeStamp) {
            showDialog();
        }
        // Each key looked up below must exist in the settings XML, since the result is used
        // without a null check.
        Preference rateus = findPreference("rating");
        rateus.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                final Uri uri = Uri.parse("market://details?id=com.ralvolin.clock.live.wallpaper");
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });
        Preference share = findPreference("sharetheapp");
        share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                share();
                return true;
            }
        });
        Preference moreapp = findPreference("moreapp");
        moreapp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Opens the publisher search page; the full-version dialog's second button uses
                // the same URI.
                final Uri uri = Uri.parse("market://search?q=pub:Example+Publisher");
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
        });
        // These four entries each open one store listing; "pro" opens the same listing as the
        // full-version dialog's buttons.
        Preference hearts = findPreference("hearts");
        hearts.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Uri url = Uri.parse("market://details?id=com.galaxy3D.wallpaper");
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);
                return true;
            }
        });
        Preference cs = findPreference("cs");
        cs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Uri url = Uri.parse("market://details?id=com.livewallpaper.halloweenfree");
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);
                return true;
            }
        });
        Preference snow = findPreference("snow");
        snow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Uri url = Uri.parse("market://details?id=com.livewallpaper.christmassnowfall");
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);
                return true;
            }
        });
        Preference pro = findPreference("pro");
        pro.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Uri url = Uri.parse("market://details?id=com.clock.aquarium");

                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);
                return true;
            }
        });

        // Each of the eight fish entries shows the interstitial when it can, then opens the
        // full-version dialog whether or not an ad appeared. The same keys are listed in
        // onSharedPreferenceChanged, so a click that also changes the stored value reaches
        // unlockpro by both paths.
        Preference FishPreference1 = findPreference("FishPreference1");
        FishPreference1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                if (interstitialAds.isLoaded() && adEnabled) {
                    interstitialAds.show();
                }
                unlockpro();
                return true;
            }
        });
        Preference FishPreference2 = findPreference("FishPreference2");
        FishPreference2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                if (interstitialAds.isLoaded() && adEnabled) {
                    interstitialAds.show();
                }
                unlockpro();
                return true;
            }
        });
        Preference FishPreference3 = findPreference("FishPreference3");
        FishPreference3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                if (interstitialAds.isLoaded() && adEnabled) {
                    interstitialAds.show();
                }
                unlockpro();
                return true;
            }
        });

        Preference FishPreference5 = findPreference("FishPreference5");
        FishPreference5.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                if (interstitialAds.isLoaded() && adEnabled) {
                    interstitialAds.show();
                }
                unlockpro();
                return true;
            }
        });
        Preference FishPreference4 = findPreference("FishPreference4");
        FishPreference4.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                if (interstitialAds.isLoaded() && adEnabled) {
                    interstitialAds.show();
                }
                unlockpro();
                return true;
            }
        });

        Preference FishPreference6 = findPreference("FishPreference6");
        FishPreference6.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                if (interstitialAds.isLoaded() && adEnabled) {
                    interstitialAds.show();
                }
                unlockpro();
                return true;
            }
        });
        Preference FishPreference7 = findPreference("FishPreference7");
        FishPreference7.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                if (interstitialAds.isLoaded() && adEnabled) {
                    interstitialAds.show();
                }
                unlockpro();
                return true;
            }
        });
        // A new gated fish key needs both a listener here and a clause in
        // onSharedPreferenceChanged to be gated on both paths.
        Preference FishPreference8 = findPreference("FishPreference8");
        FishPreference8.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                if (interstitialAds.isLoaded() && adEnabled) {
                    interstitialAds.show();
                }
                unlockpro();
                return true;
            }
        });
    }

    /**
     * The prompt is cancelable, and cancelling it changes neither the flag nor the reminder time,
     * so it shows again on the next creation.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle("Rate this app");
        builder.setMessage(Html.fromHtml("Please rate us!", null, null));
        builder.setPositiveButton("OK", listener);
        builder.setNegativeButton("Not now", listener);
        builder.setCancelable(true);
        // Kept in the field so onDestroy can dismiss it.
        dialog = builder.create();

        // The dialog is built either way but shown only while the activity is not finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    public Drawable getIcon() {
        return (icon != null) ? icon : getDefaultAppIcon();
    }

    private Drawable getDefaultAppIcon() {
        return getApplicationInfo().loadIcon(getPackageManager());
    }

    /**
     * Non-static, so it can reach sharedPref and the activity's startActivity.
     */
    private class AlertDialogButtonListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Writing false to "rate" stops the prompt on every later creation; commit
                    // writes before the store page opens.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("rate", false);
                    editor.commit();
                    final Uri uri = Uri.parse("market://details?id=com.ralvolin.clock.live.wallpaper");
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    break;
                // The "rate" flag stays true, so only the reminder time holds the prompt back.
                case DialogInterface.BUTTON_NEGATIVE:
                    // The prompt waits an hour before it shows again.
                    setReminderTime(0);
                    remindMeLater(60);
                    break;
            }
        }
    }

    /**
     * Adds the given number of minutes to the current time; Calendar.add carries across hour and
     * day boundaries, so a call at 23:30 with 60 stores 00:30 of the next day. The value is cast
     * to int first.
     */
    public void remindMeLater(long reminderTimer) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, (int) reminderTimer);
        setReminderTime(c.getTimeInMillis());
    }

    /**
     * Stored in the default preferences rather than the named file, so clearing the named file
     * leaves the reminder in place; commit writes it synchronously.
     */
    private void setReminderTime(long reminderTimeStamp) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putLong(PREF_REMINDER_TIME, reminderTimeStamp)
                .commit();
    }

    public long getReminderTime() {
        // Returns 0 when no reminder has been stored, which any current time exceeds.
        return PreferenceManager.getDefaultSharedPreferences(this).getLong(PREF_REMINDER_TIME, 0);

    }

    private static final String PREF_REMINDER_TIME = "PREF_REMINDER_TIME";

    public void share() {
// share the Application
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Plain text with a subject and a body; the chooser lets the user pick a target on each
        // share.
        sharingIntent.setType("text/plain");
        String shareBody = "The  most customizable and realistic Aquarium Clock Live Wallpaper." +
                "Enjoy different views of  Sea and aquarium i.e. . Customize the wallpaper according to setting given in wallpaper preferences." +
                "Get app http://play.google.com/store/apps/details?id=com.ralvolin.clock.live.wallpaper";
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Aquarium Clock Live Wallpaper");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key != null) {
            // These toggles are premium, so any change to one of them opens the full-version
            // dialog whatever the new value is.
            if (key.equals("ForegroundOnOffPref") || key.equals("GyroscopeOnOffPref") ||
                    key.equals("FishPreference1") || key.equals("FishPreference2") ||
                    key.equals("FishPreference3") || key.equals("FishPreference4") ||
                    key.equals("FishPreference5") || key.equals("FishPreference8") ||
                    key.equals("FishPreference6") || key.equals("FishPreference7") ||
                    key.equals("thunderOnOffPref") || key.equals("thunderSoundOnOffPref")) {
                unlockpro();
            }

            if (key.equals("BackgroundPref")) {
                // List values are read as strings with "0" as default and compared numerically by
                // the helpers below.
                select_background(prefs.getString(key, "0"), key);
            } else if (key.equals("ForegroundPref")) {
                select_background(prefs.getString(key, "0"), key);
            } else if (key.equals("ClockPref")) {
                select_clock_or_bubble(prefs.getString(key, "0"), key);
            } else if (key.equals("BubblePref")) {
                select_clock_or_bubble(prefs.getString(key, "0"), key);
            }

        }
        // Runs after any change, premium or free, so each edit can show the interstitial while it
        // is loaded and ads are enabled.
        if (interstitialAds.isLoaded() && adEnabled) {
            interstitialAds.show();
        }
    }

    private void select_clock_or_bubble(String string, String key) {
        // Integer.parseInt throws NumberFormatException on a non-numeric value, so clock and
        // bubble list values must be integer strings. "0" is free; "1" or higher opens the
        // full-version dialog.
        if (Integer.parseInt(string) >= 1) {
            unlockpro();
        }
    }

    private void select_background(String string, String key) {
        // Backgrounds and foregrounds allow two free choices: "0" and "1" pass, while "2" or
        // higher opens the full-version dialog.
        if (Integer.parseInt(string) >= 2) {
            unlockpro();
        }
    }

    /**
     * Each call builds and shows a new dialog, so repeated triggers stack several of them. The
     * newest is held in the dialog field, so onDestroy dismisses it.
     */
    public void unlockpro() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.halloween_dialog);
        dialog.setTitle("       Get the Full Version");
        // Views are found inside the dialog's own layout, so this must come after setContentView.
        Button dialogButton = dialog.findViewById(R.id.dialogButton);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main button and the image both open the full version's store listing.
                Uri url = Uri.parse("market://details?id=com.clock.aquarium");
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);
            }
        });
        // The field is overwritten on each call and ends up holding the newest dialog's button.
        button = dialog.findViewById(R.id.morefreeapp);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Uri uri = Uri.parse("market://search?q=pub:Example+Publisher");
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        img = dialog.findViewById(R.id.imageView1);
        img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri url = Uri.parse("market://details?id=com.clock.aquarium");
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);
            }
        });
        // No click handler dismisses the dialog, so it stays after a store link opens until the
        // user closes it or onDestroy dismisses the one held in the field.
        dialog.show();
    }

}
