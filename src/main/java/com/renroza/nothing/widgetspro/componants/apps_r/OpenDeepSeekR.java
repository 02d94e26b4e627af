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
public class OpenDeepSeekR extends AppWidgetProvider {
   public static void refreshWidget(Context context, AppWidgetManager manager, int appWidgetId) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      Intent storeIntent;
      RemoteViews views;
      // The unlock flag is read from the default preferences. onUpdate writes the same key name
      // into the separate "WidgetPrefs" file, so the two values are independent.
      if (!preferences.getBoolean("OpenDeepSeekR", false)) {
         // Widget not enabled yet: link to this app's store page
         views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
         storeIntent = new Intent("android.intent.action.VIEW");
         StringBuilder marketUrl = new StringBuilder("market://details?id=");
         // The helper receives both the partial URL and the intent; this method never sets the
         // intent's data itself.
         WidgetUtils.appendMarketUrl(context, marketUrl, storeIntent);
         views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
      } else if (preferences.getBoolean("material_you", false)) {
         views = new RemoteViews(context.getPackageName(), R.layout.open_deep_seek_r_material);
      } else {
         views = new RemoteViews(context.getPackageName(), R.layout.open_deep_seek_r);
      }

      // This runs in every branch, including the locked one, so the DeepSeek click handler is
      // always attached alongside any store link.
      Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.deepseek.chat");
      Intent clickIntent = launchIntent;
      // getLaunchIntentForPackage returns null when the package is missing or has no launcher
      // activity. In that case a click opens its store listing instead.
      if (launchIntent == null) {
         clickIntent = new Intent("android.intent.action.VIEW");
         clickIntent.setData(Uri.parse("market://details?id=com.deepseek.chat"));
      }

      views.setOnClickPendingIntent(R.id.test_patan, PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
      manager.updateAppWidget(appWidgetId, views);
   }

   @Override
   public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int appWidgetId, Bundle newOptions) {
      super.onAppWidgetOptionsChanged(context, manager, appWidgetId, newOptions);
      PrefsHelper.logWidgetEvent(appWidgetId, "Options changed for widget ID: ", "OpenDeepSeek");
      refreshWidget(context, manager, appWidgetId);
   }

   @Override
   public final void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
      SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
      // The flag is set only after dispatching, so the service hand-off happens once per
      // preferences file. It happens even when appWidgetIds is empty.
      if (!widgetPrefs.getBoolean("OpenDeepSeekR", false)) {
         // First update: hand this widget class to ThemeCheckerService once
         Class<OpenDeepSeekR> widgetClass = OpenDeepSeekR.class;
         Intent serviceIntent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to", "OpenDeepSeekR");
         WidgetUtils.dispatchClassIntent(widgetClass, serviceIntent, "class_toup", context, serviceIntent);
         PrefsHelper.setBooleanPref(widgetPrefs, "OpenDeepSeekR", true);
      }

      for (int appWidgetId : appWidgetIds) {
         manager.getAppWidgetOptions(appWidgetId);
         // Each ID is redrawn independently. With an empty array, only the one-time service step
         // above runs.
         refreshWidget(context, manager, appWidgetId);
      }

   }
}
