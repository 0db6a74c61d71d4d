/*
 * Runs the app's main screen, which shows four last-update dates and a grid of buttons and starts
 * news syncs. onCreate creates the notification channel, subscribes to the news topic, wires every
 * button to a MenuClickListener by an integer code, draws the dates and starts a first sync. It
 * also creates the NewsRefresher that onResume later uses for tips. onResume works through a fixed
 * order: notification warning, full refresh, normal refresh, pending service message, battery tip,
 * then the splash tip. A refresh or a shown battery tip ends that pass early. Dates are read from
 * default shared preferences as strings of seconds.
 */
package com.synerex.newsliceoaristoteleroma;

import app.listeners.AppUtils;
import app.listeners.DialogClickListener;
import app.listeners.MenuClickListener;
import app.listeners.SyncTask;

import html.HtmlUtils;

import app.permissions.PermissionRequester;

import app.news.NewsRefreshListener;
import app.news.NewsRefresher;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Calendar;
import java.util.Date;

public class ScrollingActivity extends AppCompatActivity implements NewsRefreshListener {

    /**
     * Assigned in onCreate to the sync wheel; being public and static, it can be reached without a
     * reference to the activity.
     */
    public static ProgressBar progressBar;
    /**
     * Set in onCreate; updateDateViews does nothing while it is still null.
     */
    public static ScrollingActivity instance = null;
    /**
     * Created in onCreate and used by onResume, which the lifecycle always runs after onCreate.
     */
    public NewsRefresher tipManager = null;

    /**
     * Each call starts a new SyncTask with the flag; onResume passes true only when the
     * full-refresh preference is set.
     */
    public static void fetchNews(boolean clearCache) {
        new SyncTask().execute(clearCache);
    }

    public static void subscribeToNewsTopic() {
        // Called from onCreate and again from onNotificationPermissionReady.
        FirebaseMessaging.getInstance().subscribeToTopic("newsLSSA");
    }

