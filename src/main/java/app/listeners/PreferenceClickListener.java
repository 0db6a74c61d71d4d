/*
 * Handles a preference tap by a type fixed at construction. Type 0 shows an alert built from
 * NewsRefresher's current title and message. Any other type opens the system battery optimization
 * settings list.
 */
package app.listeners;

import android.content.Intent;
import android.preference.Preference;

import com.synerex.newsliceoaristoteleroma.Preferences;

import app.news.NewsRefresher;

public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {

    public final int type;

    public final Preferences preferences;

    public PreferenceClickListener(Preferences preferences, int type) {
        this.type = type;
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Both branches return true, which tells the preference framework the click was consumed.
        switch (type) {
            case 0:
                final String title = NewsRefresher.getTitle();

                final String why = NewsRefresher.getMessage();

                AppUtils.showAlert(preferences, title, why);
                return true;
            default:
                Intent intent = new Intent();
                intent.setAction("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                preferences.startActivity(intent);
                return true;
        }
    }
}
