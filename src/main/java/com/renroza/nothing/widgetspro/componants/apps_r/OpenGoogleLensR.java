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
public class OpenGoogleLensR extends AppWidgetProvider {
   public static void refreshWidget(Context context, AppWidgetManager manager, int appWidgetId) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      Intent storeIntent;
      RemoteViews views;
      // The unlock flag comes from default preferences. The same-named key in "WidgetPrefs",
      // written in onUpdate, does not influence it.
      if (!preferences.getBoolean("OpenGoogleLensR", false)) {
         // Widget not enabled yet: link to this app's store page
         views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
         storeIntent = new Intent("android.intent.action.VIEW");
         StringBuilder marketUrl = new StringBuilder("market://details?id=");
         WidgetUtils.appendMarketUrl(context, marketUrl, storeIntent);
         views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
      } else if (preferences.getBoolean("material_you", false)) {
         views = new RemoteViews(context.getPackageName(), R.layout.open_google_lens_r_material);
      } else {
         views = new RemoteViews(context.getPackageName(), R.layout.open_google_lens_r);
      }

      // This runs in every branch, so the Lens click handler is attached to the locked layout as
      // well.
      Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.ar.lens");
      Intent clickIntent = launchIntent;
      // A null launch intent means the package is missing or has no launcher activity. The click
      // then opens its store listing.
      if (launchIntent == null) {
         clickIntent = new Intent("android.intent.action.VIEW");
         clickIntent.setData(Uri.parse("market://details?id=com.google.ar.lens"));
      }

      views.setOnClickPendingIntent(R.id.google_lens_icon, PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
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
      // The flag is set only after dispatch, so the class is handed to ThemeCheckerService once
      // per preferences file, even with no IDs passed.
      if (!widgetPrefs.getBoolean("OpenGoogleLensR", false)) {
         // First update: hand this widget class to ThemeCheckerService once
         Class<OpenGoogleLensR> widgetClass = OpenGoogleLensR.class;
         Intent serviceIntent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to", "OpenGoogleLensR");
         WidgetUtils.dispatchClassIntent(widgetClass, serviceIntent, "class_toup", context, serviceIntent);
         PrefsHelper.setBooleanPref(widgetPrefs, "OpenGoogleLensR", true);
      }

      for (int appWidgetId : appWidgetIds) {
         manager.getAppWidgetOptions(appWidgetId);
         // Each widget ID is refreshed independently. An empty array leaves only the one-time step
         // above.
         refreshWidget(context, manager, appWidgetId);
      }

   }
}
