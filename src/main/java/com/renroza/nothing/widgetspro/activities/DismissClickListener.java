package com.renroza.nothing.widgetspro.activities;

import android.content.DialogInterface;

/**
 * Only closes the dialog, whichever button is pressed.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
