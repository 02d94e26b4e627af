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
public class OpenDialR extends AppWidgetProvider {
   public static void refreshWidget(Context context, AppWidgetManager manager, int appWidgetId) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      Intent intent;
      RemoteViews views;
      // The unlock state comes from the default preferences, not the "WidgetPrefs" file that
      // onUpdate writes under the same key.
      if (!preferences.getBoolean("OpenDialR", false)) {
         // Widget not enabled yet: link to this app's store page
         views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
         intent = new Intent("android.intent.action.VIEW");
         StringBuilder marketUrl = new StringBuilder("market://details?id=");
         WidgetUtils.appendMarketUrl(context, marketUrl, intent);
         views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
      } else if (preferences.getBoolean("material_you", false)) {
         views = new RemoteViews(context.getPackageName(), R.layout.open_dial_r_material);
      } else {
         views = new RemoteViews(context.getPackageName(), R.layout.open_dial_r);
      }

      // The intent is reused here, so the dial click is attached in every branch, including the
      // locked layout. No number is supplied, so the dialer opens empty.
      intent = new Intent("android.intent.action.DIAL");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // No package lookup is needed, because the action is resolved by whichever dialer is
      // installed.
      views.setOnClickPendingIntent(R.id.dial_icon, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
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
      // The flag is written after the dispatch call, so the class is handed to ThemeCheckerService
      // only once per preferences file. This happens even if the ID array is empty.
      if (!widgetPrefs.getBoolean("OpenDialR", false)) {
         // First update: hand this widget class to ThemeCheckerService once
         Class<OpenDialR> widgetClass = OpenDialR.class;
         Intent serviceIntent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to", "OpenDialR");
         WidgetUtils.dispatchClassIntent(widgetClass, serviceIntent, "class_toup", context, serviceIntent);
         PrefsHelper.setBooleanPref(widgetPrefs, "OpenDialR", true);
      }

      for (int appWidgetId : appWidgetIds) {
         manager.getAppWidgetOptions(appWidgetId);
         // Each widget ID gets its own rebuild. An empty array leaves only the one-time step
         // above.
         refreshWidget(context, manager, appWidgetId);
      }

   }
}
