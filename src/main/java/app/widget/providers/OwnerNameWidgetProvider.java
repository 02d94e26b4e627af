package app.widget.providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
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
      String ownerName = context.getSharedPreferences("OwnerWidgetPrefs", Context.MODE_PRIVATE).getString("ownerName", defaultName);
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      RemoteViews views;
      // Same gate as the other providers: without the class-name flag only the market-link layout
      // is built.
      if(!prefs.getBoolean(OwnerNameWidgetProvider.class.getSimpleName(), false)) {
         views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
         Intent marketIntent = new Intent("android.intent.action.VIEW");
         WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), marketIntent);
         views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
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
         views.setViewLayoutMargin(R.id.middle_layout, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP);
         views.setViewLayoutMargin(R.id.middle_layout, RemoteViews.MARGIN_END, margin, TypedValue.COMPLEX_UNIT_DIP);
         views.setViewLayoutMargin(R.id.middle_layout, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);
         views.setViewLayoutMargin(R.id.middle_layout, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);
         views.setViewLayoutHeight(R.id.owner_widget_root, size, TypedValue.COMPLEX_UNIT_DIP);
         views.setTextViewTextSize(R.id.owner_name, TypedValue.COMPLEX_UNIT_DIP, 0.15F * size);
         views.setViewLayoutMargin(R.id.owner_name, RemoteViews.MARGIN_START, size * 0.7F, TypedValue.COMPLEX_UNIT_DIP);
      }

      views.setTextViewText(R.id.owner_name, ownerName);
      Intent editIntent = new Intent(context, EditNameActivity.class);
      // Request code 0 and no extras, so all owner-name widgets open the same edit screen.
      PendingIntent editPendingIntent = PendingIntent.getActivity(context, 0, editIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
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
      SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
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
