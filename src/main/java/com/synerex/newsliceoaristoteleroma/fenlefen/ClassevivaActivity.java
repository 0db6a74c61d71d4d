/*
 * Lists the content-provider rows of entry type "4" whose text matches a saved search, in a
 * RecyclerView backed by a ClassevivaAdapter. onCreate builds the list and registers loader 47
 * with this activity as its callbacks. onCreateLoader turns searchText into query arguments, and
 * onLoadFinished and onLoaderReset hand the resulting Cursor, or null, to the adapter and redraw
 * it. searchText is the shared state: onResume reads it from default shared preferences before
 * attaching the loader and reloading, and onPause writes it back under the same key. The toolbar
 * search item opens a dialog whose positive button goes to a SearchDialogClickListener.
 */
package com.synerex.newsliceoaristoteleroma.fenlefen;

import app.cache.LoaderHelper;
import app.fenlefen.list.ClassevivaAdapter;
import app.fenlefen.list.ClassevivaHost;
import app.fenlefen.list.SearchDialogClickListener;
import app.listeners.AppUtils;

import app.callbacks.LoaderCallbacks;

import data.CircolariContract;

import app.loader.QueryLoader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AlertBuilder;
import app.ui.BaseActivity;
import app.ui.ClickHandler;

import com.synerex.newsliceoaristoteleroma.R;

public class ClassevivaActivity extends BaseActivity implements LoaderCallbacks, ClassevivaHost {
    /**
     * Each loader callback below sets this adapter's cursor field and then notifies it, so the
     * list redraws from the latest query result.
     */
    public ClassevivaAdapter adapter;

    @Override
    public final boolean onSupportNavigateUp() {
        // Closes this screen when the toolbar up arrow is pressed; returning true marks the
        // navigation as handled.
        finish();

        return true;
    }

    /**
     * actionType 0 opens url in whichever app handles ACTION_VIEW for it, 1 shares it with the
     * description, and any other value does nothing. For description "Gita" and url "u" the shared
     * text is "Circolare della scuola:\n\nGita\n\nu", which is passed to AppUtils.shareWithFooter.
     */
    public final void openOrShare(int actionType, String description, String url) {
        if (actionType == 0) {
            Uri uriUrl = Uri.parse(url);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            startActivity(launchBrowser);
        } else if (actionType == 1) {
            String sendTxt = "Circolare della scuola:\n\n" + description + "\n\n" + url;
            AppUtils.shareWithFooter(this, sendTxt);
        }
    }

    /**
     * Current search filter, read by onCreateLoader. The empty default gives the pattern "%%",
     * which matches every non-null value, so no text restriction applies.
     */
    public String searchText = "";

    @Override
    public final void onLoaderReset() {
        // Dropping the reference keeps the adapter from reading a cursor that the loader has
        // released.
        adapter.cursor = null;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onLoadFinished(Object data) {
        // The cast assumes the loader delivers a Cursor; any other type throws ClassCastException
        // here.
        Cursor cursor = (Cursor) data;
        adapter.cursor = cursor;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final QueryLoader onCreateLoader(int id) {
        // 47 must match the id passed to register in onCreate and to attach in onResume; any other
        // id reaches the exception below.
        if (id == 47) {
            // Entry type and LIKE pattern for the current search text
            String[] selectionArgs = new String[]{"4", "%" + searchText + "%"};
            // For searchText "gita" the arguments are {"4", "%gita%"}.
            return new QueryLoader(this, CircolariContract.CONTENT_URI, selectionArgs);
        }

        throw new RuntimeException("Loader Not Implemented: " + id);
    }


    public RecyclerView recyclerView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_classeviva);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_classeviva));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.classeviva_list_recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes do not change the size of the RecyclerView
        // itself, so it can skip relaying itself out.
        recyclerView.setHasFixedSize(true);

        // The adapter is assigned before the loader is registered because onLoadFinished and
        // onLoaderReset dereference it.
        adapter = new ClassevivaAdapter(this, this);
        recyclerView.setAdapter(adapter);

        LoaderHelper.from(this).register(47, this);

        Toast.makeText(this, R.string.update_in_progress, Toast.LENGTH_LONG).show();

        // This screen uses the _classeviva view ids, not the ids shared by the fenlefen and news
        // screens.
        ImageButton closeSearchButton = findViewById(R.id.close_search_button_classeviva);
        closeSearchButton.setOnClickListener(new ClickHandler(7, this));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_search, menu);

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.search) {
            AlertBuilder builder = new AlertBuilder(this);
            // Inflated with a null parent because the dialog, not this activity's layout, hosts
            // the view; the same view is handed to the listener below.
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_search, null);
            builder.setView(dialogView);
            builder.setPositiveButton(new SearchDialogClickListener(ClassevivaActivity.this, dialogView, 2));
            builder.configure();
            builder.create().show();

            return true;
        }

        // Any item other than R.id.search falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // onResume sees the value even before the write ends.
        SharedPreferences.Editor searchPrefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
        searchPrefs.putString(getResources().getString(R.string.pref_search_classeviva_key), searchText);
        searchPrefs.apply();

        // The search bar is hidden on every pause; onResume shows it again only when the saved
        // text is non-empty.
        findViewById(R.id.serach_layout_classeviva).setVisibility(View.GONE);
        hideSearch();
    }

    @Override
    public final void onResume() {
        // Restored before attach and reloadList so that a loader created from here on builds its
        // pattern from the saved text; "" is used when nothing was saved.
        searchText = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.pref_search_classeviva_key), "");
        LoaderHelper.from(this).attach(47, this);

        // With an empty search the bar stays hidden, as onPause left it.
        if (searchText.length() > 0) {
            findViewById(R.id.serach_layout_classeviva).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.search_text_classeviva)).setText(searchText);
        }

        reloadList();
    }
}
