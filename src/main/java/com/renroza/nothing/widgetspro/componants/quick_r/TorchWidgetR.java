package com.renroza.nothing.widgetspro.componants.quick_r;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.TorchChecker;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

/**
 * Standard torch toggle. This is the only torch variant that redraws when the user resizes the
 * widget.
 */
public class TorchWidgetR extends AppWidgetProvider {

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
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, TorchWidgetR.class);
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize redraws only the one widget whose options changed.
        updateWidget(context, appWidgetManager, appWidgetId, torchChecker != null && torchChecker.isTorchOn());
    }

    @Override
    public final void onEnabled(Context context) {
        if (torchChecker == null) {
            torchChecker = new TorchChecker(context);
        }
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
        ServiceHelper.startServiceIfNotStarted(context, TorchWidgetR.class, ThemeCheckerService.class);

        // The torch is treated as off until a checker exists.
        boolean isTorchOn = torchChecker != null ? torchChecker.isTorchOn() : false;
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, isTorchOn);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean isTorchOn){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;
        if (preferences.getBoolean("TorchWidgetR", false)) {
            views = preferences.getBoolean("material_you", false)
                    ? new RemoteViews(context.getPackageName(), R.layout.torch_mterial_widget)
                    : new RemoteViews(context.getPackageName(), R.layout.torch_widget);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.app_not_active_widget);
            Intent openAppIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), openAppIntent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_root, pendingIntent);
        }

        // The placeholder layout also gets the torch icon, so the app_not_active_widget layout
        // must contain torchIcon.
        views.setImageViewResource(R.id.torchIcon, isTorchOn ? R.drawable.ic_flashlight_on : R.drawable.ic_flashlight_off);
        views.setInt(R.id.widget_background, "setBackgroundResource", isTorchOn ? R.drawable.bg_widget_drawable : R.drawable.bg_widget_grey_drawable);

        Intent torchIntent = WidgetIntents.createToggleIntent(context, TorchWidgetR.class, "com.demo.ioswidgets.TOGGLE_TORCH");
        PendingIntent torchPendingIntent = PendingIntent.getBroadcast(context, 0, torchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.torchIcon, torchPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