    public void openServiceMessageIfNew() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean newServiceMessage = settings.getBoolean(this.getString(R.string.newServiceMessageKey), false);
        // The flag is cleared and committed before the activity starts, so one new message opens
        // the screen only once.
        if (newServiceMessage) {
            SharedPreferences.Editor settingsEdit = settings.edit();
            settingsEdit.putBoolean(this.getString(R.string.newServiceMessageKey), false);
            settingsEdit.commit();
            Intent intent = new Intent(this, ServiceMessage.class);
            startActivity(intent);
        }
    }

    public void updateDateViews() {
        // Called before onCreate has set instance, it returns without touching any view.
        if (instance == null) return;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        setDateText(settings, R.string.lastModCircDateStrKey, findViewById(R.id.lastupdateSynch2Date_circ));
        setDateText(settings, R.string.lastModSynchDateStrKey, findViewById(R.id.lastupdateSynch2Date_synch));
        setDateText(settings, R.string.lastModServMsgDateStrKey, findViewById(R.id.lastupdateSynch2Date_srv));
        setDateText(settings, R.string.lastModutiDateStrKey, findViewById(R.id.lastupdateSynch2Date_uti));
        // Clearing the datesChanged flag makes later updateSmBadge calls redraw only the
        // service-message date until the flag is set again.
        SharedPreferences.Editor settingsEdit = settings.edit();
        settingsEdit.putBoolean(this.getString(R.string.datesChangedKey), false);
        settingsEdit.commit();
    }

    /**
     * Redraws the service-message date after the message was fetched, and the other dates too
     * when the fetched lines changed them.
     */
    public void updateSmBadge() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        if (settings.getBoolean(getString(R.string.datesChangedKey), false)) {
            updateDateViews();
        } else {
            setDateText(settings, R.string.lastModServMsgDateStrKey, findViewById(R.id.lastupdateSynch2Date_srv));
        }
    }

    /**
     * Notifications may be posted: the warning goes and the topic is subscribed.
     */
    public void onNotificationPermissionReady() {
        findViewById(R.id.notificationsDisabled).setVisibility(View.GONE);
        subscribeToNewsTopic();
    }

    public void showNotificationAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.notificationsDisabledMsg).setTitle(R.string.settings);
        DialogInterface.OnClickListener dialogClickListener = new DialogClickListener(3, this);
        builder.setPositiveButton(android.R.string.ok, dialogClickListener);
        AlertDialog notificationAlert = builder.create();
        notificationAlert.show();
    }

    /**
     * Formats one stored time with AppUtils.dateFormatSlash, adds the prefix_src text for today or
     * prefix_tmm for yesterday, and colours it by age. Ages under 24 h are red, under 72 h yellow,
     * anything older white. A null view is skipped, a missing key falls back to the default
     * string, and a stored value that isn't a number makes Long.parseLong throw.
     */
    public void setDateText(
            SharedPreferences settings,
            int dateStrKey,
            TextView lastupdateSynchDate) {


        // One reading of "now" serves both the calendar-day checks and the age difference, so both
        // use the same instant.
        Calendar cal = Calendar.getInstance();
        if (lastupdateSynchDate == null) {
            return;
        } else {
            // stored values are in seconds
            long lastUpdateSynch2 = 1000L *
                    Long.parseLong(settings.getString(getString(dateStrKey), "1483228800"));

            Date lastupdateSynchDateDate = new Date(lastUpdateSynch2);
            Calendar lastupdateSynch2Cal = Calendar.getInstance();
            lastupdateSynch2Cal.setTime(lastupdateSynchDateDate);
            String lastupdateSynch2DateStr = AppUtils.dateFormatSlash.format(lastupdateSynchDateDate);
            if ((lastupdateSynch2Cal.get(Calendar.YEAR) == cal.get(Calendar.YEAR))
                    && (lastupdateSynch2Cal.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR))) {
                lastupdateSynch2DateStr = this.getString(R.string.prefix_src) + lastupdateSynch2DateStr;
            } else {
                // check if the date was the day before today
                lastupdateSynch2Cal.add(Calendar.DAY_OF_WEEK, 1);
                if ((lastupdateSynch2Cal.get(Calendar.YEAR) == cal.get(Calendar.YEAR))
                        && (lastupdateSynch2Cal.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR))) {
                    lastupdateSynch2DateStr = this.getString(R.string.prefix_tmm) + lastupdateSynch2DateStr;
                }
            }
            // Example: a time stored 50 hours ago is at least 24 h old but under 72 h, so it is
            // drawn yellow. A time in the future gives a negative difference and is drawn red.
            if (cal.getTimeInMillis() - lastUpdateSynch2 < (24L * 3600 * 1000)) {
                lastupdateSynchDate.setTextColor(Color.RED);
            } else if (cal.getTimeInMillis() - lastUpdateSynch2 < (72L * 3600 * 1000)) {
                lastupdateSynchDate.setTextColor(Color.YELLOW);
            } else {
                lastupdateSynchDate.setTextColor(Color.WHITE);
            }
            lastupdateSynchDate.setText(lastupdateSynch2DateStr);
        }
    }

    /**
     * Creates the main view of the app.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scrolling_activity);
        // Must be set before updateDateViews further down, which otherwise returns early.
        instance = this;

        // NotificationChannel only exists from API 26, so older systems skip the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library

            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("LiceoAristoteleNewsId",
                    name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        subscribeToNewsTopic();

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle(getTitle());
        // Each button gets its own MenuClickListener code; codes 0 to 15 are used in this method,
        // and 8 goes to the notifications-disabled text.
        findViewById(R.id.callButton).setOnClickListener(new MenuClickListener(this, 9));
        findViewById(R.id.mapButton).setOnClickListener(new MenuClickListener(this, 10));
        findViewById(R.id.scrApeButton).setOnClickListener(new MenuClickListener(this, 11));
        findViewById(R.id.scrUriButton).setOnClickListener(new MenuClickListener(this, 12));
        findViewById(R.id.scrRcButton).setOnClickListener(new MenuClickListener(this, 13));
        findViewById(R.id.loginButton).setOnClickListener(new MenuClickListener(this, 14));
        findViewById(R.id.scrPtofButton).setOnClickListener(new MenuClickListener(this, 15));
        findViewById(R.id.scrPriRitButton).setOnClickListener(new MenuClickListener(this, 0));
        findViewById(R.id.gliList1ButtonA).setOnClickListener(new MenuClickListener(this, 1));
        findViewById(R.id.gliList1ButtonC).setOnClickListener(new MenuClickListener(this, 2));
        findViewById(R.id.gliList1ButtonE).setOnClickListener(new MenuClickListener(this, 3));
        findViewById(R.id.gliList1ButtonB).setOnClickListener(new MenuClickListener(this, 4));
        findViewById(R.id.gliList1ButtonF).setOnClickListener(new MenuClickListener(this, 5));
        findViewById(R.id.gliList1ButtonG).setOnClickListener(new MenuClickListener(this, 6));
        findViewById(R.id.gliList1ButtonD).setOnClickListener(new MenuClickListener(this, 7));
        updateDateViews();
        progressBar = findViewById(R.id.syncWheel);

        // The first sync on creation keeps the cache (false); a full refresh is only asked for
        // from onResume.
        fetchNews(false);

        tipManager = new NewsRefresher(this);
        // The activity registers itself in the refresher's listener list, as it implements
        // NewsRefreshListener.
        tipManager.listeners.add(this);

        TextView notificationDisabled = findViewById(R.id.notificationsDisabled);
        notificationDisabled.setOnClickListener(new MenuClickListener(this, 8));
    }

    /**
     * Creates the options meny of the app
     * @param menu The menu itself
     * @return  return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        return true;
    }

    /**
     * defines the action associated with the menu items
     * @param item the selected menu items
     * @return  return true  or the super call
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every handled item returns true; ids not matched fall through to the superclass.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, Preferences.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.serviceMessage) {
            Intent intent = new Intent(this, ServiceMessage.class);
            startActivity(intent);
            return true;

        } else if (id == R.id.forcedUpdate) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor settingsEdit = settings.edit();
            // commit writes synchronously, so the forced-update flag is stored before the sync is
            // started.
            settingsEdit.putBoolean(this.getString(R.string.forcedUpdateKey), true);
            settingsEdit.commit();
            fetchNews(false);
            return true;

        } else if (id == R.id.sendToFriend) {
            AppUtils.shareText(this, "https://play.google.com/store/apps/details?id=com.synerex.newsliceoaristoteleroma");
            return true;
        } else if (id == R.id.serviceMessage) {
            Intent intent = new Intent(this, ServiceMessage.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.clipLast) {
            NewsRefresher.copyToClipboard(this, false);
            Toast.makeText(this, R.string.ClipSavedAlert, Toast.LENGTH_LONG).show();
            return true;
        } else if (id == R.id.clipAll) {
            NewsRefresher.copyToClipboard(this, true);
            Toast.makeText(this, R.string.ClipAllSavedAlert, Toast.LENGTH_LONG).show();
            return true;
        } else if (id == R.id.app_info) {
            AppUtils.showAlert(
                    this,
                    R.string.aboutMsg,
                    R.string.app_info);
            return true;
        } else if (id == R.id.mailAutor) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            // The three buttons pass codes 0, 1 and 2 to DialogClickListener, and tapping outside
            // cancels the dialog.
            builder.setMessage("Per aiutare l'autore nella comprensione di eventuali problemi è utile "
                    + "inviare i valori delle impostazioni correnti.\nVuoi includere nella mail i valori delle impostazioni?")
                    .setTitle("Mail all\'autore");
            builder.setPositiveButton("Sì", new DialogClickListener(0, this));
            builder.setNegativeButton("No", new DialogClickListener(1, this));
            builder.setNeutralButton("Annulla", new DialogClickListener(2, this));
            builder.setCancelable(true);
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        } else if (id == R.id.rate_us) {
            // The market: scheme opens the store page for this package.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionRequester.REQUEST_CODE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    showNotificationAlert();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // check if we have to warn about notifications:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N /* 24 */) {
            TextView notificationsDisabled = findViewById(R.id.notificationsDisabled);
            NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            // The warning shows only when the app's own notification setting is on (default true)
            // and the system reports notifications disabled for the app.
            if (!sharedPreferences.getBoolean(getString(R.string.notifKey), true)) {
                notificationsDisabled.setVisibility(View.GONE);
            } else {
                if (nm.areNotificationsEnabled()) {
                    notificationsDisabled.setVisibility(View.GONE);
                } else {
                    notificationsDisabled.setText(HtmlUtils.fromHtml(this.getString(R.string.notificationsDisabled)));
                    notificationsDisabled.setVisibility(View.VISIBLE);
                }
            }
        }
        // A full refresh takes priority over a normal one, and both return early, so that pass
        // shows no service message or tip.
        if (sharedPreferences.getBoolean(getString(R.string.forceFullRefreshlKey), false)) {
            fetchNews(true);
            return;
        }
        if (sharedPreferences.getBoolean(getString(R.string.refreshKey), false)) {
            fetchNews(false);
            return;
        }

        openServiceMessageIfNew();

        // The battery-optimization check is attempted only from API 23; if it throws, the tip is
        // skipped by treating the app as already ignoring.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            boolean alreadyIgnoring = false;
            try {
                alreadyIgnoring = PermissionRequester.isIgnoringBatteryOptimizations(pm);
            } catch (Exception e) {
                Log.d("mdc: iIBO", e.getMessage());
                // skip the battery tip when the check fails
                alreadyIgnoring = true;
            }
            // When showTip(2, false) reports that it showed the tip, onResume stops so the splash
            // tip isn't also shown.
            if (!alreadyIgnoring &&
                    tipManager.showTip(2,
                            false)) {
                return;
            }
        }

        // re-enable the first tip once after each app update
        NewsRefresher tips = this.tipManager;
        Context context = tips.context;
        SharedPreferences tipPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // "splashTip" holds the version code for which tip 0 was last re-enabled. Example: stored
        // 5 and installed 6 enables tip 0 and stores 6; the next resume finds 6 < 6 false.
        int lastSplashVersion = tipPreferences.getInt("splashTip", 0);
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("NameNotFoundException");
            // A version code of -1 makes the check below fail, so tip 0 isn't re-enabled when the
            // lookup fails.
            versionCode = -1;
        } catch (Exception e) {
            System.out.println("Unexpected exception getting version number");
            versionCode = -1;
        }
        if (versionCode > -1 && lastSplashVersion < versionCode) {
            SharedPreferences.Editor tipEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            String tipKey = "tip" + String.valueOf(0);
            NewsRefresher.tipEnabled[0] = true;
            tipEditor.putBoolean(tipKey, true);
            tipEditor.commit();
            SharedPreferences.Editor versionEditor = tipPreferences.edit();
            versionEditor.putInt("splashTip", versionCode);
            versionEditor.commit();
        }
        // if all else fails do splash screen:
        if (!NewsRefresher.splashShown) {
            tips.showTip(0,
                    true);
            NewsRefresher.splashShown = true;
        }
    }
}
