package com.renroza.nothing.widgetspro.helper;

import android.content.DialogInterface;

/**
 * Dialog button listener that wraps an action. Type 0 runs the positive-click handler and any
 * other type runs the negative-click handler.
 */
public final class DialogButtonListener implements android.content.DialogInterface.OnClickListener {
    public final int type;
    public final Runnable action;

    public DialogButtonListener(Runnable action, int type) {
        this.type = type;
        this.action = action;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int type = this.type;
        Runnable action = this.action;
        switch (type) {
            case 0:
                PermissionDialogHelper.onPositiveClick(action, dialogInterface, which);
                return;
            default:
                PermissionDialogHelper.onNegativeClick(action, dialogInterface, which);
                return;
        }
    }
}
