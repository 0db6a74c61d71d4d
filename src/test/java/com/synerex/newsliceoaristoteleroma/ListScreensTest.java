/*
 * Drives the four list screens end to end under Robolectric: rows are inserted through the content
 * provider, the screen is opened, and the test waits for its background query to fill the list.
 * Each test then taps row views, menu items and dialog buttons, and checks the intents that come
 * out, the search banner and the rows shown. Closing a search, pausing and resuming, or recreating
 * the screen must each leave the right rows.
 */
package com.synerex.newsliceoaristoteleroma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.synerex.newsliceoaristoteleroma.fenlefen.ClassevivaActivity;
import com.synerex.newsliceoaristoteleroma.fenlefen.FenlefenActivity;
import com.synerex.newsliceoaristoteleroma.fenlefen.FenlefenEduItActivity;
import com.synerex.newsliceoaristoteleroma.fenlefen.NewsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class ListScreensTest extends AppTestBase {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private <T extends Activity> ActivityController<T> open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup();
    }

    private static RecyclerView list(Activity activity) {
        // Returns whichever of these lists the screen has; a screen with none of them fails the
        // test.
        int[] ids = {R.id.fenlefen_list_recyclerview, R.id.fenlefen_eduit_list_recyclerview, R.id.classeviva_list_recyclerview};
        for (int id : ids) if (activity.findViewById(id) != null) return activity.findViewById(id);
        throw new AssertionError();
    }

    private static View row(Activity activity, int position, int view) {
        RecyclerView list = list(activity);
        // A RecyclerView binds no rows until it is measured and laid out, so without this step
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(view);
    }

    private static String text(Activity activity, int position, int view) {
        return ((TextView) row(activity, position, view)).getText().toString();
    }

    private void search(Activity activity, String query) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_text)).setText(query);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the search button run before the caller checks the
        // screen.
        ShadowLooper.idleMainLooper();
    }

    private void waitForRows(Activity activity, int count) {
        // Waits on the adapter's count, because the cursor arrives later from a worker thread.
        waitUntil(() -> list(activity).getAdapter().getItemCount() == count);
    }

    @Test
    public void fenlefenListShowsRowsOpensSiteLinkAndShares() {
        long now = System.currentTimeMillis();
        // Only the two type 1 rows belong to this screen, and they come back newest first, so the
        // later row is at position 0.
        insertRow("Circ. 2 orari", "http://www.liceoaristotele.it/circ/2.pdf", now - DAY, 2, "", 1);
        insertRow("Circ. 3 gite", "http://www.liceoaristotele.it/circ/3.pdf", now, 3, "", 1);
        insertRow("Notizia", "", now, -1, "", 2);
        FenlefenActivity activity = open(FenlefenActivity.class).get();
        waitForRows(activity, 2);
        assertEquals("Circ. 3 gite", text(activity, 0, R.id.circolare_title));
        // The count shown comes from the liceoid column.
        assertEquals("3", text(activity, 0, R.id.text_count));
        assertEquals(3, text(activity, 0, R.id.text_date).split("\n").length);
        // Drains any intent started earlier, so the next call sees only the one from this click.
        nextStarted();
        row(activity, 1, R.id.circolare_title).performClick();
        // The stored link uses http, yet the intent that opens it carries https.
        assertEquals("https://www.liceoaristotele.it/circ/2.pdf", nextStarted().getData().toString());
        row(activity, 1, R.id.button_menu).performClick();
        // The share goes through a chooser, and its EXTRA_INTENT holds the send intent with the
        // text.
        String shared = ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith("Circolare della scuola:\n\nCirc. 2 orari\n\nhttps://www.liceoaristotele.it/circ/2.pdf"));
        // A row added later shows up by itself.
        insertRow("Circ. 4", "http://www.liceoaristotele.it/circ/4.pdf", now, 4, "", 1);
        // The loader watches the URI, so this insert makes it query again and the third row
        // appears without reopening the screen.
        waitForRows(activity, 3);
    }

    @Test
    public void searchFiltersClosesAndComesBackAfterResume() {
        // Datetimes of 1, 2 and 3 ms only set the order.
        insertRow("Circ. 1 gite", "http://www.liceoaristotele.it/circ/1.pdf", 1L, 1, "", 1);
        insertRow("Circ. 2 orari", "http://www.liceoaristotele.it/circ/2.pdf", 2L, 2, "", 1);
        insertRow("Circ. 50% sconto", "http://www.liceoaristotele.it/circ/3.pdf", 3L, 3, "", 1);
        ActivityController<FenlefenActivity> controller = open(FenlefenActivity.class);
        FenlefenActivity activity = controller.get();
        waitForRows(activity, 3);
        // An empty search leaves the banner hidden.
        search(activity, "");
        assertEquals(View.GONE, activity.findViewById(R.id.frame_server).getVisibility());
        search(activity, "gite");
        waitForRows(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_server).getVisibility());
        assertEquals("gite", ((TextView) activity.findViewById(R.id.text_server)).getText().toString());
        // The query is a LIKE pattern: its own % matches anything.
        search(activity, "50%");
        waitForRows(activity, 1);
        assertEquals("Circ. 50% sconto", text(activity, 0, R.id.circolare_title));
        // Resuming runs reloadList, which restarts the loader with the search still held, so the
        // bar, its text and the one matching row all stay.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.serach_layout).getVisibility());
        assertEquals("50%", ((TextView) activity.findViewById(R.id.search_text)).getText().toString());
        waitForRows(activity, 1);
        // Tapping close clears searchText before the loader is rebuilt, so all three rows come
        // back and the bar hides.
        activity.findViewById(R.id.close_search_button).performClick();
        waitForRows(activity, 3);
        assertEquals(View.GONE, activity.findViewById(R.id.serach_layout).getVisibility());
        assertEquals("", activity.searchText);
        // A screen created again, as after a rotation, keeps its rows.
        controller.recreate();
        // The store outlives the screen, so the new screen finds the loader and its cursor and
        // gets the three rows.
        waitForRows(controller.get(), 3);
    }

    @Test
    public void eduItListOpensLinkAsStored() {
        // Type 3 rows belong to this screen; the link, with https and a trailing slash, is opened
        // unchanged.
        insertRow("Circ. 35 orientamento", "https://www.liceoaristotele.it/c35/", 1L, 35, "", 3);
        ActivityController<FenlefenEduItActivity> controller = open(FenlefenEduItActivity.class);
        FenlefenEduItActivity activity = controller.get();
        waitForRows(activity, 1);
        nextStarted();
        row(activity, 0, R.id.circolare_title).performClick();
        assertEquals("https://www.liceoaristotele.it/c35/", nextStarted().getData().toString());
        // A search that matches nothing empties the list, yet its text still shows in the screen's
        // own banner.
        search(activity, "nulla");
        waitForRows(activity, 0);
        assertEquals("nulla", ((TextView) activity.findViewById(R.id.text_server_edu)).getText().toString());
        activity.findViewById(R.id.close_search_button_eduit).performClick();
        waitForRows(activity, 1);
    }

    @Test
    public void classevivaOpensOneAttachmentAndOffersSeveral() {
        // Type 4 rows keep attachment names in the link column, with several names joined by a
        // semicolon; these rows hide text_count.
        insertRow("Uscita", "a.pdf;b.pdf", 2L, 0, "", 4);
        insertRow("Colloqui", "colloqui.pdf", 1L, 0, "", 4);
        ClassevivaActivity activity = open(ClassevivaActivity.class).get();
        waitForRows(activity, 2);
        assertEquals(View.GONE, row(activity, 0, R.id.text_count).getVisibility());
        nextStarted();
        String prefix = string(R.string.article_title);
        // A single attachment opens at once, with its name appended to the article_title string.
        row(activity, 1, R.id.circolare_title).performClick();
        assertEquals(prefix + "colloqui.pdf", nextStarted().getData().toString());
        row(activity, 0, R.id.circolare_title).performClick();
        // Two attachments start nothing: a list dialog offers both, and choosing the second one
        // opens b.pdf.
        assertNull(nextStarted());
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, choice.getListView().getAdapter().getCount());
        shadowOf(choice.getListView()).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals(prefix + "b.pdf", nextStarted().getData().toString());
        // From the menu button the same choice shares instead, and item 0 puts the title and the
        // first attachment in the text.
        row(activity, 0, R.id.button_menu).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        String shared = ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("Uscita\n\n" + prefix + "a.pdf"));
    }

    @Test
    public void newsOpensArticleOrWebsiteSharesAndShowsTip() {
        // Type 2 rows are news. The first row's text column holds its article link, while the
        // second row has none.
        insertRow("<b>Open day</b>", "", 2L, -1, "https://www.liceoaristotele.it/news/1", 2);
        insertRow("Concerto", "", 1L, -1, "", 2);
        NewsActivity activity = open(NewsActivity.class).get();
        waitForRows(activity, 2);
        // Opening the news screen shows tip 3, since every tip starts enabled.
        assertEquals(app.getResources().getStringArray(R.array.tip_messages)[3],
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The HTML tags of the stored title are not shown.
        assertEquals("Open day", text(activity, 0, R.id.circolare_title));
        nextStarted();
        row(activity, 0, R.id.circolare_title).performClick();
        assertEquals("https://www.liceoaristotele.it/news/1", nextStarted().getData().toString());
        // Tapping a row's text_link opens the website string.
        row(activity, 1, R.id.text_link).performClick();
        assertEquals(string(R.string.website), nextStarted().getData().toString());
        row(activity, 0, R.id.button_menu).performClick();
        String shared = ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("News della scuola:\n\nOpen day\n\nhttps://www.liceoaristotele.it/news/1", shared);
        // This menu item opens the news website instead.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.goto_website));
        assertEquals(string(R.string.news_website_url), nextStarted().getData().toString());
    }
}
