package com.renroza.nothing.widgetspro.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * The permission dialogs the widget list shows before pinning a widget that needs a special
 * access (usage access, background location, notification access). "Open settings" runs the
 * caller's action (WidgetListAdapter's PermissionSettingsRunnable opens the matching settings
 * screen); "Cancel" only closes. Written from its callers (WidgetListAdapter, DialogButtonListener,
 * DialogShowListener, DismissDialogListener cases 8 and 9): the first commit holds no body.
 */
public final class PermissionDialogHelper {

    private PermissionDialogHelper() {
    }

    public static void showAppUsageSettingDialog(Context context, Runnable openSettings) {
        show(context, "Usage access needed",
                "This widget shows app usage. Allow usage access for this app in the settings.",
                openSettings);
    }

    public static void showBackgroundLocationDialog(Context context, Runnable openSettings) {
        show(context, "Location access needed",
                "This widget updates with your location. Choose \"Allow all the time\" in the app's location permission.",
                openSettings);
    }

    public static void showMusicPermissionDialog(Context context, Runnable openSettings) {
        show(context, "Notification access needed",
                "Music widgets read the playing track from media notifications. Allow notification access for this app.",
                openSettings);
    }

    /**
     * Every call builds and shows a new dialog, so two calls show two dialogs.
     */
    private static void show(Context context, String title, String message, Runnable openSettings) {
        AlertDialog dialog = new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Open settings", new DialogButtonListener(openSettings, 0))
                .setNegativeButton("Cancel", new DialogButtonListener(openSettings, 1))
                .create();
        // Styled on show, because getButton returns null until the dialog is shown.
        dialog.setOnShowListener(new DialogShowListener(dialog, 0));
        dialog.show();
    }

    public static void onPositiveClick(Runnable action, DialogInterface dialog, int which) {
        // The dialog is dismissed first, so it is already closed when the action opens the
        // settings, even if the action throws.
        dialog.dismiss();
        action.run();
    }

    /**
     * The action is received but never run: Cancel only closes the dialog.
     */
    public static void onNegativeClick(Runnable action, DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void onRationaleDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void onSettingsDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** Styles the whole dialog once shown: it cannot be dismissed by a touch outside, then the buttons. */
    public static void styleDialog(AlertDialog dialog, DialogInterface dialogInterface) {
        // Only a touch outside is blocked. The back key still cancels, since setCancelable is left
        // as is.
        dialog.setCanceledOnTouchOutside(false);
        styleDialogButtons(dialog, dialogInterface);
    }

    /** Button labels as written (no all-caps). */
    public static void styleDialogButtons(AlertDialog dialog, DialogInterface dialogInterface) {
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // getButton returns null for a button the dialog does not have.
        if (positive != null) positive.setAllCaps(false);
        if (negative != null) negative.setAllCaps(false);
    }
}
