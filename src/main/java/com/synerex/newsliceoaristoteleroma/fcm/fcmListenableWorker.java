package com.synerex.newsliceoaristoteleroma.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import c0.g_2;
import c0.m_2;

import com.synerex.newsliceoaristoteleroma.R;
import com.synerex.newsliceoaristoteleroma.ScrollingActivity;

import n0.j_2;

import x.i_2;
import x.s_2;

/**
 * Work enqueued for type 1 messages. It posts a fixed-text notification and a toast, then finishes
 * successfully.
 */
public class fcmListenableWorker extends ListenableWorker {

    public fcmListenableWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public final j_2 c() {

        Log.d("mdc:", "onStartJob");
        // application context of the worker
        Context appContext = this.d;
        s_2 notificationHelper = new s_2(appContext);
        Intent notificationIntent = new Intent(appContext, ScrollingActivity.class);
        // The intent carries type 1, like a type 1 message would. It shares request code 0 with
        // MyFirebaseMessagingService, so FLAG_UPDATE_CURRENT overwrites that service's pending
        // extras.
        notificationIntent.putExtra("type", 1);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(appContext, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(appContext, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        /*
         * Example rich notification
         * */
        x.j_2 builder = new x.j_2(appContext, "LiceoAristoteleNewsId");
        // small icon and title
        builder.s.icon = R.drawable.eventnotification;

        builder.e = x.j_2.b("FirebaseJobService notification Title");
        // big text style
        i_2 s = new i_2();
        s.b = x.j_2.b("ListenableWorker notification message");
        builder.g(s);
        //Priority allows you to make this notification appear as a heads-up notification
        builder.j = 1;
        //Add sound, light and vibrate. Without this, your notification just comes as normal
        builder.d(-1);
        // content text, auto cancel and content intent
        builder.f = x.j_2.b("ListenableWorker notification message");
        builder.c(true);
        builder.g = contentIntent;
        Notification notification = builder.a();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationHelper.a(notification);

        // Toast.makeText requires the calling thread to have a Looper.
        Toast.makeText(appContext, "notification from Firebase ListenableWorker",Toast.LENGTH_LONG).show();

        // completes the future with a successful result and empty output data
        j_2 futureResult = new j_2();
        futureResult.j(new m_2(g_2.c));
        return futureResult;
    }

    /**
     * There is nothing to release, because all work finishes before the future is returned.
     */
    @Override
    public final void b() {}
}
