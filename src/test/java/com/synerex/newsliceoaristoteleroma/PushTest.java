/*
 * Feeds data-only RemoteMessages into MyFirebaseMessagingService.onMessageReceived, then checks
 * the notifications in the shadow NotificationManager and the preferences the handler writes. Type
 * 0 imports key=value dates and notifies about the categories whose date changed; type 2 sets the
 * refresh flags and applies the ringtone and vibration settings; type 1 hands off to a WorkManager
 * worker. Messages that lack a title or message, or that arrive while notifications are switched
 * off in the settings, post nothing. Tokens are stored together with the app version.
 */
package com.synerex.newsliceoaristoteleroma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.synerex.newsliceoaristoteleroma.fcm.MyFirebaseMessagingService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTestBase {

    /**
     * Arguments come in key/value pairs and must be of even length, since a trailing key would
     * read past the array. Each call sets up a new service instance.
     */
    private void receive(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("newsLSSA");
        for (int i = 0; i < keysAndValues.length; i += 2) message.addData(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
    }

    /**
     * Returns every notification currently held by the shadow manager. Tests read get(0) because
     * they expect exactly one.
     */
    private List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void type0ImportsDatesNamesChangedCategoriesAndRefreshesMainScreen() {
        ScrollingActivity activity = Robolectric.buildActivity(ScrollingActivity.class).setup().get();
        preferences.edit().putString("dataNews", "100").putString("dataEvReg", "100").commit();
        // dataFenlefen is new (200 against none) and dataNews changed (100 to 200). dataEvReg is
        // unchanged and the blank line is skipped, so only the first two names appear in the big
        // text.
        receive("type", "0", "title", "x", "db", "dataFenlefen=200\ndataNews=200\n\ndataEvReg=100\nlastModCircDate=1500000000");
        Notification notification = posted().get(0);
        assertEquals("Nuove circolari", title(notification));
        assertEquals("Fenlefen, News", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
        assertTrue((notification.defaults & Notification.DEFAULT_VIBRATE) != 0);
        assertTrue(preferences.getBoolean(string(R.string.refreshKey), false));
        assertTrue(preferences.getLong(string(R.string.pref_last_update_time), 0) > 0);
        // Runs the main-thread work posted by the import, so that the screen's date label is
        // updated before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // lastModCircDate 1500000000 is in epoch seconds and shows as 14/07/2017.
        assertEquals("14/07/2017", ((TextView) activity.findViewById(R.id.lastupdateSynch2Date_circ)).getText().toString());
        // The same dates again: nothing new, nothing posted.
        receive("type", "0", "title", "x", "db", "dataFenlefen=200");
        // dataFenlefen=200 is already stored, so no new notification is posted and the count stays
        // at 1.
        assertEquals(1, posted().size());
    }

    @Test
    public void guardsDropMessagesWithoutNotification() {
        // An empty message, a type with no title, and a type 3 are all dropped without a
        // notification.
        receive();
        receive("type", "2");
        receive("type", "3", "title", "t", "message", "m");
        // An import line that fails stops the import: no date is compared.
        receive("type", "0", "title", "t", "db", "dataFenlefen=300\nnot a line\ndataNews=300");
        // Lines are applied in order until one fails: 300 was stored before the bad line, and
        // dataNews after it never was.
        assertEquals("300", preferences.getString("dataFenlefen", ""));
        assertEquals("", preferences.getString("dataNews", ""));
        preferences.edit().putBoolean(string(R.string.notifKey), false).commit();
        // With notifKey off, even a complete type-2 message neither posts nor sets the refresh
        // flag.
        receive("type", "2", "title", "t", "message", "m");
        assertFalse(preferences.getBoolean(string(R.string.refreshKey), false));
        assertTrue(posted().isEmpty());
    }

    @Test
    public void type2SetsRefreshFlagsAndHonoursSoundSettings() {
        // An empty ringtone and vibration off give a notification with neither default sound nor
        // default vibration.
        preferences.edit().putString(string(R.string.ringToneKey), "").putBoolean(string(R.string.notification_vibrate_key), false).commit();
        receive("type", "2", "title", "Aggiornamento", "message", "Nuovi dati");
        Notification silent = posted().get(0);
        assertEquals("Aggiornamento", title(silent));
        assertEquals("Nuovi dati", silent.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(0, silent.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
        assertTrue(preferences.getBoolean(string(R.string.forceFullRefreshlKey), false));
        assertTrue(preferences.getBoolean(string(R.string.refreshKey), false));
        // A chosen ringtone URI goes into Notification.sound, and DEFAULT_SOUND stays unset so
        // that it does not override the URI.
        preferences.edit().putString(string(R.string.ringToneKey), "content://media/internal/audio/media/7").commit();
        // An empty message text still produces a notification.
        receive("type", "2", "title", "Aggiornamento", "message", "");
        Notification chosen = posted().get(0);
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), chosen.sound);
        assertEquals(0, chosen.defaults & Notification.DEFAULT_SOUND);
    }

    @Test
    public void type1RunsTheWorkerThroughWorkManager() {
        // Setting up the androidx-startup provider initialises WorkManager, so the work enqueued
        // for type 1 can run.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.synerex.newsliceoaristoteleroma.androidx-startup");
        receive("type", "1", "title", "t", "message", "m");
        // The worker runs on another thread, so both checks poll until the notification and the
        // toast appear.
        waitUntil(() -> !posted().isEmpty());
        assertEquals("FirebaseJobService notification Title", title(posted().get(0)));
        waitUntil(() -> "notification from Firebase ListenableWorker".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newTokenIsStoredWithAppVersion() {
        // Besides the token, the handler records the app's version code, which is 1 here.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        assertEquals("token-1", preferences.getString("registration_id", null));
        assertEquals(1, preferences.getInt("appVersion", 0));
    }
}
