/*
 * Dialog button listener that only dismisses the dialog whose button was pressed.
 */
package app.listeners;

import android.content.DialogInterface;

/**
 * Closes the alert of AppUtils.showAlert.
 */
public final class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
