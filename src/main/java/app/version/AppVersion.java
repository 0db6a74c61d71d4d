package app.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.synerex.newsliceoaristoteleroma.R;
import com.synerex.newsliceoaristoteleroma.ScrollingActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the lines of the service-message document and of the push "db" payload, one
 * "name=value" line at a time, and the stored app-version data.
 */
public final class AppVersion {

    /**
     * "subject" and "body" are the service message, "minVersion" the lowest version code still
     * served; any other line goes to processLine.
     */
    public static void parseServiceMessage(ScrollingActivity activity, String line) {
        int split = line.indexOf('=');
        String name = line.substring(0, split);
        String value = line.substring(split + 1);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        if (name.equals("subject") || name.equals("body")) {
            String key = activity.getString(name.equals("subject")
                    ? R.string.ServiceMessageSubjectKey : R.string.ServiceMessageBodyKey);
            if (!value.equals(preferences.getString(key, ""))) {
                editor.putString(key, value);
                editor.putBoolean(activity.getString(R.string.newServiceMessageKey), true);
                editor.putString(activity.getString(R.string.lastModServMsgDateStrKey),
                        String.valueOf(System.currentTimeMillis() / 1000));
            }
        } else if (name.equals("minVersion")) {
            editor.putInt(activity.getString(R.string.pref_app_version_min), Integer.parseInt(value.trim()));
        } else {
            processLine(activity, line);
        }
        editor.commit();
    }

    /**
     * Stores the value as a string under the preference that the name gives, and marks the
     * main screen's dates as changed.
     */
    public static void processLine(Context context, String line) {
        int split = line.indexOf('=');
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(line.substring(0, split), line.substring(split + 1));
        editor.putBoolean(context.getString(R.string.datesChangedKey), true);
        editor.commit();
    }

    /**
     * The section of the stored app-version JSON named by the value of keyRes; null when it is
     * missing or the JSON does not parse.
     */
    public static JSONObject getJson(Context context, int keyRes) {
        String json = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_app_version_json), "");
        try {
            return new JSONObject(json).optJSONObject(context.getString(keyRes));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The version code of this package, or -1 when it cannot be read.
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }
}
