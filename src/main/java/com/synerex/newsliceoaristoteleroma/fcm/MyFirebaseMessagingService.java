package com.synerex.newsliceoaristoteleroma.fcm;

import J1.v_2;
import J1.w_2;

import L1.c_2;

import app.listeners.AppUtils;

import utils.AppVersion;

import android.app.Activity;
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

import c.L_2;

import c0.d_2;
import c0.g_2;
import c0.o_2;
import c0.p_2;
import c0.q_2;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.synerex.newsliceoaristoteleroma.R;
import com.synerex.newsliceoaristoteleroma.ScrollingActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import l0.i_2;

import n.b_2;
import n.k_2;

import x.j_2;
import x.s_2;

/**
 * Handles data messages with the keys "type" (0 to 2), "title", "message" and "db". Type 0 imports
 * database lines and announces categories with new dates. Type 1 only enqueues
 * fcmListenableWorker. Type 2 sets refresh flags. Types 0 and 2 end in a notification.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public s_2 notificationHelper;

    @Override
    public final void onMessageReceived(w_2 remoteMessage) {

        Log.d("mdc:", "messaggio arrivato");

        //START Handle Data message
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.a.getString("from"));

        // Check if message contains a data payload.
        if (((k_2) remoteMessage.a()).c > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.a());
        }

        // Check if message contains a notification payload (parsed lazily from the message extras).
        if (remoteMessage.c == null && L_2.n(remoteMessage.a)) {
            remoteMessage.c = new v_2(new L_2(remoteMessage.a));
        }
        if (remoteMessage.c != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.c.a);
        }
        //END Handle Data message


        String title = null;
        String message = null;
        String db = null;
        int type = 0;

        // A message with no data payload stops here, so notification-only messages are logged but
        // never shown.
        if(((k_2) remoteMessage.a()).c>0){
            b_2 dataList = (b_2) remoteMessage.a();
            Set<String> keys = dataList.keySet();

            String temp = (String) dataList.getOrDefault("type", null);
            if(temp!=null) {
                // If "type" is absent, the message is handled as type 0.
                type = Integer.valueOf(temp);
            }

            temp = (String) dataList.getOrDefault("title", null);
            if(temp!=null) {
                title = temp;
            }else title = "";

            temp = (String) dataList.getOrDefault("message", null);
            if(temp!=null) {
                message = temp;
            }else message = "";

            temp = (String) dataList.getOrDefault("db", null);
            if(temp!=null) {
                db = temp;
            }

        } else return;
        // A missing title or message becomes "". A message is dropped only when both are empty.
        if((message!=null && message.isEmpty()) && (title!=null && title.isEmpty())) return;

        if(type > 2) return;

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
        // This is the user's opt-out switch, and notifications are on by default.
        if(!SP.getBoolean(getString(R.string.notifications_new_message), true)){
            return;
        }

        if(type==0){

            // Each category date is taken before the import, with "0" as the default, so that
            // changes written by processLine can be found afterwards.
            String[] oldDates = new String[AppUtils.categoryTitleIds.length];
            for(int i=0; i< AppUtils.categoryTitleIds.length; i++){
                oldDates[i] = SP.getString(getString(AppUtils.categoryTitleIds[i]),"0");
            }

            boolean dbSaved = false;
            if (db!=null && !db.isEmpty()) {
                InputStream dbStream;
                BufferedReader dbReader = null;
                try {
                    dbStream = new ByteArrayInputStream(db.getBytes());
                    dbReader = new BufferedReader(new InputStreamReader(dbStream, "UTF-8"));
                    try {
                        String line;
                        while ((line = dbReader.readLine()) != null) {
                            // Each non-empty line is passed on in order, and blank lines are
                            // skipped.
                            if (line.length() > 0) AppVersion.processLine(this, line);
                        }
                        // This is reached only if every line was processed. One exception skips
                        // the remaining lines and leaves dbSaved false. Then no dates are
                        // compared, no category counts as changed, and the message ends without a
                        // notification.
                        dbSaved = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (dbReader != null) {
                        try {
                            dbReader.close();
                        } catch (IOException e) {
                            Log.e("mdc", "Error closing stream", e);
                        }
                    }
                }

                if (dbSaved) {
                    SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    prefsEditor.putBoolean(getString(R.string.preference_fenlefen_saved), true);
                    prefsEditor.putLong(getString(R.string.preference_update_date), System.currentTimeMillis());
                    // commit() writes synchronously, so the saved flag and date are stored before
                    // the activity is asked to refresh.
                    prefsEditor.commit();

                    Activity scrollingActivity = ScrollingActivity.instance;
                    if (scrollingActivity != null) {
                        // The refresh is posted to the UI thread because this callback runs on a
                        // background thread. It happens only while an activity instance exists.
                        scrollingActivity.runOnUiThread(new androidx.activity.b_2(19, scrollingActivity));
                    }
                }
            }

            boolean[] changes = new boolean[AppUtils.categoryTitleIds.length];

            // Dates are only compared when the whole database was read
            if (dbSaved) {
                for(int i=0; i< AppUtils.categoryTitleIds.length; i++){
                    String actualDate = SP.getString(getString(AppUtils.categoryTitleIds[i]),"0");
                    if(actualDate.equals(oldDates[i])){
                        changes[i] = false;
                    }else{
                        changes[i] = true;
                    }
                }
            }
            boolean changeFound = false;
            for(int i=0; i<changes.length; i++){
                if(changes[i]){
                    title = getString(R.string.newcirculars);
                    getString(R.string.newcircularsfound);
                    String str = "";
                    // This lists the changed categories separated by commas, starting at index 1.
                    // For changes {true, true, false, true} it gives "name1, name3". If only index
                    // 0 changed, the message is empty.
                    for(int j=1;j<changes.length;j++){
                        if(changes[j]){
                            if(!str.equals("")) str += ", ";
                            str += AppUtils.categoryNames[j];
                        }
                    }
                    message = str;

                    SharedPreferences.Editor editor = SP.edit();
                    editor.putBoolean(getString(R.string.preference_new_circular_found), true);
                    editor.putBoolean(getString(R.string.preference_circular_refresh_needed), true);
                    editor.commit();

                    changeFound = true;
                    // The outer loop only detects whether some category changed, so one pass
                    // builds the text.
                    break;
                }
            }
            // No category has new circulars: nothing to notify
            if (!changeFound) return;
        }else if(type==1){
            //work manager
            //Create the input data
            c_2 dataBuilder = new c_2(8);
            ((Map) dataBuilder.e).put("some_key", "some_value");
            g_2 myData = dataBuilder.g();
            //Define constraints, built from builder (no constraints, that means it will run whenever it's possible)
            c0.c_2 constraintsBuilder = new c0.c_2();
            d_2 constraints = new d_2(constraintsBuilder);
            //Instantiate work proper, set input data, no initial delay, linear backoff of 30 seconds and constraints.
            c0.v_2 workBuilder = new p_2(fcmListenableWorker.class);
            i_2 workSpec = workBuilder.c;
            workSpec.e = myData;
            workSpec.g = TimeUnit.SECONDS.toMillis(0L);
            // WorkManager adds the initial delay to the current time, so the delay must stay below
            // this bound. A delay of 0 always passes.
            long maxDelay = Long.MAX_VALUE - System.currentTimeMillis();
            i_2 delayedWorkSpec = workBuilder.c;
            if (maxDelay <= delayedWorkSpec.g) {
                throw new IllegalArgumentException("The given initial delay is too large and will cause an overflow!");
            }
            TimeUnit unit = TimeUnit.MILLISECONDS;
            workBuilder.a = true;
            // linear backoff policy
            delayedWorkSpec.l = 1;
            // The backoff is clamped to 10000–18000000 ms (10 s to 5 h). The 30000 ms here passes
            // unchanged.
            long backoffMillis = unit.toMillis(30000L);
            String tag = i_2.s;
            if (backoffMillis > 18000000L) {
                o_2.c().f(tag, "Backoff delay duration exceeds maximum value");
                backoffMillis = 18000000L;
            }
            if (backoffMillis < 10000L) {
                o_2.c().f(tag, "Backoff delay duration less than minimum value");
                backoffMillis = 10000L;
            }
            delayedWorkSpec.m = backoffMillis;
            workBuilder.c.j = constraints;
            q_2 myWork = workBuilder.a();

            // This returns without posting a notification, because the worker posts its own.
            d0.k_2.S0(getApplicationContext()).Q0(Collections.singletonList(myWork));

            return;
        }else if (type==2){
            //force download news database
            SharedPreferences.Editor editor = SP.edit();
            // Type 2 only sets flags for the app to act on later. The notification below still
            // uses the payload's title and message.
            editor.putBoolean(getString(R.string.preference_update_needed), true);
            editor.putBoolean(getString(R.string.preference_fenlefen_refresh_needed), true);
            editor.putBoolean(getString(R.string.preference_new_circular_found), true);
            editor.putBoolean(getString(R.string.preference_circular_refresh_needed), true);
            editor.commit();
        }

        // The system default URI turns on default sound, another URI is played as given, and ""
        // means silent.
        String ringtoneString = SP.getString(getString(R.string.notification_ringtone_key), Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        boolean vibrationState = SP.getBoolean(getString(R.string.notification_vibrate_key), true);

        notificationHelper = new s_2(this);

        Intent notificationIntent = new Intent(this, ScrollingActivity.class);
        notificationIntent.putExtra("type", type);
        // With CLEAR_TOP and SINGLE_TOP, a ScrollingActivity already on top is reused and receives
        // the "type" extra as a new intent.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent;
        // Android 12 and later require an explicit mutability flag. With request code 0 and
        // FLAG_UPDATE_CURRENT, each new notification replaces the extras of earlier ones, so an
        // older notification opens with the latest type.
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
        j_2 builder = new j_2(this, "LiceoAristoteleNewsId");
        // small icon and title
        builder.s.icon = R.drawable.eventnotification;
        builder.e = j_2.b(title);

        // big text style
        x.i_2 s = new x.i_2();
        s.b = j_2.b(message);
        builder.g(s);
        //Priority allows you to make this notification appear as a heads-up notification
        builder.j = 1;
        //Add sound, light and vibrate. Without this, your notification just comes as normal
        builder.d(-1);
        // content text, auto cancel and content intent
        builder.f = j_2.b(message);
        builder.c(true);
        builder.g = contentIntent;
        Notification notification = builder.a();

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
        notificationHelper.a(notification);
    }

    @Override
    public final void d(String refreshedToken) {
        Context context = getApplicationContext();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int appVersion = AppVersion.getAppVersion(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", refreshedToken);
        editor.putInt("appVersion", appVersion);
        // commit() stores the token and app version synchronously before the topic subscription.
        editor.commit();

        ScrollingActivity.subscribeToNewsTopic();
    }
}
