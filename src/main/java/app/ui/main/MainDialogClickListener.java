package app.ui.main;

import android.content.Intent;
import android.view.View;

import com.renroza.nothing.widgetspro.MainActivity;

/**
 * Handles dialog and snackbar clicks, picked by mode: 0, 1, 4 and 5 dismiss the dialog, 2 opens
 * usage access settings, 3 finishes an update, and any other value opens notification listener
 * settings.
 */
public final class MainDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public MainDialogClickListener(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                mainActivity.permissionDialog.dismiss();
                // The activity finishes only if a permission was already requested. Otherwise the
                // dialog just closes.
                if (mainActivity.permissionRequested) {
                    mainActivity.finish();
                    return;
                }
                return;
            case 1:
                mainActivity.permissionDialog.dismiss();
                if (mainActivity.permissionRequested) {
                    mainActivity.finish();
                    return;
                }
                return;
            case 2:
                int usageNone = MainActivity.NONE;
                // The request codes 1001 and 1002 must match the values the activity checks when
                // the result comes back.
                mainActivity.startActivityForResult(new Intent("android.settings.USAGE_ACCESS_SETTINGS"), 1001);
                mainActivity.permissionDialog.dismiss();
                return;
            case 3:
                // Finishes installing an already downloaded update
                mainActivity.updateManager.completeUpdate();
                return;
            case 4:
                mainActivity.permissionDialog.dismiss();
                if (mainActivity.permissionRequested) {
                    mainActivity.finish();
                    return;
                }
                return;
            case 5:
                mainActivity.permissionDialog.dismiss();
                if (mainActivity.permissionRequested) {
                    mainActivity.finish();
                    return;
                }
                return;
            default:
                int listenerNone = MainActivity.NONE;
                mainActivity.startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 1002);
                mainActivity.permissionDialog.dismiss();
                return;
        }
    }
}
