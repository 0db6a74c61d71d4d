/*
 * Background job enqueued by MyFirebaseMessagingService for type-1 messages: it posts a fixed-text
 * notification that opens ScrollingActivity with "type" 1, shows a toast and reports success at
 * once. startWork does all its work synchronously and returns an already completed future, so
 * onStopped has nothing to cancel.
 */
package com.synerex.newsliceoaristoteleroma.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import com.synerex.newsliceoaristoteleroma.R;
import com.synerex.newsliceoaristoteleroma.ScrollingActivity;

public class fcmListenableWorker extends ListenableWorker {

    public fcmListenableWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public final ListenableFuture<Result> startWork() {

        Log.d("mdc:", "onStartJob");
        // application context of the worker
        Context appContext = getApplicationContext();
        NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(appContext);
        Intent notificationIntent = new Intent(appContext, ScrollingActivity.class);
        // Same intent and request code 0 as in the service, so this shares the service's
        // PendingIntent and replaces its extras with type 1.
        notificationIntent.putExtra("type", 1);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent;
        // From Android 12 (API S) a PendingIntent must declare its mutability, hence FLAG_MUTABLE
        // there.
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
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "LiceoAristoteleNewsId");
        // small icon and title
        builder.setSmallIcon(R.drawable.eventnotification);

        builder.setContentTitle("FirebaseJobService notification Title");
        // big text style
        NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
        s.bigText("ListenableWorker notification message");
        builder.setStyle(s);
        //Priority allows you to make this notification appear as a heads-up notification
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        //Add sound, light and vibrate. Without this, your notification just comes as normal
        builder.setDefaults(Notification.DEFAULT_ALL);
        // content text, auto cancel and content intent
        builder.setContentText("ListenableWorker notification message");
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Id 1 matches the id the service would use for type 1, so this replaces any earlier
        // type-1 notification.
        notificationHelper.notify(1, notification);

        // WorkManager calls startWork on the main thread, which is why a Toast can be shown
        // directly here.
        Toast.makeText(appContext, "notification from Firebase ListenableWorker",Toast.LENGTH_LONG).show();

        // completes the future with a successful result and empty output data
        SettableFuture<Result> futureResult = SettableFuture.create();
        // Completed before returning, so WorkManager sees success at once and never applies the
        // linear backoff set on the request.
        futureResult.set(Result.success());
        return futureResult;
    }

    @Override
    public final void onStopped() {}
}
