package app.ui.main;

import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;

import app.icons.SettingsFragment;
import app.icons.WallpapersFragment;
import app.icons.WidgetPickerFragment;

/**
 * Handles update info results. Mode 0 starts an update when one is available, and any other value
 * resumes an update that is already in progress. As the bottom navigation's listener (mode 2) it
 * shows the screen of the picked item.
 */
public final class UpdateResultListener implements OnSuccessListener<AppUpdateInfo>, NavigationBarView.OnItemSelectedListener {
    public final int mode;
    public final MainActivity activity;

    public UpdateResultListener(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public void onSuccess(AppUpdateInfo updateInfo) {
        MainActivity mainActivity = this.activity;
        int i = this.mode;
        switch (i) {
            case 0:
                int availableNone = MainActivity.NONE;
                // An availability of 2 means an update is available. The update is started only
                // when an update intent is also present.
                if (updateInfo.updateAvailability() == 2) {
                    if (updateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(1))) {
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
                if (updateInfo.updateAvailability() == 3) {
                    mainActivity.startImmediateUpdate(updateInfo);
                    return;
                }
                return;
        }
    }

    /** Settings, widgets and wallpapers each replace the container; other items are not selected. */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        MainActivity mainActivity = this.activity;
        int itemId = menuItem.getItemId();
        if (itemId == R.id.nav_settings) {
            mainActivity.showFragment(new SettingsFragment());
        } else if (itemId == R.id.nav_widgets) {
            mainActivity.showFragment(new WidgetPickerFragment());
        } else if (itemId != R.id.nav_wallpaper) {
            return false;
        } else {
            mainActivity.showFragment(new WallpapersFragment());
        }
        return true;
    }
}
