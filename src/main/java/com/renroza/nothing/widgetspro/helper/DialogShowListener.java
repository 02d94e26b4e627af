package com.renroza.nothing.widgetspro.helper;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Show listener for dialogs. Type 0 styles the dialog, and any other type styles only its buttons.
 */
public final class DialogShowListener implements android.content.DialogInterface.OnShowListener {
    public final int type;
    public final AlertDialog dialog;

    public DialogShowListener(AlertDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        int type = this.type;
        AlertDialog dialog = this.dialog;
        switch (type) {
            case 0:
                PermissionDialogHelper.styleDialog(dialog, dialogInterface);
                return;
            default:
                PermissionDialogHelper.styleDialogButtons(dialog, dialogInterface);
                return;
        }
    }
}
