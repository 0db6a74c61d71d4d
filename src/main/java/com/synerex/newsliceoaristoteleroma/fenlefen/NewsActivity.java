/*
 * Lists the content-provider rows of entry type "2" that match a stored search, through a
 * NewsAdapter in a RecyclerView, and starts a NewsRefresher when the screen is created. Loader 45
 * is registered in onCreate and attached in onResume; onCreateLoader builds arguments from
 * searchText, and the loader callbacks put the Cursor, or null on reset, into the adapter and
 * notify it. searchText is kept in default shared preferences under pref_search_news_key, written
 * in onPause and read back in onResume before reloading. The menu offers a search dialog and a
 * link that opens a website URL from string resources.
 */
package com.synerex.newsliceoaristoteleroma.fenlefen;

import app.cache.LoaderHelper;
import app.fenlefen.list.NewsAdapter;
import app.fenlefen.list.NewsHost;
import app.fenlefen.list.SearchDialogClickListener;

import app.callbacks.LoaderCallbacks;

import data.CircolariContract;

import app.loader.QueryLoader;

import app.news.NewsRefreshListener;
import app.news.NewsRefresher;

import app.ui.AlertBuilder;
import app.ui.BaseActivity;
import app.ui.ClickHandler;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synerex.newsliceoaristoteleroma.R;

public class NewsActivity extends BaseActivity implements LoaderCallbacks, NewsHost, NewsRefreshListener {

    /**
     * Stays null until onCreate builds it, so it can only be used after onCreate.
     */
    public NewsRefresher refresher = null;
    /**
     * Both loader callbacks set this adapter's cursor field and notify it.
     */
    public NewsAdapter adapter;

    @Override
    public final boolean onSupportNavigateUp() {
        // Finishes on toolbar up and reports the navigation as handled.
        finish();

        return true;
    }

    /**
     * Read by onCreateLoader; the empty default gives "%%", which matches every non-null value.
     */
    public String searchText = "";

    @Override
    public final void onLoaderReset() {
        // Clears the reference so the adapter stops reading a cursor the loader has released.
        adapter.cursor = null;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onLoadFinished(Object data) {
        // A non-Cursor result from the loader throws ClassCastException here.
        Cursor cursor = (Cursor) data;
        adapter.cursor = cursor;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final QueryLoader onCreateLoader(int id) {
        // Only 45, the id used by register and attach, is served; any other id throws.
        if (id == 45) {
            // Entry type and LIKE pattern for the current search text
            String[] selectionArgs = new String[]{"2", "%" + searchText + "%"};
            // searchText "festa" gives the arguments {"2", "%festa%"}.
            return new QueryLoader(this, CircolariContract.CONTENT_URI, selectionArgs);
        }

        throw new RuntimeException("Loader Not Implemented: " + id);
    }

    public RecyclerView recyclerView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This reuses the fenlefen layout, so the view ids below and in onPause and onResume are
        // the ones FenlefenActivity uses.
        setContentView(R.layout.activity_fenlefen);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_news));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created before the refresh call below, which would otherwise dereference null.
        refresher = new NewsRefresher(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.fenlefen_list_recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        // The RecyclerView's size does not follow its contents, so adapter updates skip a relayout
        // of it.
        recyclerView.setHasFixedSize(true);

        adapter = new NewsAdapter(this
                , this
        );

        // The adapter is set before register since the loader callbacks dereference it.
        recyclerView.setAdapter(adapter);

        LoaderHelper.from(this).register(45, this);

        refresher.refresh(3, false);

        ImageButton closeSearchButton = findViewById(R.id.close_search_button);
        closeSearchButton.setOnClickListener(new ClickHandler(8, this));

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_news, menu);

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.search) {
            AlertBuilder builder = new AlertBuilder(this);
            // The dialog hosts this view, hence the null parent; the listener gets the same view.
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_search, null);
            builder.setView(dialogView);
            builder.setPositiveButton(new SearchDialogClickListener(NewsActivity.this, dialogView, 3));
            builder.configure();
            builder.create().show();

            return true;
        } else if (id == R.id.goto_website) {
            // The target URL comes from string resources and is opened with ACTION_VIEW.
            String url = getString(R.string.news_website_url);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }

        // Other items go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        // apply updates memory at once and writes in the background, so onResume reads the saved
        // text.
        SharedPreferences.Editor searchPrefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
        searchPrefs.putString(getResources().getString(R.string.pref_search_news_key), searchText);
        searchPrefs.apply();

        // Hidden on each pause; onResume shows it again only for non-empty text.
        findViewById(R.id.serach_layout).setVisibility(View.GONE);
        hideSearch();
    }

    @Override
    public final void onResume() {
        // Read before attach and reloadList so new loaders use the saved filter; "" when none was
        // stored.
        searchText = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.pref_search_news_key), "");
        LoaderHelper.from(this).attach(45, this);

        if (searchText.length() > 0) {
            findViewById(R.id.serach_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.search_text)).setText(searchText);
        }

        reloadList();
    }
}
