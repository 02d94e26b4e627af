package com.renroza.nothing.widgetspro.componants.apps_r;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import com.renroza.nothing.widgetspro.R;
public class OpenFileManagerR extends AppWidgetProvider {
   public static void refreshWidget(Context context, AppWidgetManager manager, int appWidgetId) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      Intent intent;
      RemoteViews views;
      // The unlock state is read from default preferences, separately from the "WidgetPrefs" flag
      // set in onUpdate.
      if (!preferences.getBoolean("OpenFileManagerR", false)) {
         // Widget not enabled yet: link to this app's store page
         views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
         intent = new Intent("android.intent.action.VIEW");
         StringBuilder marketUrl = new StringBuilder("market://details?id=");
         WidgetUtils.appendMarketUrl(context, marketUrl, intent);
         views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
      } else if (preferences.getBoolean("material_you", false)) {
         views = new RemoteViews(context.getPackageName(), R.layout.open_file_manager_r_material);
      } else {
         views = new RemoteViews(context.getPackageName(), R.layout.open_file_manager_r);
      }

      // The intent is reassigned here, so the picker click is attached in every branch, including
      // the locked layout.
      intent = new Intent("android.intent.action.GET_CONTENT");
      intent.addCategory("android.intent.category.OPENABLE");
      intent.setType("*/*");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      views.setOnClickPendingIntent(R.id.file_manager_icon, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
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
      // The flag is set after the dispatch, so ThemeCheckerService gets this class once per
      // preferences file, even with no IDs.
      if (!widgetPrefs.getBoolean("OpenFileManagerR", false)) {
         // First update: hand this widget class to ThemeCheckerService once
         Class<OpenFileManagerR> widgetClass = OpenFileManagerR.class;
         Intent serviceIntent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to", "OpenFileManagerR");
         WidgetUtils.dispatchClassIntent(widgetClass, serviceIntent, "class_toup", context, serviceIntent);
         PrefsHelper.setBooleanPref(widgetPrefs, "OpenFileManagerR", true);
      }

      for (int appWidgetId : appWidgetIds) {
         manager.getAppWidgetOptions(appWidgetId);
         // Each ID is refreshed independently. An empty array does nothing here.
         refreshWidget(context, manager, appWidgetId);
      }

   }
}
