package app.widget.providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import helpers.PrefsHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import widgetids.WidgetUtils;

import com.renroza.nothing.widgetspro.R;
public final class DeviceInfoWidgetProvider extends AppWidgetProvider {
   /**
    * Rebuilds the whole widget from scratch; onUpdate and onAppWidgetOptionsChanged both route
    * here, so every layout rule must hold with or without an options bundle.
    */
   public static void updateDeviceInfo(Context context, AppWidgetManager manager, int widgetId, Bundle options) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      RemoteViews views;
      // The gate key is this class's simple name in the default preferences; until it is true, the
      // alternate layout with a market link is shown instead of device info.
      if(!prefs.getBoolean(DeviceInfoWidgetProvider.class.getSimpleName(), false)) {
         views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
         Intent marketIntent = new Intent("android.intent.action.VIEW");
         WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), marketIntent);
         // Request code 0 means every widget of this kind shares one PendingIntent.
         views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
      } else if(prefs.getBoolean("material_you", false)) {
         views = new RemoteViews(context.getPackageName(), R.layout.device_info_widget_material_you);
      } else {
         views = new RemoteViews(context.getPackageName(), R.layout.device_info_widget);
      }

      float size;
      int width;
      Intent settingsIntent;
      if(options != null) {
         width = options.getInt("appWidgetMinWidth");
         int height = options.getInt("appWidgetMinHeight");
         Math.min(width, height);
         StringBuilder sizeLog = (new StringBuilder("Width: ")).append(width).append(" Height: ");
         PrefsHelper.logDimensions(sizeLog, height, "StorageWidget");
         // Size scales with the minimum width only: a 200 dp wide widget gives 87.42, padding 8,
         // text 13.1 and a top margin of 61.2.
         size = (float)(width * 43.71D / 100.0D);
         int padding = (int)(0.1F * size);
         // Keeps padding at least 1 for very narrow widgets, where 10% of size truncates to 0.
         if(padding < 1) {
            padding = 1;
         }

         views.setViewPadding(R.id.widget_container, padding, padding, padding, padding);
         views.setViewLayoutHeight(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);
         views.setTextViewTextSize(R.id.device_battery_text, TypedValue.COMPLEX_UNIT_DIP, 0.15F * size);
         views.setViewLayoutMargin(R.id.device_battery_text, RemoteViews.MARGIN_START, size * 0.7F, TypedValue.COMPLEX_UNIT_DIP);
      }

      String manufacturer = android.os.Build.MANUFACTURER;
      String model = android.os.Build.MODEL;
      StringBuilder capitalized = new StringBuilder();
      // Throws on an empty manufacturer string, since substring(0, 1) needs at least one
      // character.
      String firstLetter = manufacturer.substring(0, 1).toUpperCase();
      String rest = manufacturer.substring(1);
      capitalized = capitalized.append(firstLetter).append(rest);
      // Skips the manufacturer prefix when the model already starts with it, so a model already
      // carrying the brand name is not shown with the brand twice.
      views.setTextViewText(R.id.device_battery_text, model.startsWith(capitalized.toString())?model:manufacturer.substring(0, 1).toUpperCase() + manufacturer.substring(1) + " " + model);
      settingsIntent = new Intent("android.settings.DEVICE_INFO_SETTINGS");
      // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from outside an activity context.
      settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      views.setOnClickPendingIntent(R.id.widget_container, PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
      manager.updateAppWidget(widgetId, views);
   }

   @Override
   public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int widgetId, Bundle options) {
      super.onAppWidgetOptionsChanged(context, manager, widgetId, options);
      updateDeviceInfo(context, manager, widgetId, options);
   }

   @Override
   public final void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
      // A separate "WidgetPrefs" file records that the theme service was started once for this
      // class; the flag is written right after, so the service starts only on the first update.
      SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
      if(!widgetPrefs.getBoolean(DeviceInfoWidgetProvider.class.getSimpleName(), false)) {
         Intent themeIntent = new Intent(context, ThemeCheckerService.class);
         themeIntent.putExtra("class_to", DeviceInfoWidgetProvider.class.getSimpleName());
         themeIntent.putExtra("class_toup", DeviceInfoWidgetProvider.class.getCanonicalName());
         try {
            context.startService(themeIntent);
            SharedPreferences.Editor editor = widgetPrefs.edit();
            String key = DeviceInfoWidgetProvider.class.getSimpleName();
            editor.putBoolean(key, true).apply();
         } catch (IllegalStateException ignored) {
            // Background start not allowed right now; try again on a later update.
         }
      }

      int count = widgetIds.length;
      int index = 0;

      while(index < count) {
         int widgetId = widgetIds[index];
         updateDeviceInfo(context, manager, widgetId, manager.getAppWidgetOptions(widgetId));
         ++index;
      }

   }
}
