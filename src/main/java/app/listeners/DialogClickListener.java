/*
 * Handles dialog clicks by an index fixed at construction and ignores which button was pressed.
 * Index 0 opens an email chooser with a feedback body: the app version, the notification and
 * last-update preferences, the time zone, the current time and device build fields. Index 1 opens
 * the same chooser with no body, and 2 and 3 do nothing. Any other index opens the battery
 * optimization settings on Android 6.0 and later. The payload must be a ScrollingActivity for 0
 * and 1, and a NewsRefresher for every index that reaches default.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.synerex.newsliceoaristoteleroma.R;
import com.synerex.newsliceoaristoteleroma.ScrollingActivity;

import app.version.AppVersion;
import app.news.NewsRefresher;

import java.util.Calendar;
import java.util.TimeZone;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Alone selects the action; onClick never reads its which argument.
     */
    public final int index;

    /**
     * A payload of the wrong type for the index makes the cast in onClick throw
     * ClassCastException.
     */
    public final Object payload;

    public DialogClickListener(int index, Object payload) {
        this.index = index;
        this.payload = payload;
    }

    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog the dialog that received the click
     * @param which  the button that was clicked (ex.
     *               {@link DialogInterface#BUTTON_POSITIVE}) or the position
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (index) {
            case 0:
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/html");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "app News Liceo Aristotele");
                ScrollingActivity activity = (ScrollingActivity) payload;
                String body = "Versione:"
                        + activity.getResources().getString(R.string.version) + "\n\nImpostazioni:";
                // Each getter supplies a default for an absent key, so the body shows true, an
                // empty registration id or unset rather than failing.
                SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(activity);
                // A missing last-update time defaults to 0L and is formatted as the epoch instant,
                // not left out.
                body = body + "\nversion = "
                        + activity.getString(R.string.version)
                        + "\n PREF_NOTIFICATION_ACTIVE = "
                        + preferences.getBoolean(
                        activity.getString(R.string.pref_notification_active),
                        true)
                        + "\n PROPERTY_APP_VERSION = "
                        + AppVersion.getAppVersion(activity)
                        + "\n PROPERTY_REG_ID = "
                        + preferences
                        .getString("registration_id", "")
                        + "\n PREF_NOTIFICATION_VIBRATION = "
                        + preferences.getBoolean(
                        activity.getString(R.string.pref_notification_vibration),
                        true)
                        + "\n PREF_NOTIFICATION_RINGTONE = "
                        + preferences
                        .getString(
                                activity.getString(R.string.pref_notification_ringtone),
                                "unset")
                        + "\n PREF_LAST_UPDATE_TIME = "
                        + AppUtils.dateTimeSlashFormat.format(
                        preferences.getLong(
                                activity.getString(R.string.pref_last_update_time), 0L))
                        + "\n Timezone: " + TimeZone.getDefault().getDisplayName()
                        + "\n " + AppUtils.dateTimeSlashFormat.format(Calendar.getInstance().getTime());
                // Build fields are appended one per line without labels, after a blank line that
                // separates them from the settings.
                String android = "\n\nAndroid device data:" + "\n" + Build.BOARD + "\n"
                        + Build.BRAND + "\n" + Build.CPU_ABI + "\n"
                        + Build.DEVICE + "\n" + Build.DISPLAY + "\n"
                        + Build.FINGERPRINT + "\n" + Build.HOST + "\n"
                        + Build.ID + "\n" + Build.MANUFACTURER + "\n"
                        + Build.MODEL + "\n" + Build.PRODUCT + "\n"
                        + Build.TAGS + "\n" + Build.TIME + "\n"
                        + Build.TYPE + "\n" + Build.USER + "\n\n";

                i.putExtra(Intent.EXTRA_TEXT, body + android);
                activity.startActivity(Intent
                        .createChooser(i, "Email su LSSA"));
                break;
            case 1:
                // Same recipient and subject as index 0 but with no text, so the user writes the
                // message.
                Intent j = new Intent(Intent.ACTION_SEND);
                j.setType("text/html");
                j.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                j.putExtra(Intent.EXTRA_SUBJECT, "app News Liceo Aristotele");
                ((ScrollingActivity) payload).startActivity(Intent
                        .createChooser(j, "Email su LSSA"));
                break;
            case 2:
                break;
            case 3:
                break;
            default:
                // The battery optimization settings action exists only from Android 6.0 (M), so on
                // older versions the click has no effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final String action = "android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS";

                    // The intent carries only the action and no package data, so it opens the
                    // general list rather than this app's entry.
                    Intent iz = new Intent();
                    iz.setAction(action);
                    ((NewsRefresher) payload).context.startActivity(iz);
                }
                break;
        }

    }
}
