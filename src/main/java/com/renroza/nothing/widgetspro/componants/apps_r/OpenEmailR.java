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
public class OpenEmailR extends AppWidgetProvider {
   public static void refreshWidget(Context context, AppWidgetManager manager, int appWidgetId) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      Intent storeIntent;
      RemoteViews views;
      // The unlock check uses the default preferences. The "WidgetPrefs" key with the same name,
      // written in onUpdate, is a different value.
      if (!preferences.getBoolean("OpenEmailR", false)) {
         // Widget not enabled yet: link to this app's store page
         views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
         storeIntent = new Intent("android.intent.action.VIEW");
         StringBuilder marketUrl = new StringBuilder("market://details?id=");
         WidgetUtils.appendMarketUrl(context, marketUrl, storeIntent);
         views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
      } else if (preferences.getBoolean("material_you", false)) {
         views = new RemoteViews(context.getPackageName(), R.layout.open_email_r_material);
      } else {
         views = new RemoteViews(context.getPackageName(), R.layout.open_email_r);
      }

      // This is evaluated in every branch, so the mail click handler is attached even on the
      // locked layout.
      Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.gm");
      Intent clickIntent = launchIntent;
      // There is no launch intent when the package is missing or has no launcher activity. The
      // click then opens the store listing for that package.
      if (launchIntent == null) {
         clickIntent = new Intent("android.intent.action.VIEW");
         clickIntent.setData(Uri.parse("market://details?id=com.google.android.gm"));
      }

      views.setOnClickPendingIntent(R.id.email_icon, PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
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
      // The flag is written after dispatching, so the class reaches ThemeCheckerService once per
      // preferences file. This happens even if no IDs were passed.
      if (!widgetPrefs.getBoolean("OpenEmailR", false)) {
         // First update: hand this widget class to ThemeCheckerService once
         Class<OpenEmailR> widgetClass = OpenEmailR.class;
         Intent serviceIntent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to", "OpenEmailR");
         WidgetUtils.dispatchClassIntent(widgetClass, serviceIntent, "class_toup", context, serviceIntent);
         PrefsHelper.setBooleanPref(widgetPrefs, "OpenEmailR", true);
      }

      for (int appWidgetId : appWidgetIds) {
         manager.getAppWidgetOptions(appWidgetId);
         // Each ID is rebuilt separately. An empty array makes this loop a no-op.
         refreshWidget(context, manager, appWidgetId);
      }

   }
}
