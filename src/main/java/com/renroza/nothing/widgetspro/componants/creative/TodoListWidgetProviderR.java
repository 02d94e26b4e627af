package com.renroza.nothing.widgetspro.componants.creative;

import app.widget.providers.WidgetInitTask;
import app.widget.providers.TodoToggleTask;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.LayoutRes;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.TodoListActivity2;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.TodoListWidgetService2;

import intents.WidgetIntents;

import widgetids.WidgetUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TodoListWidgetProviderR extends AppWidgetProvider {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void updateWidgetAsync(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        Log.d("TodoWidgetProvider", "Updating widget ID: " + appWidgetId);
        // The 3 passed here selects this provider's variant in WidgetInitTask.
        executor.execute(new WidgetInitTask(appWidgetId, 3, appWidgetManager, context, options));
    }

    /**
     * Acts only when the ID currently belongs to its widget's provider. A missing widget info
     * is ignored.
     */
    public static void refreshWidget(Context context, int appWidgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager.getAppWidgetInfo(appWidgetId) == null) {
            return;
        }
        ComponentName provider = new ComponentName(
                appWidgetManager.getAppWidgetInfo(appWidgetId).provider.getPackageName(),
                appWidgetManager.getAppWidgetInfo(appWidgetId).provider.getClassName()
        );
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
        for (int id : appWidgetIds) {
            if (id == appWidgetId) {
                PrefsHelper.logWidget(appWidgetId, "Updating widget: ", "TodoWidgetProvider");
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.task_list); // Notify data change for specific component
                updateWidgetAsync(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                break;
            }
        }
    }

    /**
     * Queues one background build per ID.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("TodoWidgetProvider", "onUpdate called for " + appWidgetIds.length + " widgets");
        ServiceHelper.startServiceIfNotStarted(context, TodoListWidgetProviderR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidgetAsync(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onEnabled(Context context) {
        Log.d("TodoWidgetProvider", "Widget provider enabled");
        super.onEnabled(context);
    }

    @Override
    public final void onDisabled(Context context) {
        Log.d("TodoWidgetProvider", "Widget provider disabled");
        super.onDisabled(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d("TodoWidgetProvider", "onReceive action: " + action);

        // With a widget_id, only that instance refreshes; without one, all instances of this
        // provider do.
        if ("com.example.todowidget.ACTION_DATA_UPDATED".equals(action)) {
            int appWidgetId = intent.getIntExtra("widget_id", AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                refreshWidget(context, appWidgetId);
            } else {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // The lookup is limited to this provider's class, so instances of the other to-do
                // provider are not touched.
                int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TodoListWidgetProviderR.class);
                Log.d("TodoWidgetProvider", "Updating " + appWidgetIds.length + " widgets");
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.task_list);
                for (int id : appWidgetIds) {
                    updateWidgetAsync(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
                }
            }
        } else if ("com.example.todowidget.ACTION_TOGGLE_ITEM".equals(action)) {
            int itemId = intent.getIntExtra("item_id", -1);
            int widgetId = intent.getIntExtra("widget_id", AppWidgetManager.INVALID_APPWIDGET_ID);
            PrefsHelper.logToggle(itemId, widgetId, "Received toggle item action for ID: ", ", Widget ID: ", "TodoWidgetProvider");
            if (itemId != -1 && widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // The toggle is serialized with rebuilds on this provider's executor; 1 selects
                // this variant.
                executor.execute(new TodoToggleTask(this, context, itemId, widgetId, 1));
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        PrefsHelper.logWidget(appWidgetId, "Options changed for widget ID: ", "TodoWidgetProvider");
        updateWidgetAsync(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Log.d("TodoWidgetProvider", "Widget deleted: " + appWidgetId);
        }
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Builds this variant's views. The adapter, templates and click handlers are set on both the
     * enabled and the get-pro layout.
     */
    public static void buildViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        boolean todolistEnabled =
                sharedPreferences.getBoolean("TodoListWidgetProviderR", false);
        int threshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        if (!todolistEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.get_pro_widget);
            Intent pro = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), pro);
            views.setOnClickPendingIntent(R.id.widget_container_access, PendingIntent.getActivity(context, 0, pro, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);
            @LayoutRes int layoutId = isMaterialYou
                    ? R.layout.todo_widget_layout_R2_material
                    : R.layout.todo_widget_layout_R2;
            views = new RemoteViews(context.getPackageName(), layoutId);
        }

        Intent serviceIntent = WidgetIntents.buildIntent(context, TodoListWidgetService2.class, "appWidgetId", appWidgetId);
        serviceIntent.putExtra("widget_id", appWidgetId);
        // The timestamp URI makes each adapter intent distinct, so the list is rebuilt rather than
        // reused from the host's cache.
        serviceIntent.setData(Uri.parse("todowidget://" + appWidgetId + "/" + System.currentTimeMillis()));
        views.setRemoteAdapter(R.id.task_list, serviceIntent);
        views.setEmptyView(R.id.task_list, R.id.empty_text);

        Intent toggleIntent = new Intent(context, TodoListWidgetProviderR.class);
        toggleIntent.setAction("com.example.todowidget.ACTION_TOGGLE_ITEM");
        toggleIntent.putExtra("widget_id", appWidgetId);


        // circleSize is computed here, but no view size is set from it in this variant.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int circleSize;
            if (minHeight < threshold) {
                circleSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                circleSize = Math.min(minWidth, minHeight);
            }
        }
        // Mutable so that row fill-in intents can supply item_id; a per-widget request code keeps
        // the widget_id extras apart.
        views.setPendingIntentTemplate(R.id.task_list, PendingIntent.getBroadcast(context, appWidgetId, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | (PendingIntent.FLAG_MUTABLE)));

        Intent appIntent = new Intent(context, TodoListActivity2.class);
        appIntent.putExtra("widget_id", appWidgetId);
        PendingIntent appPendingIntent = PendingIntent.getActivity(context, appWidgetId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | (PendingIntent.FLAG_MUTABLE));
        views.setOnClickPendingIntent(R.id.empty_text, appPendingIntent);
        views.setOnClickPendingIntent(R.id.addtask, appPendingIntent);
        views.setOnClickPendingIntent(R.id.parent_card, appPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
