/*
 * Receives push messages, turns their data payload into stored state and a notification, and
 * stores new registration tokens. onMessageReceived reads "type", "title", "message" and "db" from
 * the data map. Type 0 feeds "db" line by line to AppVersion.processLine and notifies only when a
 * per-category date preference changed. Type 1 hands off to fcmListenableWorker through
 * WorkManager, and type 2 sets refresh flags. Settings are read from, and results recorded in, the
 * default SharedPreferences. onNewToken saves the token with the app version before subscribing to
 * the news topic.
 */
package com.synerex.newsliceoaristoteleroma.fcm;

import app.listeners.AppUtils;

import app.version.AppVersion;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.synerex.newsliceoaristoteleroma.R;
import com.synerex.newsliceoaristoteleroma.ScrollingActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Set just before a notification is posted; stays null until a message reaches that step.
     */
    public NotificationManagerCompat notificationHelper;

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("mdc:", "messaggio arrivato");

        //START Handle Data message
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        //END Handle Data message


        String title = null;
        String message = null;
        String db = null;
        int type = 0;

        // Messages without a data payload stop here, so a notification-only payload posts nothing
        // from this method even though its body is logged above.
        if(remoteMessage.getData().size()>0){
            Map<String, String> dataList = remoteMessage.getData();

            String temp = dataList.getOrDefault("type", null);
            if(temp!=null) {
                // A non-numeric "type" makes Integer.valueOf throw NumberFormatException, ending
                // the method; an absent key leaves type at 0.
                type = Integer.valueOf(temp);
            }

            // A missing title or message becomes "", while a missing "db" stays null.
            temp = dataList.getOrDefault("title", null);
            if(temp!=null) {
                title = temp;
            }else title = "";

            temp = dataList.getOrDefault("message", null);
            if(temp!=null) {
                message = temp;
            }else message = "";

            temp = dataList.getOrDefault("db", null);
            if(temp!=null) {
                db = temp;
            }

        } else return;
        // Drops the message only when both title and message are empty. So a payload of just
        // {"type":"1"} returns here before any worker is scheduled; one non-empty field is enough
        // to go on.
        if((message!=null && message.isEmpty()) && (title!=null && title.isEmpty())) return;

        // Types above 2 are ignored; 0, 1 and 2 select the branches below.
        if(type > 2) return;

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
        // The user's new-message setting, on by default, gates every type, including the worker of
        // type 1 and the refresh flags of type 2.
        if(!SP.getBoolean(getString(R.string.notifications_new_message), true)){
            return;
        }

        if(type==0){

            // Snapshot of each category's stored date, keyed by the string resource in
            // categoryTitleIds and "0" when unset. It is taken before the payload is processed so
            // it can be compared afterwards.
            String[] oldDates = new String[AppUtils.categoryTitleIds.length];
            for(int i=0; i< AppUtils.categoryTitleIds.length; i++){
                oldDates[i] = SP.getString(getString(AppUtils.categoryTitleIds[i]),"0");
            }

            boolean dbSaved = false;
            if (db!=null && !db.isEmpty()) {
                InputStream dbStream;
                BufferedReader dbReader = null;
                try {
                    // getBytes uses the platform default charset, which on Android is UTF-8,
                    // matching the decoder on the next line.
                    dbStream = new ByteArrayInputStream(db.getBytes());
                    dbReader = new BufferedReader(new InputStreamReader(dbStream, "UTF-8"));
                    try {
                        String line;
                        // Only non-empty lines are passed on. dbSaved becomes true only if every
                        // line was processed without an exception, so a failure partway leaves it
                        // false although earlier lines were already applied.
                        while ((line = dbReader.readLine()) != null) {
                            if (line.length() > 0) AppVersion.processLine(this, line);
                        }
                        dbSaved = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // dbReader is still null only if building the reader threw, in which case
                    // there is nothing to close.
                    if (dbReader != null) {
                        try {
                            dbReader.close();
                        } catch (IOException e) {
                            Log.e("mdc", "Error closing stream", e);
                        }
                    }
                }

                // The saved flag and update timestamp are recorded only after a complete read.
                // commit writes synchronously, before the activity is told to refresh.
                if (dbSaved) {
                    SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    prefsEditor.putBoolean(getString(R.string.preference_fenlefen_saved), true);
                    prefsEditor.putLong(getString(R.string.preference_update_date), System.currentTimeMillis());
                    prefsEditor.commit();

                    // instance is null when no ScrollingActivity exists, and then no refresh
                    // happens. runOnUiThread is needed because this callback runs on a background
                    // thread rather than the main thread.
                    final ScrollingActivity scrollingActivity = ScrollingActivity.instance;
                    if (scrollingActivity != null) {
                        scrollingActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                scrollingActivity.updateDateViews();
                            }
                        });
                    }
                }
            }

            // Stays all false when dbSaved is false, so an absent or failed database ends in the
            // return below without a notification.
            boolean[] changes = new boolean[AppUtils.categoryTitleIds.length];

            // Dates are only compared when the whole database was read
            if (dbSaved) {
                for(int i=0; i< AppUtils.categoryTitleIds.length; i++){
                    String actualDate = SP.getString(getString(AppUtils.categoryTitleIds[i]),"0");
                    // Plain string equality per category, so any difference counts as a change,
                    // including "0" becoming a real value on the first save.
                    if(actualDate.equals(oldDates[i])){
                        changes[i] = false;
                    }else{
                        changes[i] = true;
                    }
                }
            }
            boolean changeFound = false;
            // The first changed category builds the text for all of them and then breaks, so this
            // body runs at most once.
            for(int i=0; i<changes.length; i++){
                if(changes[i]){
                    title = getString(R.string.newcirculars);
                    getString(R.string.newcircularsfound);
                    String str = "";
                    // Joins the names of changed categories from index 1 upward with ", ". For
                    // changes {false, true, false, true} the message becomes categoryNames[1] + ",
                    // " + categoryNames[3].
                    for(int j=1;j<changes.length;j++){
                        if(changes[j]){
                            if(!str.equals("")) str += ", ";
                            str += AppUtils.categoryNames[j];
                        }
                    }
                    message = str;

                    SharedPreferences.Editor editor = SP.edit();
                    // Both flags are left set in preferences for other code to read; this method
                    // only writes them.
                    editor.putBoolean(getString(R.string.preference_new_circular_found), true);
                    editor.putBoolean(getString(R.string.preference_circular_refresh_needed), true);
                    editor.commit();

                    changeFound = true;
                    break;
                }
            }
            // No category has new circulars: nothing to notify
            if (!changeFound) return;
        }else if(type==1){
            //work manager
            //Create the input data
            Data myData = new Data.Builder().putString("some_key", "some_value").build();
            //Define constraints, built from builder (no constraints, that means it will run whenever it's possible)
            Constraints constraints = new Constraints.Builder().build();
            //Instantiate work proper, set input data, no initial delay, linear backoff of 30 seconds and constraints.
            // The builder rejects an initial delay that would overflow and clamps the backoff to
            // 10 s - 5 h; the 30000 ms here passes unchanged.
            OneTimeWorkRequest myWork = new OneTimeWorkRequest.Builder(fcmListenableWorker.class)
                    .setInputData(myData)
                    .setInitialDelay(0L, TimeUnit.SECONDS)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 30000L, TimeUnit.MILLISECONDS)
                    .setConstraints(constraints)
                    .build();

            // Type 1 posts no notification here. The enqueued worker posts its own, and the input
            // data put on the request is not read by it.
            WorkManager.getInstance(getApplicationContext()).enqueue(myWork);

            return;
        }else if (type==2){
            //force download news database
            SharedPreferences.Editor editor = SP.edit();
            // Type 2 sets four refresh flags and then falls through to notify with the payload's
            // own title and message.
            editor.putBoolean(getString(R.string.preference_update_needed), true);
            editor.putBoolean(getString(R.string.preference_fenlefen_refresh_needed), true);
            editor.putBoolean(getString(R.string.preference_new_circular_found), true);
            editor.putBoolean(getString(R.string.preference_circular_refresh_needed), true);
            editor.commit();
        }

        // Defaults to the system default notification URI string, which is compared against below
        // to choose the sound.
        String ringtoneString = SP.getString(getString(R.string.notification_ringtone_key), Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        boolean vibrationState = SP.getBoolean(getString(R.string.notification_vibrate_key), true);

        notificationHelper = NotificationManagerCompat.from(this);

        Intent notificationIntent = new Intent(this, ScrollingActivity.class);
        notificationIntent.putExtra("type", type);
        // CLEAR_TOP with SINGLE_TOP hands the intent to an existing ScrollingActivity on top
        // instead of starting another instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent;
        // From Android 12 (API S) a PendingIntent must state its mutability, hence FLAG_MUTABLE
        // there. Request code 0, and intents that differ only in extras, make every call share one
        // PendingIntent. FLAG_UPDATE_CURRENT replaces its extras, so tapping any of these
        // notifications delivers the most recent "type".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        /*
         * Example rich notification
         * */
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "LiceoAristoteleNewsId");
        // small icon and title
        builder.setSmallIcon(R.drawable.eventnotification);
        builder.setContentTitle(title);

        // big text style
        NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
        s.bigText(message);
        builder.setStyle(s);
        //Priority allows you to make this notification appear as a heads-up notification
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        //Add sound, light and vibrate. Without this, your notification just comes as normal
        builder.setDefaults(Notification.DEFAULT_ALL);
        // content text, auto cancel and content intent
        builder.setContentText(message);
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();

        // An empty string turns sound off, and the default URI keeps the default sound. Any other
        // value clears DEFAULT_SOUND so that the custom URI set in notification.sound is played
        // instead.
        if (!ringtoneString.equals("")) {
            if (ringtoneString.equals(Settings.System.DEFAULT_NOTIFICATION_URI.toString())) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            } else {
                notification.defaults &= ~Notification.DEFAULT_SOUND;
                notification.sound = Uri.parse(ringtoneString);
            }
        } else {
            notification.defaults &= ~Notification.DEFAULT_SOUND;
        }
        if (vibrationState) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        } else {
            notification.defaults &= ~Notification.DEFAULT_VIBRATE;
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The notification id is the message type, so a new notification replaces an earlier one
        // of the same type. Id 1 is also the one fcmListenableWorker uses.
        notificationHelper.notify(type, notification);
    }

    @Override
    public final void onNewToken(String refreshedToken) {
        Context context = getApplicationContext();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int appVersion = AppVersion.getAppVersion(context);

        SharedPreferences.Editor editor = prefs.edit();
        // Token and version are stored under fixed keys, committed synchronously before the topic
        // subscription runs.
        editor.putString("registration_id", refreshedToken);
        editor.putInt("appVersion", appVersion);
        editor.commit();

        ScrollingActivity.subscribeToNewsTopic();
    }
}
