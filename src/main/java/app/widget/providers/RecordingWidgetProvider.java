package app.widget.providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.util.List;

import com.renroza.nothing.widgetspro.R;
public final class RecordingWidgetProvider extends AppWidgetProvider {
   /**
    * Any failure while building views is only printed; the widget then keeps its previous content.
    */
   public static void updateRecordingWidget(Context context, AppWidgetManager manager, int widgetId, Bundle options) {
      try {
         Intent openIntent = new Intent(context, RecordingWidgetProvider.class);
         openIntent.setAction("com.renroza.nothing.widgets.ACTION_OPEN_RECORDING");
         // The widget id is the request code, giving each widget its own broadcast PendingIntent.
         PendingIntent openPendingIntent = PendingIntent.getBroadcast(context, widgetId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         RemoteViews views;
         if(!prefs.getBoolean(RecordingWidgetProvider.class.getSimpleName(), false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent marketIntent = new Intent("android.intent.action.VIEW");
            // Builds the market URI inline from the package name rather than through the shared
            // helper.
            marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
         } else if(prefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.recording_widget_material_you);
         } else {
            views = new RemoteViews(context.getPackageName(), R.layout.recording_widget);
         }

         if(options != null) {
            int width = options.getInt("appWidgetMinWidth");
            options.getInt("appWidgetMinHeight");
            // Only width matters; the height lookup has no effect.
            float size = (float)(width * 43.71D / 100.0D);
            views.setViewLayoutHeight(R.id.recording_layout, size, TypedValue.COMPLEX_UNIT_DIP);
         }

         views.setOnClickPendingIntent(R.id.tap_to_record, openPendingIntent);
         manager.updateAppWidget(widgetId, views);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int widgetId, Bundle options) {
      super.onAppWidgetOptionsChanged(context, manager, widgetId, options);
      updateRecordingWidget(context, manager, widgetId, options);
   }

   @Override
   public final void onDisabled(Context context) {
   }

   @Override
   public final void onEnabled(Context context) {
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      super.onReceive(context, intent);
      // Only the custom open action is handled here; standard widget broadcasts are left to the
      // superclass.
      if("com.renroza.nothing.widgets.ACTION_OPEN_RECORDING".equals(intent.getAction())) {
         try {
            Intent recordIntent = new Intent("android.provider.MediaStore.RECORD_SOUND");
            recordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Takes the first activity that answers the record-sound action and launches it by
            // explicit class name.
            List<ResolveInfo> recorders = context.getPackageManager().queryIntentActivities(recordIntent, 0);
            if(!recorders.isEmpty()) {
               ActivityInfo activityInfo = recorders.get(0).activityInfo;
               String packageName = activityInfo.packageName;
               String className = activityInfo.name;
               Intent launchIntent = new Intent(recordIntent);
               launchIntent.setClassName(packageName, className);
               launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               context.startActivity(launchIntent);
            } else {
               try {
                  Context appContext = context.getApplicationContext();
                  // The application context is used because a receiver
                  // context may not outlive this call.
                  Toast.makeText(appContext, "No recording app available", Toast.LENGTH_SHORT).show();
               } catch (Exception toastError) {
                  toastError.printStackTrace();
                  return;
               }
            }
         } catch (Exception openError) {
            openError.printStackTrace();

            try {
               Context appContext = context.getApplicationContext();
               Toast.makeText(appContext, "Unable to open recording app", Toast.LENGTH_SHORT).show();
               return;
            } catch (Exception toastError) {
               toastError.printStackTrace();
            }
         }
      }

   }

   @Override
   public final void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
      SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
      if(!widgetPrefs.getBoolean(RecordingWidgetProvider.class.getSimpleName(), false)) {
         Intent themeIntent = new Intent(context, ThemeCheckerService.class);
         themeIntent.putExtra("class_to", RecordingWidgetProvider.class.getSimpleName());
         themeIntent.putExtra("class_toup", RecordingWidgetProvider.class.getCanonicalName());
         try {
            context.startService(themeIntent);
            SharedPreferences.Editor editor = widgetPrefs.edit();
            String key = RecordingWidgetProvider.class.getSimpleName();
            editor.putBoolean(key, true).apply();
         } catch (IllegalStateException ignored) {
            // Background start not allowed right now; try again on a later update.
         }
      }

      int count = widgetIds.length;
      int index = 0;

      while(index < count) {
         int widgetId = widgetIds[index];
         updateRecordingWidget(context, manager, widgetId, manager.getAppWidgetOptions(widgetId));
         ++index;
      }

   }
}
