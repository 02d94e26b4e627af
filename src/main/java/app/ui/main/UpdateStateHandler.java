package app.ui.main;

import com.renroza.nothing.widgetspro.MainActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public final class UpdateStateHandler implements InstallStateUpdatedListener {
    public final MainActivity activity;

    public UpdateStateHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Status 11 means the download finished, so a snackbar offers a restart. Status 4 means the
     * install finished, so the listener is removed. Other statuses are ignored.
     */
    @Override
    public final void onStateUpdate(InstallState state) {
        int i = MainActivity.NONE;
        MainActivity mainActivity = this.activity;
        int status = state.installStatus();
        if (status == 11) {
            // LENGTH_INDEFINITE keeps the snackbar on screen until the user acts on it.
            Snackbar snackbar = Snackbar.make(mainActivity.findViewById(android.R.id.content), "Update downloaded. Restart to install.", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("RESTART", new MainDialogClickListener(mainActivity, 3));
            snackbar.show();
        } else if (status == 4) {
            mainActivity.updateManager.unregisterListener(mainActivity.installListener);
        }
    }
}
