/*
 * Checks the preferences screen as a user would see it. The first test fakes a Xiaomi brand and
 * covers these: the notification switch enables and disables its sound and ringtone entries, the
 * vibration entry stores its value, the refresh-interval entry shows a brand summary and a brand
 * dialog, and the battery entry opens the battery optimisation settings. The second test uses
 * another brand and a stored ringtone URI, and checks that the interval entry has no summary and
 * the ringtone entry has an empty one.
 */
package com.synerex.newsliceoaristoteleroma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import app.news.NewsRefresher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class SettingsTest extends AppTestBase {

    @Test
    public void notificationSwitchBrandTextsAndBatteryEntry() {
        // The brand is set before the activity is built, because the screen reads Build.BRAND when
        // it builds its entries.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
        Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
        CheckBoxPreference notifications = (CheckBoxPreference) screen.findPreference(string(R.string.notifKey));
        Preference sound = screen.findPreference(string(R.string.playRingtoneKey));
        Preference ringtone = screen.findPreference(string(R.string.ringToneKey));
        assertTrue(sound.isEnabled());
        // No ringtone is stored in this test, so the summary shows the default label.
        assertEquals("default", ringtone.getSummary().toString());
        // Unchecking notifications must disable both dependent entries, and checking it again must
        // enable them.
        notifications.setChecked(false);
        assertFalse(sound.isEnabled());
        assertFalse(ringtone.isEnabled());
        notifications.setChecked(true);
        assertTrue(ringtone.isEnabled());
        // The vibration entry writes the one preference that the push service and the mail read.
        CheckBoxPreference vibration = (CheckBoxPreference) screen.findPreference(string(R.string.notification_vibrate_key));
        assertTrue(vibration.isChecked());
        vibration.setChecked(false);
        // The fallback passed is true, so reading false proves that unchecking wrote the value and
        // that the key is not just absent.
        assertFalse(preferences.getBoolean(string(R.string.pref_notification_vibration), true));

        Preference interval = screen.findPreference(string(R.string.myRefreshIntervalKey));
        assertEquals(NewsRefresher.getRefreshIntervalSummary(), interval.getSummary().toString());
        assertTrue(interval.getSummary().toString().contains("Xiaomi"));
        // The click listener is called directly, so the dialog it builds can be checked without a
        // real tap.
        interval.getOnPreferenceClickListener().onPreferenceClick(interval);
        assertEquals(NewsRefresher.getMessage(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Notifiche su Xiaomi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        Preference battery = screen.findPreference(string(R.string.permCheckKey));
        battery.getOnPreferenceClickListener().onPreferenceClick(battery);
        // The battery entry starts an activity, and the test checks the action of the intent it
        // starts.
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", nextStarted().getAction());
    }

    @Test
    public void otherBrandKeepsSummaryAndSilentRingtoneShowsNoTitle() {
        // "robolectric" matches no brand that gets special text, so the interval entry keeps no
        // summary.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "robolectric");
        // The URI is committed before the activity is built, so the ringtone summary is computed
        // from it when the screen is set up.
        preferences.edit().putString(string(R.string.ringToneKey), "content://media/none/1").commit();
        Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
        assertEquals(null, screen.findPreference(string(R.string.myRefreshIntervalKey)).getSummary());
        assertEquals("", screen.findPreference(string(R.string.ringToneKey)).getSummary().toString());
    }
}
