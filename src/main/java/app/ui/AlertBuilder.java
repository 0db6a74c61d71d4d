/*
 * Wraps an AppCompat dialog builder: callers set the view and the search listener, call configure,
 * then create the dialog.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.synerex.newsliceoaristoteleroma.R;

/**
 * Builds the search dialog of the list screens: its view, a search button and a cancel button.
 */
public final class AlertBuilder {

    public final AlertDialog.Builder builder;

    public AlertBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setView(View view) {
        builder.setView(view);
    }

    /**
     * The confirming button reuses the search title string as its label.
     */
    public void setPositiveButton(DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(R.string.search_title, listener);
    }

    public void configure() {
        builder.setTitle(R.string.search_title);
        // A null listener makes cancel just close the dialog, and setCancelable also lets back
        // dismiss it.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(true);
    }

    public AlertDialog create() {
        return builder.create();
    }
}
