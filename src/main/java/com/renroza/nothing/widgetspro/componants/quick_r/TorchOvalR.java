package com.renroza.nothing.widgetspro.componants.quick_r;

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

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.TorchChecker;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

/**
 * Oval torch toggle that follows the same lifecycle as TorchLargeR, and also limits the oval's
 * size to the widget height.
 */
public class TorchOvalR extends AppWidgetProvider {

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
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, TorchOvalR.class);
        onUpdate(context, appWidgetManager, appWidgetIds);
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
        // The torch state is read once and used for every widget in this pass.
        boolean isTorchOn = torchChecker != null ? torchChecker.isTorchOn() : false;

        ServiceHelper.startServiceIfNotStarted(context, TorchOvalR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, isTorchOn);
        }
    }

    public static void updateWidget (Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean isTorchOn){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;
        if (preferences.getBoolean("TorchOvalR", false)) {
            views = preferences.getBoolean("material_you", false)
                    ? new RemoteViews(context.getPackageName(), R.layout.torch_oval_material_widget)
                    : new RemoteViews(context.getPackageName(), R.layout.torch_oval_widget);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.app_not_active_widget);
            Intent openAppIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), openAppIntent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_root, pendingIntent);
        }

        views.setImageViewResource(R.id.torchIcon, isTorchOn ? R.drawable.ic_torch_on : R.drawable.ic_torch_off);
        views.setInt(R.id.widget_background, "setBackgroundResource", isTorchOn ? R.drawable.bg_widget_drawable : R.drawable.bg_widget_grey_drawable);

        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // The height is capped at 72 dp and the width is 2.25 times the height. For example, a
        // height of 40 gives a 40×90 icon. Without a reported height the layout keeps its own sizes.
        if (options != null && options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) > 0) {
            int heightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int defaultHeight = 72;
            heightDp = Math.min(heightDp, defaultHeight);
            views.setViewLayoutHeight(R.id.widget_background, heightDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.torchIcon, heightDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.torchIcon, heightDp * 2.25f, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Request code 0 is shared with the other torch widgets' broadcasts. The intents target
        // different classes, so the system keeps them as separate PendingIntents.
        Intent torchIntent = WidgetIntents.createToggleIntent(context, TorchOvalR.class, "com.demo.ioswidgets.TOGGLE_TORCH");
        PendingIntent torchPendingIntent = PendingIntent.getBroadcast(context, 0, torchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.torchIcon, torchPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
