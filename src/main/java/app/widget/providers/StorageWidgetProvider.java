package app.widget.providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import intents.WidgetIntents;
import helpers.PrefsHelper;
import calendarwidgets.ClockTickReceiver;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import widgetids.WidgetUtils;

import com.renroza.nothing.widgetspro.R;
public final class StorageWidgetProvider extends AppWidgetProvider {
   /**
    * One static receiver shared by all storage widgets; null means not registered in this process.
    */
   public static ClockTickReceiver dateReceiver;

   public static void registerDateReceiver(Context context) {
      if(dateReceiver == null) {
         dateReceiver = new ClockTickReceiver(24);
         IntentFilter filter = new IntentFilter("android.intent.action.DATE_CHANGED");
         if(Build.VERSION.SDK_INT >= 33) {
            // API 33 and later require RECEIVER_NOT_EXPORTED (or EXPORTED) for runtime
            // receivers.
            context.getApplicationContext().registerReceiver(dateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
         } else {
            context.getApplicationContext().registerReceiver(dateReceiver, filter);
         }
      }
   }

   public static void updateStorage(Context context, AppWidgetManager manager, int widgetId, Bundle options) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      RemoteViews views;
      if(!prefs.getBoolean(StorageWidgetProvider.class.getSimpleName(), false)) {
         views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
         Intent marketIntent = new Intent("android.intent.action.VIEW");
         WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), marketIntent);
         views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
      } else if(prefs.getBoolean("material_you", false)) {
         views = new RemoteViews(context.getPackageName(), R.layout.storage_widget_material_you);
      } else {
         views = new RemoteViews(context.getPackageName(), R.layout.storage_widget);
      }

      float size;
      if(options != null) {
         int width = options.getInt("appWidgetMinWidth");
         int height = options.getInt("appWidgetMinHeight");
         Math.min(width, height);
         StringBuilder sizeLog = (new StringBuilder("Width: ")).append(width).append(" Height: ");
         PrefsHelper.logDimensions(sizeLog, height, "StorageWidget");
         // Width 200 gives size 87.42, text 13.1, a container margin of 14 on each side and a top
         // margin of 52.5.
         size = (float)(width * 43.71D / 100.0D);
         Math.max(1, (int)(0.1F * size));

         views.setViewLayoutHeight(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);
         float margin = width * 0.07F;
         views.setViewLayoutMargin(R.id.text_container, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP);
         views.setViewLayoutMargin(R.id.text_container, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);
         views.setViewLayoutMargin(R.id.text_container, RemoteViews.MARGIN_END, margin, TypedValue.COMPLEX_UNIT_DIP);
         views.setViewLayoutMargin(R.id.text_container, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);
         float textSize = 0.15F * size;
         views.setTextViewTextSize(R.id.storageTextView, TypedValue.COMPLEX_UNIT_DIP, textSize);
         views.setTextViewTextSize(R.id.storageLabel, TypedValue.COMPLEX_UNIT_DIP, textSize);
         views.setViewLayoutMargin(R.id.main_layout, RemoteViews.MARGIN_START, size * 0.6F, TypedValue.COMPLEX_UNIT_DIP);
      }

      StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
      long blockSize = stats.getBlockSizeLong();
      long blockCount = stats.getBlockCountLong();
      long availableBlocks = stats.getAvailableBlocksLong();
      // Counts the whole data partition; used space is everything not available to apps, including
      // reserved blocks.
      long totalBytes = blockCount * blockSize;
      long usedBytes = (blockCount - availableBlocks) * blockSize;
      long usedGb = usedBytes / 1073741824L;
      long totalGb = totalBytes / 1073741824L;
      long usedMb = usedBytes / 1048576L;
      long totalMb = totalBytes / 1048576L;
      String usedText;
      String totalText;
      // Falls back to MB only when used or total is under 1 GiB, so small values never show as "0
      // GB".
      if(usedGb > 0L && totalGb > 0L) {
         usedText = String.format("%d GB", new Object[]{Long.valueOf(usedGb)});
         totalText = String.format("%d GB", new Object[]{Long.valueOf(totalGb)});
      } else {
         usedText = String.format("%d MB", new Object[]{Long.valueOf(usedMb)});
         totalText = String.format("%d MB", new Object[]{Long.valueOf(totalMb)});
      }

      views.setTextViewText(R.id.storageTextView, usedText + " / " + totalText);
      // getActivity launches the file picker; the second intent targets this provider
      // with the update action for this widget only and is not launched as an activity.
      Intent[] intents = new Intent[]{(new Intent("android.intent.action.GET_CONTENT")).addCategory("android.intent.category.OPENABLE").setType("*/*").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), WidgetIntents.actionIntent(context, StorageWidgetProvider.class, "android.appwidget.action.APPWIDGET_UPDATE").putExtra("appWidgetIds", new int[]{widgetId})};
      PendingIntent clickIntent = PendingIntent.getActivity(context, 0, intents[0], PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      views.setOnClickPendingIntent(R.id.widget_container, clickIntent);
      manager.updateAppWidget(widgetId, views);
   }

   @Override
   public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int widgetId, Bundle options) {
      super.onAppWidgetOptionsChanged(context, manager, widgetId, options);
      updateStorage(context, manager, widgetId, options);
   }

   @Override
   public final void onDisabled(Context context) {
      super.onDisabled(context);
      // The reference is cleared only after a successful unregister.
      if(dateReceiver != null) {
         try {
            context.getApplicationContext().unregisterReceiver(dateReceiver);
            dateReceiver = null;
         } catch (IllegalArgumentException e) {
            // receiver was not registered
         }
      }

   }

   @Override
   public final void onEnabled(Context context) {
      super.onEnabled(context);
      registerDateReceiver(context);
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      super.onReceive(context, intent);
      // Refreshes every storage widget once a day, on the date-change broadcast.
      if("android.intent.action.DATE_CHANGED".equals(intent.getAction())) {
         AppWidgetManager manager = AppWidgetManager.getInstance(context);
         int[] widgetIds = WidgetUtils.getWidgetIds(manager, context, StorageWidgetProvider.class);
         int count = widgetIds.length;
         int index = 0;

         while(index < count) {
            int widgetId = widgetIds[index];
            updateStorage(context, manager, widgetId, manager.getAppWidgetOptions(widgetId));
            ++index;
         }
      }

   }

   @Override
   public final void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
      SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
      if(!widgetPrefs.getBoolean(StorageWidgetProvider.class.getSimpleName(), false)) {
         Intent themeIntent = new Intent(context, ThemeCheckerService.class);
         themeIntent.putExtra("class_to", StorageWidgetProvider.class.getSimpleName());
         themeIntent.putExtra("class_toup", StorageWidgetProvider.class.getCanonicalName());
         try {
            context.startService(themeIntent);
            SharedPreferences.Editor editor = widgetPrefs.edit();
            String key = StorageWidgetProvider.class.getSimpleName();
            editor.putBoolean(key, true).apply();
         } catch (IllegalStateException ignored) {
            // Background start not allowed right now; try again on a later update.
         }
      }

      // Re-registers after process death, since the static receiver is lost while widgets remain
      // placed.
      if(dateReceiver == null) {
         registerDateReceiver(context);
      }

      int count = widgetIds.length;
      int index = 0;

      while(index < count) {
         int widgetId = widgetIds[index];
         Bundle options = manager.getAppWidgetOptions(widgetId);
         updateStorage(context, manager, widgetId, options);
         ++index;
      }

   }
}
