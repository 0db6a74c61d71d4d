/*
 * Maps each menu view to one action by an index fixed at construction. The actions open school web
 * pages, share their links through AppUtils.shareWithFooter, launch in-app activities, compose an
 * email to the school, dial one of two numbers, or ask for notification permission. Every action
 * runs through the ScrollingActivity passed to the constructor. On older Android that activity is
 * also told directly that notifications may proceed.
 */
package app.listeners;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import app.permissions.PermissionRequester;

import com.synerex.newsliceoaristoteleroma.R;
import com.synerex.newsliceoaristoteleroma.ScrollingActivity;
import com.synerex.newsliceoaristoteleroma.fenlefen.FenlefenActivity;
import com.synerex.newsliceoaristoteleroma.fenlefen.FenlefenEduItActivity;
import com.synerex.newsliceoaristoteleroma.fenlefen.ClassevivaActivity;
import com.synerex.newsliceoaristoteleroma.fenlefen.NewsActivity;

/**
 * Handles menu taps. The index picks one fixed action: 0–14 are listed cases, and any other value
 * opens FenlefenEduItActivity.
 */
public final class MenuClickListener implements View.OnClickListener {

    /**
     * Chosen per view when the listener is built; the tapped View passed to onClick is never
     * consulted.
     */
    public final int index;

    /**
     * Serves both as the Context for string lookups and explicit intents, and as the caller of
     * startActivity.
     */
    public final ScrollingActivity activity;

    public MenuClickListener(ScrollingActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                // ACTION_VIEW on the parsed URL lets the system pick a handler such as a browser;
                // if no app can handle it, startActivity throws ActivityNotFoundException.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_fenlefen))));
                break;
            case 1:
                // The share text is a fixed title line, a newline, then the URL from resources,
                // for example the title followed by the value of url_fenlefen.
                String c = "Fenlefen nuovo sito\n" +
                        activity.getString(R.string.url_fenlefen);

                AppUtils.shareWithFooter(activity, c);
                break;
            case 2:
                activity.startActivity(new Intent(activity, ClassevivaActivity.class));
                break;
            case 3:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_cv))));
                break;
            case 4:
                // Reuses the String c declared in case 1, because all switch cases share one
                // scope; redeclaring it here would not compile.
                c = "Fenlefen Registro elettronico\n" +
                        activity.getString(R.string.url_cv);

                AppUtils.shareWithFooter(activity, c);
                break;
            case 5:
                // Only the recipient is set, with no subject or body, and createChooser makes the
                // system show the app picker.
                Intent i2 = new Intent(Intent.ACTION_SEND);
                i2.setType("text/html");
                i2.putExtra(Intent.EXTRA_EMAIL, new String[]{"rmps50000t@istruzione.it"});
                activity.startActivity(Intent.createChooser(i2, "Email a LSSA"));
                break;
            case 6:
                // ACTION_DIAL only fills the number into the dialer, so no call permission is
                // needed and the user still places the call.
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "06121123600", null)));
                break;
            case 7:
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "06121123640", null)));
                break;
            case 8:
                // On Tiramisu and later the notification permission goes through
                // PermissionRequester. Earlier versions have no such permission, skip the request
                // and continue straight to onNotificationPermissionReady.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    String[] permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                    PermissionRequester.requestPermissions(activity, permissions);
                } else
                    activity.onNotificationPermissionReady();
                break;
            case 9:
                activity.startActivity(new Intent(activity, FenlefenActivity.class));
                break;
            case 10:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_fenlefen2))));
                break;
            case 11:
                // Same title-plus-URL sharing as cases 1 and 4, here for url_fenlefen2.
                c = "Nuova circolare\n" +
                        activity.getString(R.string.url_fenlefen2);

                AppUtils.shareWithFooter(activity, c);
                break;
            case 12:
                activity.startActivity(new Intent(activity, NewsActivity.class));
                break;
            case 13:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_news))));
                break;
            case 14:
                c = "News dal sito\n" +
                        activity.getString(R.string.url_news);

                AppUtils.shareWithFooter(activity, c);
                break;
            default:
                activity.startActivity(new Intent(activity, FenlefenEduItActivity.class));
                break;
        }
    }
}
