package app.widget.providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import helpers.PrefsHelper;
import com.renroza.nothing.widgetspro.activities.EditNameActivity;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import widgetids.WidgetUtils;

import com.renroza.nothing.widgetspro.R;
public final class OwnerNameWidgetProvider extends AppWidgetProvider {
   /**
    * The name comes from "OwnerWidgetPrefs" and falls back to a string resource when none was
    * saved.
    */
   public static void updateOwnerName(Context context, AppWidgetManager manager, int widgetId, Bundle options) {
      String defaultName = context.getString(R.string.default_owner);
      String ownerName = context.getSharedPreferences("OwnerWidgetPrefs", 0).getString("ownerName", defaultName);
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      RemoteViews views;
      // Same gate as the other providers: without the class-name flag only the market-link layout
      // is built.
      if(!prefs.getBoolean(OwnerNameWidgetProvider.class.getSimpleName(), false)) {
         views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
         Intent marketIntent = new Intent("android.intent.action.VIEW");
         WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), marketIntent);
         views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, marketIntent, 201326592));
      } else if(prefs.getBoolean("material_you", false)) {
         views = new RemoteViews(context.getPackageName(), R.layout.owner_name_widget_material_you);
      } else {
         views = new RemoteViews(context.getPackageName(), R.layout.owner_name_widget);
      }

      float size;
      int height;
      if(options != null) {
         int width = options.getInt("appWidgetMinWidth");
         height = options.getInt("appWidgetMinHeight");
         Math.min(width, height);
         StringBuilder sizeLog = (new StringBuilder("Width: ")).append(width).append(" Height: ");
         PrefsHelper.logDimensions(sizeLog, height, "StorageWidget");
         // Width 200 gives size 87.42, margin 8.74 on all four sides of the container, text 13.1
         // and a top margin of 61.2.
         size = (float)(width * 43.71D / 100.0D);
         float margin = 0.1F * size;
         views.setViewLayoutMargin(R.id.middle_layout, 4, margin, 1);
         views.setViewLayoutMargin(R.id.middle_layout, 5, margin, 1);
         views.setViewLayoutMargin(R.id.middle_layout, 3, margin, 1);
         views.setViewLayoutMargin(R.id.middle_layout, 1, margin, 1);
         views.setViewLayoutHeight(R.id.owner_widget_root, size, 1);
         views.setTextViewTextSize(R.id.owner_name, 1, 0.15F * size);
         views.setViewLayoutMargin(R.id.owner_name, 4, size * 0.7F, 1);
      }

      views.setTextViewText(R.id.owner_name, ownerName);
      Intent editIntent = new Intent(context, EditNameActivity.class);
      // Request code 0 and no extras, so all owner-name widgets open the same edit screen.
      PendingIntent editPendingIntent = PendingIntent.getActivity(context, 0, editIntent, 201326592);
      views.setOnClickPendingIntent(R.id.owner_widget_root, editPendingIntent);
      manager.updateAppWidget(widgetId, views);
   }

   @Override
   public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int widgetId, Bundle options) {
      super.onAppWidgetOptionsChanged(context, manager, widgetId, options);
      updateOwnerName(context, manager, widgetId, options);
   }

   @Override
   public final void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
      SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", 0);
      if(!widgetPrefs.getBoolean(OwnerNameWidgetProvider.class.getSimpleName(), false)) {
         Intent themeIntent = new Intent(context, ThemeCheckerService.class);
         themeIntent.putExtra("class_to", OwnerNameWidgetProvider.class.getSimpleName());
         themeIntent.putExtra("class_toup", OwnerNameWidgetProvider.class.getCanonicalName());
         try {
            context.startService(themeIntent);
            SharedPreferences.Editor editor = widgetPrefs.edit();
            String key = OwnerNameWidgetProvider.class.getSimpleName();
            editor.putBoolean(key, true).apply();
         } catch (IllegalStateException ignored) {
            // Background start not allowed right now; try again on a later update.
         }
      }

      int count = widgetIds.length;
      int index = 0;

      while(index < count) {
         int widgetId = widgetIds[index];
         updateOwnerName(context, manager, widgetId, manager.getAppWidgetOptions(widgetId));
         ++index;
      }

   }
}
