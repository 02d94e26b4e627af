package app.ui.main;

import errors.UpdateException;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.renroza.nothing.widgetspro.MainActivity;

import updater.UpdateManager;
import updater.UpdateRequest;
import updater.UpdateService;

import connection.ServiceConnector;
import logging.Logger;
import tasks.PendingTask;
import tasks.TaskSource;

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
                UpdateManager manager = mainActivity.updateManager;
                String packageName = manager.context.getPackageName();
                UpdateService service = manager.service;
                ServiceConnector connection = service.connection;
                // With no service connection, the failure is only logged with code -9 and set on a
                // task nobody holds, so the click has no visible effect.
                if (connection == null) {
                    Object[] errorArgs = {-9};
                    Logger logger = UpdateService.logger;
                    if (Log.isLoggable("PlayCore", 6)) {
                        Log.e("PlayCore", Logger.format(logger.tag, "onError(%d)", errorArgs));
                    }
                    UpdateException exception = new UpdateException(-9);
                    new PendingTask().setException(exception);
                    return;
                }
                Object[] args = {packageName};
                UpdateService.logger.info("completeUpdate(%s)", args);
                TaskSource source = new TaskSource();
                UpdateRequest request = new UpdateRequest(service, source, source, packageName, 1);
                // The request for package and mode 1 is wrapped in a mode 2 request and posted to
                // the connection's handler, so the work runs on that handler's thread.
                connection.getHandler().post(new UpdateRequest(connection, source, source, request, 2));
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
