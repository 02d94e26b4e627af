package com.renroza.nothing.widgetspro.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.widget.RemoteViews;

import prefs.PrefsAccess;
import widgetids.WidgetUtils;

import java.util.List;

/**
 * Builds the widget tap action that opens the music app chosen in preferences.
 */
public class MusicIntentHelp {

  private static final String PREFS_MUSIC      = "music_widget_prefs";
  private static final String KEY_GLOBAL_MUSIC_APP = "global_music_app";
  private static final String TAG = "MusicIntentHelp";



  /**
   * Tries the package's launch intent, then its first launcher activity, then a generic
   * ACTION_MAIN intent for the package.
   */
  private static Intent getMusicAppIntent(Context context, String packageName) {
    PackageManager pm = context.getPackageManager();

    // Strategy 1: Direct launch intent
    Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
    if (launchIntent != null) {
      PrefsAccess.logWithTag("Strategy 1 success: ", packageName, TAG);
      return launchIntent;
    }

    // Strategy 2: Query activities
    try {
      Intent queryIntent = new Intent(Intent.ACTION_MAIN);
      queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      queryIntent.setPackage(packageName);
      List<ResolveInfo> resolveInfos = pm.queryIntentActivities(queryIntent, 0);
      // When several launcher activities match, the first one returned is used.
      if (!resolveInfos.isEmpty()) {
        ActivityInfo activityInfo = resolveInfos.get(0).activityInfo;
        Intent intent = new Intent();
        intent.setClassName(activityInfo.packageName, activityInfo.name);
        Log.d(TAG, "Strategy 2 success: " + activityInfo.name);
        return intent;
      }
    } catch (Exception e) {
      Log.e(TAG, "Strategy 2 error", e);
    }

    // Strategy 3: Fallback
    Intent fallback = WidgetUtils.buildActionIntent(Intent.ACTION_MAIN, packageName);
    PrefsAccess.logWithTag("Strategy 3 fallback for: ", packageName, TAG);
    return fallback;
  }



  private static boolean isAppAvailable(Context context, String packageName) {
    try {
      ApplicationInfo info = context.getPackageManager()
        .getApplicationInfo(packageName, 0);
      return info.enabled;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }



  public static void setupMusicIntent(Context context, RemoteViews views,
    int viewId, int appWidgetId) {
    try {
      SharedPreferences prefs = context.getSharedPreferences(PREFS_MUSIC, Context.MODE_PRIVATE);

      // Global setting first, fall back to per-widget
      String musicApp = prefs.getString(KEY_GLOBAL_MUSIC_APP, null);
      if (musicApp == null) {
        musicApp = prefs.getString("music_app_" + appWidgetId, null);
      }

      Log.d(TAG, "setupMusicIntent — widgetId: " + appWidgetId + ", package: " + musicApp);

      // Returning here leaves the view without a click action.
      if (musicApp == null) {
        Log.d(TAG, "No music app set. Widget tap will do nothing.");
        return;
      }

      // Uninstalled or disabled packages are skipped, so no PendingIntent is built for them.
      if (!isAppAvailable(context, musicApp)) {
        Log.w(TAG, "Music app not available: " + musicApp);
        return;
      }

      Intent intent = getMusicAppIntent(context, musicApp);
      if (intent == null) {
        Log.w(TAG, "Could not create intent for: " + musicApp);
        return;
      }

      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

      // Using the widget id as the request code keeps each widget's PendingIntent distinct.
      // FLAG_UPDATE_CURRENT replaces the intent of an existing one with the same id.
      // FLAG_IMMUTABLE is required when targeting Android 12 and later.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      views.setOnClickPendingIntent(viewId, pendingIntent);
      Log.d(TAG, "Music intent set successfully for: " + musicApp);

    } catch (Exception e) {
      Log.e(TAG, "Error setting up music intent", e);
    }
  }

}
