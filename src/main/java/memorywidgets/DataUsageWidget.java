package memorywidgets;

import app.clockwidget.WidgetUpdateReceiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * App widget provider that shows the mobile data sent and received since the device started.
 * Screen-on and battery broadcasts reach it through WidgetUpdateReceiver kind 17, so the figure
 * catches up whenever the user looks at the device.
 */
public class DataUsageWidget extends AppWidgetProvider {
    /** Shared by all instances; null means no receiver is registered. */
    public static WidgetUpdateReceiver usageReceiver = null;

    /**
     * Registration uses the application context because the Context handed to a receiver refuses
     * registerReceiver. The static null check keeps it to one registration per process.
     */
    public static void registerUsageReceiver(Context context) {
        if (usageReceiver == null) {
            usageReceiver = new WidgetUpdateReceiver(17);
            // Screen-on and battery-changed broadcasts reach only receivers registered at run
            // time, never ones declared in the manifest.
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13 added the export flag; NOT_EXPORTED still lets system broadcasts such
                // as these through.
                context.getApplicationContext().registerReceiver(usageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(usageReceiver, intentFilter);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        registerUsageReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        if (usageReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(usageReceiver);
                // The field is reset only after a successful unregister; when unregister throws,
                // it keeps its value.
                usageReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("DataUsageWidgetTAG", "Usage receiver was not registered");
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // After a resize or other option change, the widget redraws at once with the new bundle
        // instead of waiting for the next update.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The receiver is registered here as well as in onEnabled because the static field starts
        // null in a new process while widgets are still placed.
        registerUsageReceiver(context);
        ServiceHelper.startServiceIfNotStarted(context, DataUsageWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    /**
     * Builds and pushes the view for one widget: the store link while the "DataUsageWidget"
     * preference is off, else the mobile data used since boot ("N/A" where the device keeps no count).
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle options) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // The preference defaults to false, so until it is set every widget shows the store link.
        if (!p.getBoolean("DataUsageWidget", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), intent);
            // Android 12 and later need a mutability flag. Immutable is enough here, since the tap
            // only opens the store.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }
        views = new RemoteViews(context.getPackageName(), R.layout.widget_data_usage);
        // These counters count mobile traffic across all apps since boot, so Wi-Fi use is not
        // included and the figure restarts after a reboot.
        long rx = TrafficStats.getMobileRxBytes();
        long tx = TrafficStats.getMobileTxBytes();
        String usageText;
        // UNSUPPORTED is -1. If either side is unsupported, "N/A" is shown instead of a misleading
        // sum.
        if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
            usageText = "N/A";
        } else {
            // Example: 1,610,612,736 bytes is 1536 MB, shown as "1.5 GB"; 524,288,000 bytes is
            // shown as "500 MB".
            double usedMb = (rx + tx) / (1024.0 * 1024.0);
            // The text switches to GB at 1024 MB. String.format uses the default locale, so the
            // decimal mark may be a comma.
            usageText = usedMb >= 1024.0
                    ? String.format("%.1f GB", usedMb / 1024.0)
                    : String.format("%.0f MB", usedMb);
        }
        views.setTextViewText(R.id.data_usage_text, usageText);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
