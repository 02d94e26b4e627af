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
public class OpenFacebookR extends AppWidgetProvider {
   public static void refreshWidget(Context context, AppWidgetManager manager, int appWidgetId) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      Intent storeIntent;
      RemoteViews views;
      // The unlock flag lives in the default preferences. The same-named key that onUpdate writes
      // to "WidgetPrefs" is unrelated to this check.
      if (!preferences.getBoolean("OpenFacebookR", false)) {
         // Widget not enabled yet: link to this app's store page
         views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
         storeIntent = new Intent("android.intent.action.VIEW");
         StringBuilder marketUrl = new StringBuilder("market://details?id=");
         WidgetUtils.appendMarketUrl(context, marketUrl, storeIntent);
         views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
      } else if (preferences.getBoolean("material_you", false)) {
         views = new RemoteViews(context.getPackageName(), R.layout.open_facebook_r_material);
      } else {
         views = new RemoteViews(context.getPackageName(), R.layout.open_facebook_r);
      }

      // This runs outside the branches above, so the Facebook click handler is set even while the
      // widget is locked.
      Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
      Intent clickIntent = launchIntent;
      // Null means the package is not installed or has no launcher activity. The click then falls
      // back to the store page for it.
      if (launchIntent == null) {
         clickIntent = new Intent("android.intent.action.VIEW");
         clickIntent.setData(Uri.parse("market://details?id=com.facebook.katana"));
      }

      views.setOnClickPendingIntent(R.id.facebook_icon, PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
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
      // The flag is stored only after dispatch, so the service hand-off occurs once per
      // preferences file. It occurs even with an empty ID array.
      if (!widgetPrefs.getBoolean("OpenFacebookR", false)) {
         // First update: hand this widget class to ThemeCheckerService once
         Class<OpenFacebookR> widgetClass = OpenFacebookR.class;
         Intent serviceIntent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to", "OpenFacebookR");
         WidgetUtils.dispatchClassIntent(widgetClass, serviceIntent, "class_toup", context, serviceIntent);
         PrefsHelper.setBooleanPref(widgetPrefs, "OpenFacebookR", true);
      }

      for (int appWidgetId : appWidgetIds) {
         manager.getAppWidgetOptions(appWidgetId);
         // Every ID is rebuilt on its own. An empty array skips straight past.
         refreshWidget(context, manager, appWidgetId);
      }

   }
}
