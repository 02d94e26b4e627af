package app.ui.main;

import com.renroza.nothing.widgetspro.MainActivity;

import listeners.ValueListener;
import tasks.SuccessListener;
import updater.UpdateInfo;
import updater.UpdateOptions;

/**
 * Handles update info results. Mode 0 starts an update when one is available, and any other value
 * resumes an update that is already in progress.
 */
public final class UpdateResultListener implements SuccessListener, ValueListener {
    public final int mode;
    public final MainActivity activity;

    public UpdateResultListener(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public void onSuccess(Object obj) {
        MainActivity mainActivity = this.activity;
        int i = this.mode;
        UpdateInfo updateInfo = (UpdateInfo) obj;
        switch (i) {
            case 0:
                int availableNone = MainActivity.NONE;
                // An availability of 2 means an update is available. The update is started only
                // when an update intent is also present.
                if (updateInfo.updateAvailability == 2) {
                    UpdateOptions.defaults();
                    if ((updateInfo.updateIntent == null ? null : updateInfo.updateIntent) != null) {
                        mainActivity.startImmediateUpdate(updateInfo);
                        return;
                    }
                    return;
                }
                return;
            default:
                int resumeNone = MainActivity.NONE;
                // An availability of 3 means an update is already in progress, so it is resumed
                // without checking for an intent.
                if (updateInfo.updateAvailability == 3) {
                    mainActivity.startImmediateUpdate(updateInfo);
                    return;
                }
                return;
        }
    }
}
