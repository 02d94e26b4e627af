package com.renroza.nothing.widgetspro.componants.small_system;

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

import widgetids.WidgetUtils;

/**
 * AppWidgetProvider that displays and toggles the device's flashlight (Torch).
 */
public class TorchWidget extends AppWidgetProvider {

    /**
     * This is static so that one checker survives across the fresh provider instances made for
     * each broadcast. It is null until onEnabled or the first onReceive.
     */
    public static TorchChecker torchChecker;

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // If no checker exists yet, the torch is shown as off rather than queried.
        boolean isTorchOn = torchChecker != null && torchChecker.isTorchOn();
        updateWidget(context, appWidgetManager, appWidgetId, isTorchOn);
    }

    @Override
    public void onDisabled(Context context) {
        // The checker is kept after stopping, so onEnabled can reuse it and start listening again.
        if (torchChecker != null) {
            torchChecker.stopListeningForTorchChanges();
        }
    }

    @Override
    public void onEnabled(Context context) {
        if (torchChecker == null) {
            torchChecker = new TorchChecker(context);
        }
        torchChecker.startListeningForTorchChanges();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Every broadcast, not only a toggle, creates the checker lazily. Later onUpdate calls
        // therefore read real state.
        if (torchChecker == null) {
            torchChecker = new TorchChecker(context);
            if (!AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intent.getAction())) {
                torchChecker.startListeningForTorchChanges();
            }
        }

        // This action string must match the one set on the toggle intent in updateWidget, or taps
        // are ignored.
        if ("com.demo.ioswidgets.TOGGLE_TORCH".equals(intent.getAction())) {
            torchChecker.toggleTorch();
        }

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(manager, context, TorchWidget.class);
        // Every broadcast, including the platform's own, ends in a full redraw of all instances
        // with the new torch state.
        onUpdate(context, manager, ids);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // onUpdate does not call super. Drawing is done here per id, using one torch reading for
        // all of them.
        ServiceHelper.startServiceIfNotStarted(context, TorchWidget.class, ThemeCheckerService.class);

        boolean isTorchOn = torchChecker != null && torchChecker.isTorchOn();

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, isTorchOn);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean isTorchOn) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;

        // A per-class boolean keyed by the simple class name gates the real layout. When it is
        // missing, the store-page prompt is shown.
        if (!prefs.getBoolean(TorchWidget.class.getSimpleName(), false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.un_authorised);
            Intent openGooglePlay = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), openGooglePlay);
            PendingIntent googlePlayPendingIntent = PendingIntent.getActivity(context, 0, openGooglePlay, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.parent, googlePlayPendingIntent);
        } else {
            if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.torch_widget_layout_material);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.torch_widget_layout);
            }
        }

        views.setImageViewResource(R.id.toggle_img, isTorchOn ? R.drawable.toggle_on : R.drawable.toggle_off);

        int torchIconRes = isTorchOn ? R.drawable.torch_on : R.drawable.torch_off;
        views.setImageViewResource(R.id.torch, torchIconRes);

        Intent toggleIntent = new Intent(context, TorchWidget.class);
        toggleIntent.setAction("com.demo.ioswidgets.TOGGLE_TORCH");
        // Request code 0 and no extras mean all instances share one toggle PendingIntent.
        PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.torch, togglePendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
