package com.renroza.nothing.widgetspro.componants.apps_r;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import com.renroza.nothing.widgetspro.R;
public class OpenDiscordR extends AppWidgetProvider {
   public static void refreshWidget(Context context, AppWidgetManager manager, int appWidgetId) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      Intent storeIntent;
      RemoteViews views;
      // The unlock state is read from the default preferences. onUpdate's flag of the same name
      // lives in "WidgetPrefs" and does not affect this check.
      if (!preferences.getBoolean("OpenDiscordR", false)) {
         // Widget not enabled yet: link to this app's store page
         views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
         storeIntent = new Intent("android.intent.action.VIEW");
         StringBuilder marketUrl = new StringBuilder("market://details?id=");
         WidgetUtils.appendMarketUrl(context, marketUrl, storeIntent);
         views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
      } else if (preferences.getBoolean("material_you", false)) {
         views = new RemoteViews(context.getPackageName(), R.layout.open_discord_r_material);
      } else {
         views = new RemoteViews(context.getPackageName(), R.layout.open_discord_r);
      }

      // This runs regardless of unlock state, so the Discord click handler is attached to the
      // locked layout too.
      Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.discord");
      Intent clickIntent = launchIntent;
      // A null result means the package is absent or has no launcher entry. The click then falls
      // back to the app's store listing.
      if (launchIntent == null) {
         clickIntent = new Intent("android.intent.action.VIEW");
         clickIntent.setData(Uri.parse("market://details?id=com.discord"));
      }

      views.setOnClickPendingIntent(R.id.discord_icon, PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
      manager.updateAppWidget(appWidgetId, views);
   }

   @Override
   public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int appWidgetId, Bundle newOptions) {
      super.onAppWidgetOptionsChanged(context, manager, appWidgetId, newOptions);
      refreshWidget(context, manager, appWidgetId);
   }

   @Override
   public final void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
      SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
      // The flag is set only after dispatch, so the service step runs once per preferences file,
      // even on an empty ID array.
      if (!widgetPrefs.getBoolean("OpenDiscordR", false)) {
         // First update: hand this widget class to ThemeCheckerService once
         Class<OpenDiscordR> widgetClass = OpenDiscordR.class;
         Intent serviceIntent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to", "OpenDiscordR");
         WidgetUtils.dispatchClassIntent(widgetClass, serviceIntent, "class_toup", context, serviceIntent);
         PrefsHelper.setBooleanPref(widgetPrefs, "OpenDiscordR", true);
      }

      for (int appWidgetId : appWidgetIds) {
         manager.getAppWidgetOptions(appWidgetId);
         // Each ID is refreshed independently. Nothing happens here for an empty array.
         refreshWidget(context, manager, appWidgetId);
      }

   }
}
