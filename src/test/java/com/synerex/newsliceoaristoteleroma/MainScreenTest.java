/*
 * Drives the main scrolling screen under Robolectric and checks what a user would see and what it
 * stores: the title, the button wiring, the date labels coloured by age, the notification warning,
 * the sync of the service message and the circulars table, the error alerts, the options menu, the
 * intents fired by the buttons and the one-time tips. Most tests call serve() before startMain()
 * so the sync started by the screen has documents to read. They then rewrite appVersion or
 * serviceMessage, trigger another sync and wait with waitForSync() before reading the content
 * provider or the preferences. Static state is reset by hand where a test simulates a fresh
 * process: ScrollingActivity.instance, NewsRefresher.splashShown and NewsRefresher.tipEnabled. A
 * bare nextStarted() call is used to consume a started intent, so that the next call returns the
 * one under test.
 */
package com.synerex.newsliceoaristoteleroma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import app.news.NewsRefresher;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import data.CircolariContract;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainScreenTest extends AppTestBase {

    /**
     * Counts the provider rows whose type column equals the given value. For example, rows("1") is
     * 1 after one served sync. try-with-resources closes the cursor even when an assertion fails.
     */
    private int rows(String type) {
        try (Cursor cursor = app.getContentResolver().query(CircolariContract.CONTENT_URI, null, "type=?", new String[]{type}, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Reads the message of the most recent AlertDialog. A dialog stays the latest until
     * ShadowAlertDialog.reset() is called, so a repeated message can come from an older dialog
     * unless the test resets first.
     */
    private String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startShowsTitleButtonsDatesAndChannel() throws Exception {
        serve();
        ScrollingActivity activity = startMain().get();
        assertEquals("News Liceo Aristotele", ((CollapsingToolbarLayout) activity.findViewById(R.id.toolbar_layout)).getTitle().toString());
        // All fifteen clickable areas of the main layout must have a listener. The intent each one
        // fires is checked in buttonsOpenSharePagesListsMailAndDial.
        int[] buttons = {R.id.callButton, R.id.mapButton, R.id.scrApeButton, R.id.scrUriButton, R.id.scrRcButton,
                R.id.loginButton, R.id.scrPtofButton, R.id.scrPriRitButton, R.id.gliList1ButtonA, R.id.gliList1ButtonC,
                R.id.gliList1ButtonE, R.id.gliList1ButtonB, R.id.gliList1ButtonF, R.id.gliList1ButtonG, R.id.gliList1ButtonD};
        for (int id : buttons) assertTrue(activity.findViewById(id).hasOnClickListeners());
        // The channel must exist under exactly this id, because notifications posted to another id
        // would be dropped on Android 8 and later.
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("LiceoAristoteleNewsId"));
        // The service message arrived today; the circulars' date from the document is old.
        TextView srv = activity.findViewById(R.id.lastupdateSynch2Date_srv);
        // A timestamp from today gets the "Oggi, " prefix and red text.
        assertTrue(srv.getText().toString().startsWith("Oggi, "));
        assertEquals(Color.RED, srv.getCurrentTextColor());
        TextView circ = activity.findViewById(R.id.lastupdateSynch2Date_circ);
        assertEquals("14/07/2017", circ.getText().toString());
        // The circulars' date is older than three days, so it is shown as a plain dd/MM/yyyy date
        // in white.
        assertEquals(Color.WHITE, circ.getCurrentTextColor());
        // Notifications are enabled here, so the warning label stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.notificationsDisabled).getVisibility());
    }

    @Test
    public void dateLabelPrefixAndColourByAge() {
        ScrollingActivity activity = Robolectric.buildActivity(ScrollingActivity.class).setup().get();
        TextView view = new TextView(activity);
        // The preference holds epoch seconds as a string, so the ages below are subtracted in
        // seconds.
        long now = System.currentTimeMillis() / 1000;
        // Yesterday (exactly a day ago), three days ago, older.
        long[] ages = {24 * 3600, 48 * 3600 + 60, 80 * 3600};
        int[] colours = {Color.YELLOW, Color.YELLOW, Color.WHITE};
        for (int i = 0; i < ages.length; i++) {
            preferences.edit().putString(string(R.string.lastModCircDateStrKey), String.valueOf(now - ages[i])).commit();
            activity.setDateText(preferences, R.string.lastModCircDateStrKey, view);
            assertEquals(colours[i], view.getCurrentTextColor());
            assertEquals(i == 0, view.getText().toString().startsWith("Ieri, "));
            // Once the "Ieri, " prefix is removed, the text is ten characters long, the width of a
            // date such as 14/07/2017.
            assertEquals(10, view.getText().toString().replace("Ieri, ", "").length());
        }
    }

    @Test
    public void notificationWarningAsksForPermissionAndRefusalShowsAlert() {
        // With notifications off at system level, the screen shows the tappable warning.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        ScrollingActivity activity = Robolectric.buildActivity(ScrollingActivity.class).setup().get();
        TextView warning = activity.findViewById(R.id.notificationsDisabled);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertTrue(warning.getText().toString().contains("tocca qui"));
        // Before Android 13 there is no permission to ask for: the tap goes straight on.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to S_V2 (API 32) for this single tap only. It is restored straight
        // away so that the next tap takes the Android 13 path that requests POST_NOTIFICATIONS.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        warning.performClick();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // On the old-SDK path the tap hides the warning without requesting anything.
        assertEquals(View.GONE, warning.getVisibility());
        warning.performClick();
        // On the current SDK the tap requests the permission with request code 1000. The denial
        // below must come back with the same code for the alert to show.
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1000, new String[]{"android.permission.POST_NOTIFICATIONS"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(string(R.string.notificationsDisabledMsg), alertMessage());
        // Switched off in the settings, the warning stays hidden.
        preferences.edit().putBoolean(string(R.string.notifKey), false).commit();
        // The new activity reads notifKey as false. ScrollingActivity.instance then refers to this
        // newest screen, which is why it is queried below.
        Robolectric.buildActivity(ScrollingActivity.class).setup();
        assertEquals(View.GONE, ScrollingActivity.instance.findViewById(R.id.notificationsDisabled).getVisibility());
    }

    @Test
    public void syncStoresMessageAndRebuildsTableOnlyWhenForced() throws Exception {
        serve();
        ActivityController<ScrollingActivity> controller = startMain();
        assertEquals("Avviso", preferences.getString(string(R.string.ServiceMessageSubjectKey), ""));
        assertEquals(1, rows("1"));
        assertEquals(1, rows("2"));
        assertEquals(1, rows("3"));
        assertEquals(1, rows("4"));
        // A completed sync clears both the force-update flag and the refresh flag. Default values
        // of true prove that they were written as false.
        assertFalse(preferences.getBoolean(string(R.string.pref_force_update_fenlefen), true));
        assertFalse(preferences.getBoolean(string(R.string.refreshKey), true));
        try (Cursor cursor = app.getContentResolver().query(CircolariContract.CONTENT_URI, null, "type=2", null, null)) {
            cursor.moveToFirst();
            // The image tag is cut from the news text.
            assertEquals("https://www.liceoaristotele.it/news/1", cursor.getString(6));
        }
        try (Cursor cursor = app.getContentResolver().query(CircolariContract.CONTENT_URI, null, "type=3", null, null)) {
            cursor.moveToFirst();
            // An unparsable timestamp still inserts the row, without a date.
            assertEquals(0, cursor.getLong(5));
        }
        // Without the force flag a second sync leaves the table alone.
        appVersion = "version=1\n{}";
        ScrollingActivity.fetchNews(false);
        waitForSync();
        // The counter stays at 1: without the force flag the second sync never requests the
        // app-version document, so its new body is ignored.
        assertEquals(1, appVersionRequests);
        assertEquals(1, rows("1"));
        // "Forced update" sets the flag and rebuilds.
        appVersion = APP_VERSION.replace("Circ. 1 gite", "Circ. 9 sciopero");
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.forcedUpdate));
        waitForSync();
        try (Cursor cursor = app.getContentResolver().query(CircolariContract.CONTENT_URI, null, "type=1", null, null)) {
            cursor.moveToFirst();
            assertEquals("Circ. 9 sciopero", cursor.getString(1));
        }
    }

    @Test
    public void syncKeepsForceFlagWhenSectionsAreUnusable() throws Exception {
        serve();
        // One type-1 row is present before each sync, so the test can see whether the table was
        // emptied.
        insertRow("Vecchia", "", 1L, 1, "", 1);
        // A body that is no JSON leaves the table as it was.
        String[] documents = {"version=1\nnot json", APP_VERSION.replace("\"news\":{\"version\":1,", "\"news\":{"),
                APP_VERSION.replace("\"nuovo_sito\":{\"version\":1", "\"nuovo_sito\":{\"version\":2")};
        for (String document : documents) {
            appVersion = document;
            preferences.edit().putBoolean(string(R.string.pref_force_update_fenlefen), true).commit();
            // Cleared so that each round starts like a new screen.
            ScrollingActivity.instance = null;
            startMain();
            // For the non-JSON body the old row survives (1). For the other two bodies the table
            // is emptied (0) but not refilled.
            assertEquals(document == documents[0] ? 1 : 0, rows("1"));
            // A missing or obsolete version stops the rebuild: the flag stays for the next sync.
            assertTrue(preferences.getBoolean(string(R.string.pref_force_update_fenlefen), false));
            assertFalse(preferences.getBoolean(string(R.string.refreshKey), true));
        }
    }

    @Test
    public void connectionAndVersionErrorsShowAlerts() throws Exception {
        // No site at all.
        startMain();
        assertEquals(string(R.string.error_message_connection), alertMessage());
        serve();
        serviceStatus = 500;
        ScrollingActivity.fetchNews(false);
        waitForSync();
        assertEquals(string(R.string.error_message_connection), alertMessage());
        // A 500 on the service message ends the sync before the app-version document is ever
        // requested.
        assertEquals(0, appVersionRequests);
        // A line that is not name=value makes the body unreadable.
        serviceStatus = 200;
        serviceMessage = "subject=Avviso\nno separator\n";
        // Reset, so that the assertion below sees a new dialog and not the previous one with the
        // same text.
        ShadowAlertDialog.reset();
        ScrollingActivity.fetchNews(false);
        waitForSync();
        assertEquals(string(R.string.error_message_connection), alertMessage());
        // A minimum version above the installed one yields the version alert instead of the
        // connection alert.
        serviceMessage = SERVICE_MESSAGE.replace("minVersion=1", "minVersion=99");
        ScrollingActivity.fetchNews(false);
        waitForSync();
        assertEquals(string(R.string.connection_version_error), alertMessage());
    }

    @Test
    public void newServiceMessageOpensOnceAfterFullRefresh() throws Exception {
        serve();
        ActivityController<ScrollingActivity> controller = startMain();
        // Consumes the intent launched during the first start, so that only the one from the
        // resume below is read.
        nextStarted();
        serviceMessage = SERVICE_MESSAGE.replace("subject=Avviso", "subject=Nuovo avviso");
        // The flag makes the next resume run a full refresh, which fetches the changed subject.
        preferences.edit().putBoolean(string(R.string.forceFullRefreshlKey), true).commit();
        controller.pause().resume();
        waitForSync();
        // A subject that differs from the stored one opens the message screen once.
        Intent opened = nextStarted();
        assertEquals(ServiceMessage.class.getName(), opened.getComponent().getClassName());
        ServiceMessage screen = Robolectric.buildActivity(ServiceMessage.class, opened).setup().get();
        assertEquals("Nuovo avviso", ((TextView) screen.findViewById(R.id.serviceMessageHeader)).getText().toString());
        assertEquals("Scuola chiusa lunedì", ((TextView) screen.findViewById(R.id.serviceMessageText)).getText().toString());
        controller.pause().resume();
        // The subject is now the stored one, so a further resume opens nothing.
        assertNull(nextStarted());
    }

    @Test
    public void serviceMessageShowsPlaceholderWhenEmpty() {
        // Started with no message stored, the screen falls back to its placeholder text.
        ServiceMessage screen = Robolectric.buildActivity(ServiceMessage.class).setup().get();
        assertEquals("nessun messaggio disponibile", ((TextView) screen.findViewById(R.id.serviceMessageText)).getText().toString());
    }

    @Test
    public void optionsMenu() throws Exception {
        serve();
        ScrollingActivity activity = startMain().get();
        nextStarted();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(Preferences.class.getName(), nextStarted().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.serviceMessage));
        assertEquals(ServiceMessage.class.getName(), nextStarted().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.sendToFriend));
        // Sharing goes through a chooser, so the real share intent is carried in EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.synerex.newsliceoaristoteleroma"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.clipLast));
        // Copying the last circular joins its title and its attachment names. The names are
        // separated by ";" and set on a second line after the title.
        assertEquals("Uscita\na.pdf;b.pdf", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string(R.string.ClipSavedAlert), ShadowToast.getTextOfLatestToast());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.clipAll));
        // Entries are separated by a blank line; four served rows give four parts.
        assertEquals(4, clipboard.getPrimaryClip().getItemAt(0).getText().toString().split("\n\n").length);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.app_info));
        assertEquals(string(R.string.app_info), alertMessage());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.rate_us));
        assertEquals("market://details?id=com.synerex.newsliceoaristoteleroma", nextStarted().getData().toString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.mailAutor));
        androidx.appcompat.app.AlertDialog mail = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button appends a dump of the settings to the mail body.
        mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent withSettings = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(withSettings.getStringExtra(Intent.EXTRA_TEXT).contains("PREF_NOTIFICATION_ACTIVE = true"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.mailAutor));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The mail chooser starts from a posted task, so the main looper must run before
        // nextStarted() sees it.
        ShadowLooper.idleMainLooper();
        Intent plain = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The negative button sends the mail with no body text and only the recipient.
        assertNull(plain.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("feedback@app.example", plain.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void buttonsOpenSharePagesListsMailAndDial() {
        ScrollingActivity activity = Robolectric.buildActivity(ScrollingActivity.class).setup().get();
        nextStarted();
        // Each row holds a view id, the kind of intent expected and the value it must carry.
        Object[][] expected = {
                {R.id.scrPriRitButton, "view", string(R.string.url_fenlefen)},
                {R.id.gliList1ButtonA, "share", string(R.string.url_fenlefen)},
                {R.id.gliList1ButtonC, "open", "fenlefen.ClassevivaActivity"},
                {R.id.gliList1ButtonE, "view", string(R.string.url_cv)},
                {R.id.gliList1ButtonB, "share", string(R.string.url_cv)},
                {R.id.gliList1ButtonF, "mail", "rmps50000t@istruzione.it"},
                {R.id.gliList1ButtonG, "view", "tel:06121123600"},
                {R.id.gliList1ButtonD, "view", "tel:06121123640"},
                {R.id.callButton, "open", "fenlefen.FenlefenActivity"},
                {R.id.mapButton, "view", string(R.string.url_fenlefen2)},
                {R.id.scrApeButton, "share", string(R.string.url_fenlefen2)},
                {R.id.scrUriButton, "open", "fenlefen.NewsActivity"},
                {R.id.scrRcButton, "view", string(R.string.url_news)},
                {R.id.loginButton, "share", string(R.string.url_news)},
                {R.id.scrPtofButton, "open", "fenlefen.FenlefenEduItActivity"}};
        for (Object[] row : expected) {
            activity.findViewById((Integer) row[0]).performClick();
            Intent intent = nextStarted();
            String value = (String) row[2];
            // "view" compares the data URI. "share" and "mail" unwrap the chooser's EXTRA_INTENT.
            // The default "open" case compares the explicit component, prefixed with the app
            // package.
            switch ((String) row[1]) {
                case "view":
                    assertEquals(value, intent.getData().toString());
                    break;
                case "share":
                    assertTrue(((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(value));
                    break;
                case "mail":
                    assertEquals(value, ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
                    break;
                default:
                    assertEquals("com.synerex.newsliceoaristoteleroma." + value, intent.getComponent().getClassName());
            }
        }
    }

    @Test
    public void batteryTipOpensSettingsThenWelcomeTipOnce() throws Exception {
        serve();
        ActivityController<ScrollingActivity> controller = startMain();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        // The first start after a sync shows tip 2, the battery tip.
        assertEquals(app.getResources().getStringArray(R.array.tip_messages)[2], shadowOf(tip).getMessage().toString());
        nextStarted();
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting the battery tip opens the battery-optimisation settings and stores tip2 as
        // false, so that tip is not shown again.
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", nextStarted().getAction());
        assertFalse(preferences.getBoolean("tip2", true));
        controller.pause().resume();
        // The next resume shows tip 0.
        assertEquals(app.getResources().getStringArray(R.array.tip_messages)[0], alertMessage());
        ShadowAlertDialog.reset();
        controller.pause().resume();
        // After tip 0 has been shown, a further resume shows no tip.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A new process of the same version shows no tip; one after an update shows tip 0 again.
        for (int versionCode : new int[]{1, 2}) {
            // Version code 1 matches the running version, while 2 simulates an update.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
            NewsRefresher.splashShown = false;
            // Resets the static splash and tip state, as a new process would.
            Arrays.fill(NewsRefresher.tipEnabled, true);
            startMain();
            // Only the simulated update (version code 2) produces a dialog.
            assertEquals(versionCode == 2, ShadowAlertDialog.getLatestAlertDialog() != null);
        }
        assertEquals(app.getResources().getStringArray(R.array.tip_messages)[0], alertMessage());
    }
}
