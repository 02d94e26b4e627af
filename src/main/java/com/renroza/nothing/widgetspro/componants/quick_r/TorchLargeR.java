package com.renroza.nothing.widgetspro.componants.quick_r;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.TorchChecker;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

/**
 * Large torch toggle. The TorchChecker is static and created lazily, so the first broadcast of any
 * kind creates it.
 */
public class TorchLargeR extends AppWidgetProvider {

    public static TorchChecker torchChecker;

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (torchChecker == null) {
            torchChecker = new TorchChecker(context);
            if (!AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intent.getAction())) {
                torchChecker.startListeningForTorchChanges();
            }
        }

        String action = intent.getAction();
        if ("com.demo.ioswidgets.TOGGLE_TORCH".equals(action)) {
            torchChecker.toggleTorch();
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, TorchLargeR.class);
        // Every broadcast, not only the toggle, ends in a full redraw of all widgets of this
        // class. The redraw uses the TorchChecker's current state.
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        if (torchChecker == null) {
            torchChecker = new TorchChecker(context);
        }
        // Listening begins when the first widget is added. After the process restarts, the
        // checker is created again in onReceive and starts listening there.
        torchChecker.startListeningForTorchChanges();
    }

    @Override
    public final void onDisabled(Context context) {
        if (torchChecker != null) {
            torchChecker.stopListeningForTorchChanges();
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, TorchLargeR.class, ThemeCheckerService.class);

        // The torch is treated as off if no checker exists yet.
        boolean isTorchOn = torchChecker != null ? torchChecker.isTorchOn() : false;
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, isTorchOn);
        }
    }

    public static void updateWidget (Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean isTorchOn){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;
        if (preferences.getBoolean("TorchLargeR", false)) {
            views = preferences.getBoolean("material_you", false)
                    ? new RemoteViews(context.getPackageName(), R.layout.torch_large_material_widget)
                    : new RemoteViews(context.getPackageName(), R.layout.torch_large_widget);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.app_not_active_widget);
            Intent openAppIntent = new Intent(Intent.ACTION_VIEW);
            // The store link for the placeholder layout is built by WidgetUtils rather than
            // inline.
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), openAppIntent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_root, pendingIntent);
        }

        // The icon and click are set even on the placeholder layout, so that layout must contain
        // torchIcon and widget_large_background.
        views.setImageViewResource(R.id.torchIcon, isTorchOn ? R.drawable.ic_torch_large_filled : R.drawable.ic_torch_large);
        views.setInt(R.id.widget_large_background, "setBackgroundResource", isTorchOn ? R.drawable.bg_widget_drawable : R.drawable.bg_widget_grey_drawable);

        // The action string must match the one checked in onReceive, or taps will only redraw the
        // widget.
        Intent torchIntent = WidgetIntents.createToggleIntent(context, TorchLargeR.class, "com.demo.ioswidgets.TOGGLE_TORCH");
        PendingIntent torchPendingIntent = PendingIntent.getBroadcast(context, 0, torchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.torchIcon, torchPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
