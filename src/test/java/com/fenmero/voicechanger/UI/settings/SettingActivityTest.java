/*
 * Checks the settings screen as opened from the home screen, and how the home screen reacts to a
 * changed language. Each test resets the app through AppHost.setUp, so the screen reads language
 * and quality from fresh default preferences. The language list stores a language code, or an
 * empty string for Auto, and the screen is then recreated in that locale. Quality changes arrive
 * from QualityDialog through an event, and the rate and more-apps items must start view intents
 * for the store pages.
 */
package com.fenmero.voicechanger.UI.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenmero.voicechanger.AppHost;
import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.UI.main.MainActivity;
import com.fenmero.voicechanger.UI.record.QualityDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = AppHost.setUp();
    }

    /**
     * Reaches the settings screen the way a user does, asserting that the home screen aimed its
     * intent at SettingActivity. It then builds the screen from that intent and idles its pending
     * work.
     */
    private ActivityController<SettingActivity> openFromHome() throws Exception {
        Activity home = AppHost.launch(app);
        home.findViewById(R.id.settingItemButton).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        AppHost.idle();
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void languageQualityAndRateFromTheHomeScreen() throws Exception {
        ActivityController<SettingActivity> controller = openFromHome();
        SettingActivity settings = controller.get();
        assertEquals("Auto (recommend)", text(settings, R.id.languageState));
        // Defaults before any choice: Auto language and MP3 at 128 kbps.
        assertEquals("MP3 - 128 kbps", text(settings, R.id.qualityState));

        // Language: "French" is stored as its code, the screen is recreated in French.
        settings.findViewById(R.id.languageItem).performClick();
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 11 of the language list is the one stored as fr.
        languages.getListView().performItemClick(null, 11, 11);
        AppHost.idle();
        assertEquals("fr", PreferenceManager.getDefaultSharedPreferences(app).getString("key_language", null));
        // The screen was recreated for the new locale, so the controller's current instance is
        // fetched again; the earlier reference is stale.
        settings = controller.get();
        assertEquals("French", text(settings, R.id.languageState));
        assertEquals(Locale.FRENCH.getLanguage(), settings.getResources().getConfiguration().locale.getLanguage());

        // Quality: a bitrate chosen in QualityDialog reaches the summary through its event.
        settings.findViewById(R.id.qualityItem).performClick();
        AppHost.idle();
        QualityDialog dialog = (QualityDialog) settings.getSupportFragmentManager().findFragmentByTag("quality");
        ((RadioGroup) dialog.getView().findViewById(R.id.bitrateGroup)).check(R.id.kbps320);
        AppHost.idle();
        assertEquals("MP3 - 320 kbps", text(settings, R.id.qualityState));

        // Rate and more apps open the store pages.
        settings.findViewById(R.id.rateItem).performClick();
        // Rate opens the app's own store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.fenmero.voicechanger", nextStarted(settings).getDataString());
        settings.findViewById(R.id.moreAppItem).performClick();
        Intent developerPage = nextStarted(settings);
        assertEquals(Intent.ACTION_VIEW, developerPage.getAction());
        assertEquals("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID", developerPage.getDataString());
    }

    @Test
    public void autoClearsTheStoredLanguageAndAStoredCodeShowsItsName() throws Exception {
        // A stored code with an -r region part is shown as a language and country name.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_language", "es-rUS").commit();
        ActivityController<SettingActivity> controller = openFromHome();
        assertEquals("Spanish (United States)", text(controller.get(), R.id.languageState));

        controller.get().findViewById(R.id.languageItem).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AppHost.idle();
        // Auto stores an empty string rather than removing the key, so the null default does not
        // come back.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("key_language", null));
        assertEquals("Auto (recommend)", text(controller.get(), R.id.languageState));
    }

    @Test
    public void aCodeWithARegionGivesLanguageAndCountry() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_language", "pt-rBR").commit();
        // A code such as pt-rBR is split into the language before -r and the country after it.
        Locale locale = openFromHome().get().getResources().getConfiguration().locale;
        assertEquals("pt", locale.getLanguage());
        assertEquals("BR", locale.getCountry());
    }

    @Test
    public void homeScreenRecreatesItselfWhenTheLanguageChangedAndRatesTheApp() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The language is changed after the home screen exists, as if it had been chosen on
        // another screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_language", "de").commit();
        // Going through stop, restart and resume makes the home screen notice the new language and
        // recreate itself in German.
        home.pause().stop().restart().start().resume();
        AppHost.idle();
        assertEquals("de", home.get().getResources().getConfiguration().locale.getLanguage());

        // The rate menu item opens the same store page as the settings screen.
        shadowOf(home.get()).clickMenuItem(R.id.action_rate);
        assertEquals("https://play.google.com/store/apps/details?id=com.fenmero.voicechanger", nextStarted(home.get()).getDataString());
    }
}
