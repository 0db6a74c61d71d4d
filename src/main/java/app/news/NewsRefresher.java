package app.news;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import app.listeners.AppUtils;
import app.listeners.DialogClickListener;

import com.synerex.newsliceoaristoteleroma.R;

import data.CircolariContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the tips (0 welcome after each update, 2 battery optimization, 3 news screen) and gives
 * the texts about the brands whose battery saving stops the notifications.
 */
public final class NewsRefresher {

    /**
     * Whether each tip may still be shown; kept with the stored flags "tip0" … "tip3".
     */
    public static boolean[] tipEnabled = {true, true, true, true};

    public static boolean splashShown = false;

    /**
     * Indexed by AppUtils.getBrandId(): 0 for any other brand.
     */
    public static final String[] brandNames = {"", "Samsung", "Huawei", "Sony", "Asus", "Xiaomi"};

    public final Context context;

    public final List<NewsRefreshListener> listeners = new ArrayList<>();

    public NewsRefresher(Context context) {
        this.context = context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        for (int i = 0; i < tipEnabled.length; i++)
            tipEnabled[i] = preferences.getBoolean("tip" + i, true);
    }

    /**
     * Shows the tip when it is enabled, forced or not, and then switches it off. Returns whether
     * it was shown.
     */
    public boolean showTip(int tip, boolean force) {
        if (!tipEnabled[tip]) return false;
        tipEnabled[tip] = false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("tip" + tip, false);
        editor.commit();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getStringArray(R.array.tip_titles)[tip]);
        builder.setMessage(context.getResources().getStringArray(R.array.tip_messages)[tip]);
        if (tip == 2)
            builder.setPositiveButton(R.string.settings, new DialogClickListener(4, this));
        else
            builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
        return true;
    }

    /**
     * Reads the tip's stored flag again and shows the tip if it allows.
     */
    public boolean refresh(int tip, boolean force) {
        tipEnabled[tip] = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tip" + tip, true);
        return showTip(tip, force);
    }

    /**
     * Copies the newest entry, or all entries newest first, as title and link.
     */
    public static void copyToClipboard(Context context, boolean all) {
        StringBuilder text = new StringBuilder();
        Cursor cursor = context.getContentResolver().query(CircolariContract.CONTENT_URI,
                new String[]{"title", "link"}, null, null, "datetime DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (text.length() > 0) text.append("\n\n");
                text.append(cursor.getString(0)).append('\n').append(cursor.getString(1));
                if (!all) break;
            }
            cursor.close();
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("News Liceo Aristotele", text.toString()));
    }

    public static String getRefreshIntervalSummary() {
        return "Su " + brandNames[AppUtils.getBrandId()]
                + " il risparmio energetico può ritardare le notifiche: tocca per sapere come evitarlo";
    }

    public static String getTitle() {
        int brand = AppUtils.getBrandId();
        return brand > 0 ? "Notifiche su " + brandNames[brand] : "Notifiche in ritardo";
    }

    public static String getMessage() {
        switch (AppUtils.getBrandId()) {
            case 1:
                return "Impostazioni > Assistenza dispositivo > Batteria: togli l'app dalle app in sospensione.";
            case 2:
                return "Impostazioni > Batteria > Avvio app: gestisci l'app manualmente e consenti l'esecuzione in background.";
            case 3:
                return "Impostazioni > Batteria > STAMINA: aggiungi l'app alle eccezioni.";
            case 4:
                return "Mobile Manager > Gestione avvio automatico: consenti l'avvio dell'app.";
            case 5:
                return "Sicurezza > Autorizzazioni > Avvio automatico: attiva l'app; Batteria: nessuna restrizione.";
            default:
                return "Se le notifiche arrivano in ritardo, escludi l'app dall'ottimizzazione della batteria.";
        }
    }
}
