/*
 * Shows the app's settings screen, built from the settings XML resource, and keeps its entries in
 * step with the stored values. onResume registers the activity as a shared-preference listener and
 * onPause removes it, so onSharedPreferenceChanged only runs while the screen is visible. On each
 * resume the ringtone summary is filled in and updateDependentPreferences is run. The
 * refresh-interval entry and the permission-check entry get their click listeners there too.
 */
package com.synerex.newsliceoaristoteleroma;

import app.listeners.AppUtils;
import app.listeners.PreferenceClickListener;

import app.news.NewsRefresher;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;

public class Preferences extends PreferenceActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener {

  public final static int DEFAULT_VALUE = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    addPreferencesFromResource(R.xml.settings);
  }

  @Override
  public void onResume() {
    super.onResume();

    SharedPreferences sharedPreferences =
        getPreferenceScreen().getSharedPreferences();

    // Registration here is matched by the removal in onPause, so changes made elsewhere while the
    // screen is hidden don't reach this listener.
    sharedPreferences.registerOnSharedPreferenceChangeListener(this);

    RingtonePreference pref = (RingtonePreference) findPreference(
        getString(R.string.ringToneKey));
    if (pref != null) {
      // The system notification-sound URI is used as the default, so a missing key and an explicit
      // choice of that sound both reach the "default" branch.
      String stringRingtoneUri = PreferenceManager.getDefaultSharedPreferences(this).getString(
          this.getResources().getString(R.string.ringToneKey), "content://settings/system/notification_sound");
      if (stringRingtoneUri.equals("content://settings/system/notification_sound")) {
        pref.setSummary("default");
      } else {
        Uri ringtone = Uri.parse(stringRingtoneUri);
        if (ringtone != null) {
          android.media.Ringtone rngTone = RingtoneManager.getRingtone(this, ringtone);
          String title;
          // RingtoneManager.getRingtone returns null for a URI it cannot resolve, and the summary
          // is then left blank.
          if (rngTone == null) {
            title = "";
          } else {
            title = rngTone.getTitle(this);
          }
          pref.setSummary(title);
        }
      }
    }

    // The listener only fires on later changes, so the enabled states are set here once from the
    // current values.
    updateDependentPreferences();

    Preference setInterval = findPreference(
        getString(R.string.myRefreshIntervalKey));
    // The summary from NewsRefresher is used only when AppUtils.getBrandId() is positive;
    // otherwise the summary from the XML stays.
    if (AppUtils.getBrandId() > 0) {
    	setInterval.setSummary(NewsRefresher.getRefreshIntervalSummary());
    }
    // The second argument differs between the two preferences wired here (0 here, 1 for the
    // permission check), so one listener class serves both.
    setInterval.setOnPreferenceClickListener(new PreferenceClickListener(this, 0));

    Preference permCheckPref =
        findPreference(getString(R.string.permCheckKey));
    // Runtime permissions only exist from API 23 (M), so on older systems the permission-check
    // entry is removed from its category instead of being wired.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      PreferenceCategory cat = (PreferenceCategory) findPreference(
          getString(R.string.permCategoryKey));
      cat.removePreference(permCheckPref);
    } else {
      permCheckPref.setOnPreferenceClickListener(
          new PreferenceClickListener(this, 1));
    }
  }

  /**
   * The play-ringtone checkbox and the ringtone picker stay enabled only while the notification
   * checkbox is checked; if the notification entry isn't on the screen, nothing changes.
   */
  public void updateDependentPreferences() {
    CheckBoxPreference pref = (CheckBoxPreference) findPreference(
        getString(R.string.notifKey));
    if (pref != null) {
      CheckBoxPreference sndPref = (CheckBoxPreference) findPreference(
          getString(R.string.playRingtoneKey));
      sndPref.setEnabled(pref.isChecked());

      RingtonePreference rpref = (RingtonePreference) findPreference(
          getString(R.string.ringToneKey));
      rpref.setEnabled(pref.isChecked());
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    SharedPreferences sharedPreferences =
        getPreferenceScreen().getSharedPreferences();

    sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(
      SharedPreferences sharedPreferences,
      String key) {

    // Every key change reruns the whole update, whichever key was changed.
    updateDependentPreferences();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }
}
