/*
 * Base for the Robolectric tests. Before each test it resets the app's static state and starts
 * Firebase through its init provider, and after each test it waits for any main-screen sync and
 * stops the local server. Subclasses add rows through the content provider, can serve the two
 * documents with serve(), and use waitUntil so that background queries and syncs can land on the
 * main looper.
 */
package com.synerex.newsliceoaristoteleroma;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import app.cache.CacheHolder;
import app.news.NewsRefresher;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpServer;

import data.CircolariContract;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts each test as the host starts the app (Firebase's init provider), clears what the app
 * keeps in static fields, and serves the school's two documents on this machine when asked.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Read line by line as name=value: subject, body and minVersion have their own preferences,
     * and the last line, which has another name, is stored as a plain string preference.
     */
    public static final String SERVICE_MESSAGE = "subject=Avviso\nbody=<b>Scuola chiusa</b> lunedì\nminVersion=1\n"
            + "lastModCircDate=1500000000\n";
    /**
     * A version line followed by JSON with four sections. One entry carries a timestamp that is
     * not a date, and the evreg entry lists two file names joined by a semicolon.
     */
    public static final String APP_VERSION = "version=1\n{\"fenlefen\":{\"version\":1,"
            + "\"a\":{\"titolo\":\"Circ. 1 gite\",\"link\":\"http://www.liceoaristotele.it/circ/1.pdf\",\"id\":1,\"numero\":1,\"timestamp\":\"2026-12-01 10:00:00\"}},\n"
            + "\"news\":{\"version\":1,\"n\":{\"title\":\"Open day\",\"text\":\"<img src=x>https://www.liceoaristotele.it/news/1\",\"id\":2,\"timestamp\":\"2026-12-02 10:00:00\"}},\n"
            + "\"nuovo_sito\":{\"version\":1,\"s\":{\"titolo\":\"Circ. 2 orari\",\"link\":\"https://www.liceoaristotele.it/c2\",\"id\":3,\"numero\":2,\"timestamp\":\"bad\"}},\n"
            + "\"evreg\":{\"e\":{\"titolo\":\"Uscita\",\"nome_file\":\"a.pdf;b.pdf\",\"id_classeviva\":4,\"evento_data\":\"03-12-2026\"}}}";

    public Application app;
    public SharedPreferences preferences;
    public HttpServer server;
    /**
     * These fields are read when each request arrives, so a test can change the status or a body
     * after serve() has started.
     */
    public int serviceStatus = 200;
    public String serviceMessage = SERVICE_MESSAGE;
    public String appVersion = APP_VERSION;
    /**
     * Incremented on the server's thread for every request of the version document.
     */
    public int appVersionRequests;

    @Before
    public void startApp() {
        // Cleared first so the app starts with no screen, no store and every tip enabled, whatever
        // an earlier test left behind.
        ScrollingActivity.instance = null;
        CacheHolder.instance.store = null;
        NewsRefresher.splashShown = false;
        Arrays.fill(NewsRefresher.tipEnabled, true);
        // Clearing the Firebase instances lets the init provider set up the default app again in
        // each test.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.synerex.newsliceoaristoteleroma.firebaseinitprovider");
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void stopServer() {
        // A sync still running would go on with the next test's screen.
        if (ScrollingActivity.instance != null) waitForSync();
        if (server != null) server.stop(0);
    }

    /** Serves service_message_url and app_version_url on this machine. */
    public void serve() throws Exception {
        // The port is fixed on the loopback address, and stopServer closes it after each test so
        // the next test can bind it again.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8642), 0);
        server.createContext("/servicemessage.txt", exchange -> {
            byte[] body = serviceMessage.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(serviceStatus, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/appversion.txt", exchange -> {
            appVersionRequests++;
            byte[] body = appVersion.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** Launches the main screen and lets its start-up sync finish. */
    public ActivityController<ScrollingActivity> startMain() {
        ActivityController<ScrollingActivity> controller = Robolectric.buildActivity(ScrollingActivity.class).setup();
        waitForSync();
        return controller;
    }

    public void waitForSync() {
        waitUntil(() -> ScrollingActivity.progressBar.getVisibility() == View.GONE);
    }

    public static void waitUntil(BooleanSupplier condition) {
        // Polls at most 200 times, 25 ms apart, about 5 s in all. Each round idles the main looper
        // so that results posted by worker threads are delivered, and the test fails if the
        // condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * count goes into the liceoid column and mdcid is always 1; type decides which list screen's
     * query returns the row.
     */
    public void insertRow(String title, String link, long datetime, int count, String text, int type) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("link", link);
        values.put("mdcid", 1);
        values.put("datetime", datetime);
        values.put("liceoid", count);
        values.put("text", text);
        values.put("type", type);
        app.getContentResolver().insert(CircolariContract.CONTENT_URI, values);
    }

    /**
     * Pops the next intent started from the application, or null when none is left. Tests call it
     * once beforehand to drain earlier intents.
     */
    public Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    public String string(int id) {
        return app.getString(id);
    }
}
