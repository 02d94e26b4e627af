package app.ui.main;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import app.icons.TutorialCallback;

import android.app.AppOpsManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.music.MusicBarR2;
import com.renroza.nothing.widgetspro.componants.music.MusicDisk;
import com.renroza.nothing.widgetspro.componants.music.MusicDiskR;
import com.renroza.nothing.widgetspro.componants.music.MusicLarge;
import com.renroza.nothing.widgetspro.componants.music.MusicSimple;
import com.renroza.nothing.widgetspro.componants.music.MusicSimpleR;
import com.renroza.nothing.widgetspro.componants.music.MusicSmall;
import com.renroza.nothing.widgetspro.componants.music.MusicSmallR;
import com.renroza.nothing.widgetspro.helper.WidgetUpdater;

import widgetids.WidgetUtils;

/**
 * Runs one of three permission follow-ups on the activity, picked by mode: 0 checks notification
 * listener access, 1 shows the settings tutorial once, and any other value checks usage stats
 * access.
 */
public final class MainPermissionTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainPermissionTask(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        // Mode values outside 0 and 1 all fall through to the usage stats check, so a new mode
        // needs its own case placed before default.
        switch (this.mode) {
            case 0:
                int listenerNone = MainActivity.NONE;
                // The secure setting holds the enabled listener components as one string, and it
                // may be null when no listener is enabled, so the null check has to come before
                // contains.
                String enabledListeners = Settings.Secure.getString(mainActivity.getContentResolver(), "enabled_notification_listeners");
                // This is a substring match on the package name, so any enabled listener component
                // whose name contains this package also counts as granted.
                if (enabledListeners != null && enabledListeners.contains(mainActivity.getPackageName())) {
                    // Listener access granted: force every music widget to refresh
                    Handler musicDiskHandler = MusicDisk.mainHandler;
                    // If no instances of this provider are placed, the id array is empty and the
                    // broadcast still goes out with that empty array.
                    int[] musicDiskIds = AppWidgetManager.getInstance(mainActivity).getAppWidgetIds(new ComponentName(mainActivity, MusicDisk.class));
                    Intent musicDiskIntent = new Intent(mainActivity, MusicDisk.class);
                    // Each provider gets its own explicit broadcast because the intent names one
                    // class. Adding a new music widget class means adding another block like this
                    // one, or that widget will not refresh after access is granted.
                    musicDiskIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    musicDiskIntent.putExtra("appWidgetIds", musicDiskIds);
                    mainActivity.sendBroadcast(musicDiskIntent);
                    WidgetUtils.logWidgetIds(musicDiskIds, new StringBuilder("Force update triggered for widget IDs: "), "MusicDiskNewTest");
                    Handler musicSimpleHandler = MusicSimple.uiHandler;
                    int[] musicSimpleIds = AppWidgetManager.getInstance(mainActivity).getAppWidgetIds(new ComponentName(mainActivity, MusicSimple.class));
                    Intent musicSimpleIntent = new Intent(mainActivity, MusicSimple.class);
                    musicSimpleIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    musicSimpleIntent.putExtra("appWidgetIds", musicSimpleIds);
                    mainActivity.sendBroadcast(musicSimpleIntent);
                    WidgetUtils.logWidgetIds(musicSimpleIds, new StringBuilder("Force update triggered for widget IDs: "), "MusicSimpleNewTest");
                    Handler musicSmallHandler = MusicSmall.handler;
                    int[] musicSmallIds = AppWidgetManager.getInstance(mainActivity).getAppWidgetIds(new ComponentName(mainActivity, MusicSmall.class));
                    Intent musicSmallIntent = new Intent(mainActivity, MusicSmall.class);
                    musicSmallIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    musicSmallIntent.putExtra("appWidgetIds", musicSmallIds);
                    mainActivity.sendBroadcast(musicSmallIntent);
                    WidgetUtils.logWidgetIds(musicSmallIds, new StringBuilder("Force update triggered for widget IDs: "), "MusicSmallNewTest");
                    Handler musicLargeHandler = MusicLarge.mainHandler;
                    int[] musicLargeIds = AppWidgetManager.getInstance(mainActivity).getAppWidgetIds(new ComponentName(mainActivity, MusicLarge.class));
                    Intent musicLargeIntent = new Intent(mainActivity, MusicLarge.class);
                    musicLargeIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    musicLargeIntent.putExtra("appWidgetIds", musicLargeIds);
                    mainActivity.sendBroadcast(musicLargeIntent);
                    WidgetUtils.logWidgetIds(musicLargeIds, new StringBuilder("Force update triggered for widget IDs: "), "MusicLargeNewasdasdTest");
                    Handler musicBarR2Handler = MusicBarR2.mainHandler;
                    int[] musicBarR2Ids = AppWidgetManager.getInstance(mainActivity).getAppWidgetIds(new ComponentName(mainActivity, MusicBarR2.class));
                    Intent musicBarR2Intent = new Intent(mainActivity, MusicBarR2.class);
                    musicBarR2Intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    musicBarR2Intent.putExtra("appWidgetIds", musicBarR2Ids);
                    mainActivity.sendBroadcast(musicBarR2Intent);
                    WidgetUtils.logWidgetIds(musicBarR2Ids, new StringBuilder("Force update triggered for widget IDs: "), "MusicBarR2NewTest");
                    Handler musicDiskRHandler = MusicDiskR.mainHandler;
                    int[] musicDiskRIds = AppWidgetManager.getInstance(mainActivity).getAppWidgetIds(new ComponentName(mainActivity, MusicDiskR.class));
                    Intent musicDiskRIntent = new Intent(mainActivity, MusicDiskR.class);
                    musicDiskRIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    musicDiskRIntent.putExtra("appWidgetIds", musicDiskRIds);
                    mainActivity.sendBroadcast(musicDiskRIntent);
                    // This block logs under the same tag as the first block, so log lines from the
                    // two providers cannot be told apart by tag.
                    WidgetUtils.logWidgetIds(musicDiskRIds, new StringBuilder("Force update triggered for widget IDs: "), "MusicDiskNewTest");
                    Handler musicSimpleRHandler = MusicSimpleR.mainHandler;
                    int[] musicSimpleRIds = AppWidgetManager.getInstance(mainActivity).getAppWidgetIds(new ComponentName(mainActivity, MusicSimpleR.class));
                    Intent musicSimpleRIntent = new Intent(mainActivity, MusicSimpleR.class);
                    musicSimpleRIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    musicSimpleRIntent.putExtra("appWidgetIds", musicSimpleRIds);
                    mainActivity.sendBroadcast(musicSimpleRIntent);
                    WidgetUtils.logWidgetIds(musicSimpleRIds, new StringBuilder("Force update triggered for widget IDs: "), "MusicSimpleNewTest");
                    Handler musicSmallRHandler = MusicSmallR.mainHandler;
                    int[] musicSmallRIds = AppWidgetManager.getInstance(mainActivity).getAppWidgetIds(new ComponentName(mainActivity, MusicSmallR.class));
                    Intent musicSmallRIntent = new Intent(mainActivity, MusicSmallR.class);
                    musicSmallRIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    musicSmallRIntent.putExtra("appWidgetIds", musicSmallRIds);
                    mainActivity.sendBroadcast(musicSmallRIntent);
                    WidgetUtils.logWidgetIds(musicSmallRIds, new StringBuilder("Force update triggered for widget IDs: "), "MusicSmallRNewTest");
                    Toast.makeText(mainActivity, "Notification listener permission granted", Toast.LENGTH_SHORT).show();
                    // The activity only finishes on success. On denial it stays open so the user
                    // can try again.
                    mainActivity.finish();
                    return;
                }
                Toast.makeText(mainActivity, "Permission not granted", Toast.LENGTH_SHORT).show();
                return;
            case 1:
                int tutorialNone = MainActivity.NONE;
                // The flag is read here but not written, so the tutorial keeps showing until
                // something else stores settings_tutorial_shown.
                if (!mainActivity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getBoolean("settings_tutorial_shown", false)) {
                    View settingsItem = mainActivity.bottomNavigation.findViewById(R.id.nav_settings);
                    // If the navigation item is not found, the tutorial is skipped quietly and the
                    // preference stays unset.
                    if (settingsItem != null) {
                        TapTarget target = TapTarget.forView(settingsItem, "Settings", "Tap here to access app settings and customize your widgets")
                                .outerCircleColor(R.color.outer_circle_color)
                                .targetCircleColor(R.color.target_circle_color)
                                .titleTextSize(22)
                                .descriptionTextSize(16)
                                .titleTextColor(android.R.color.white)
                                .descriptionTextColor(android.R.color.white)
                                .dimColor(android.R.color.black)
                                .drawShadow(true)
                                .cancelable(true)
                                .tintTarget(false)
                                .targetRadius(60);
                        TapTargetView.showFor(mainActivity, target, new app.icons.TutorialCallback(2, mainActivity));
                        return;
                    }
                    return;
                }
                return;
            default:
                int usageNone = MainActivity.NONE;
                // This starts as false so that an exception during the check is handled as a
                // denial.
                boolean granted = false;
                try {
                    // checkOpNoThrow returns MODE_ALLOWED only when access is explicitly
                    // allowed. A default or other mode counts as not granted.
                    boolean allowed = ((AppOpsManager) mainActivity.getSystemService("appops")).checkOpNoThrow("android:get_usage_stats", Process.myUid(), mainActivity.getPackageName()) == AppOpsManager.MODE_ALLOWED;
                    Log.d("MainActivity", "Permission check result: " + allowed);
                    granted = allowed;
                } catch (Exception e) {
                    WidgetUtils.logException(e, new StringBuilder("Error checking permission: "), "MainActivity");
                }
                if (granted) {
                    // Widgets are refreshed before finish so the update is requested while the
                    // activity is still alive.
                    WidgetUpdater.updateAllWidgets(mainActivity);
                    Toast.makeText(mainActivity, "Usage stats permission granted", Toast.LENGTH_SHORT).show();
                    mainActivity.finish();
                    return;
                }
                Toast.makeText(mainActivity, "Permission not granted", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
