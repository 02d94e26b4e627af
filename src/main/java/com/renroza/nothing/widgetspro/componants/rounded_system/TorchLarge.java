package com.renroza.nothing.widgetspro.componants.rounded_system;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.TorchChecker;

import widgetids.WidgetUtils;

/**
 * Torch toggle widget; the torch state comes from a process-wide TorchChecker that is created
 * lazily.
 */
public class TorchLarge extends AppWidgetProvider {
    /**
     * May be null until the first broadcast or onEnabled; readers must treat null as torch off.
     */
    public static TorchChecker checker;
    /**
     * Builds the whole view for one instance, including the icon and toggle click, so it is safe
     * to call on its own.
     */
    public static void updateWidget(Context context, AppWidgetManager manager, int widgetId, boolean isTorchOn) {
        RemoteViews views;
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("TorchLarge", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.mys);
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageData(context, new StringBuilder("market://details?id="), playStoreIntent);
            PendingIntent playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.clickme, playStorePendingIntent);
        } else {
            views = new RemoteViews(
                    context.getPackageName(),
                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean("material_you", false) ?
                            R.layout.material_you_torch_large_system_preference :
                            R.layout.torch_large_system_preference
            );
        }
        int iconRes = isTorchOn ? R.drawable.ic_baseline_highlight_24 : R.drawable.ic_baseline_highlight_off_24;
        views.setImageViewResource(R.id.torch, iconRes);

        Intent intent = new Intent(context, TorchLarge.class);
        intent.setAction("com.demo.ioswidgets.TOGGLE_TORCH");
        // Request code 0 and the same action for every instance give one shared PendingIntent;
        // that is fine because the toggle does not depend on the widget id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.torch, pendingIntent);

        manager.updateAppWidget(widgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, TorchLarge.class, ThemeCheckerService.class);
        // The state is read once so all instances show the same state in this pass.
        boolean isTorchOn = checker != null && checker.isTorchOn();
        for (int widgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId, isTorchOn);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Created here as well because a broadcast can arrive in a fresh process before onEnabled
        // has run.
        if (checker == null) {
            checker = new TorchChecker(context);
            if (!AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intent.getAction())) {
                checker.startListeningForTorchChanges();
            }
        }
        String action = intent.getAction();
        if (ACTION_TOGGLE_TORCH.equals(action)) {
            checker.toggleTorch();
        }

        // Every broadcast, including the framework's own update, ends in a full refresh of all
        // instances.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, TorchLarge.class);
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        if (checker == null) {
            checker = new TorchChecker(context);
        }
        // Creates the checker if needed before listening, since onEnabled may run first.
        checker.startListeningForTorchChanges();
    }

    @Override
    public final void onDisabled(Context context) {
        if (checker != null) {
            checker.stopListeningForTorchChanges();
        }
    }

    /**
     * Must match the action set in updateWidget, or clicks would not toggle the torch.
     */
    public static final String ACTION_TOGGLE_TORCH = "com.demo.ioswidgets.TOGGLE_TORCH";
    }
