package com.renroza.nothing.widgetspro.componants.creative;

import app.widget.providers.WidgetInitTask;
import app.widget.providers.TodoToggleTask;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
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
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.annotation.LayoutRes;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.TodoListActivity;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.TodoListWidgetService;

import intents.WidgetIntents;

import widgetids.WidgetUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * To-do list widget. View building runs on a single background thread through WidgetInitTask, and
 * item toggles arrive as broadcasts to this provider.
 */
public class TodoListWidgetProvider extends AppWidgetProvider {

    /**
     * Single-threaded, so init and toggle tasks for this provider run one at a time in submission
     * order. The executor is static and shared by all instances.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void updateWidgetAsync(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        Log.d("TodoWidgetProvider", "Updating widget ID: " + appWidgetId);
        executor.execute(new WidgetInitTask(appWidgetId, 0, appWidgetManager, context, options));
    }

    /**
     * Reloads one instance's list and views. Only IDs that currently belong to that widget's
     * provider are acted on.
     */
    public static void refreshWidget(Context context, int appWidgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
        // A deleted or unknown ID has no provider info and is skipped.
        if (info == null) {
            return;
        }
        ComponentName provider = new ComponentName(
                info.provider.getPackageName(),
                info.provider.getClassName()
        );
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
        for (int id : appWidgetIds) {
            if (id == appWidgetId) {
                PrefsHelper.logWidget(appWidgetId, "Updating widget: ", "TodoWidgetProvider");
                // This makes the list adapter re-query its data. The full rebuild is then queued.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.task_list); // Notify data change for specific component
                updateWidgetAsync(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                break;
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Views are not built on this thread; they are pushed later once the executor runs the
        // task.
        Log.d("TodoWidgetProvider", "onUpdate called for " + appWidgetIds.length + " widgets");
        ServiceHelper.startServiceIfNotStarted(context, TodoListWidgetProvider.class, ThemeCheckerService.class);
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

    /**
     * Handles data-changed and item-toggle broadcasts, matched by their action strings.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d("TodoWidgetProvider", "onReceive action: " + action);

        // With a widget_id, only that instance refreshes. Without one, every instance of this
        // provider refreshes.
        if ("com.example.todowidget.ACTION_DATA_UPDATED".equals(action)) {
            int appWidgetId = intent.getIntExtra("widget_id", AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                refreshWidget(context, appWidgetId);
            } else {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TodoListWidgetProvider.class);
                Log.d("TodoWidgetProvider", "Updating " + appWidgetIds.length + " widgets");
                // Notifies every instance in one call before each full rebuild is queued.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.task_list);
                for (int id : appWidgetIds) {
                    updateWidgetAsync(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
                }
            }
        } else if ("com.example.todowidget.ACTION_TOGGLE_ITEM".equals(action)) {
            // -1 is the missing-item sentinel; toggles without both IDs are dropped.
            int itemId = intent.getIntExtra("item_id", -1);
            int widgetId = intent.getIntExtra("widget_id", AppWidgetManager.INVALID_APPWIDGET_ID);
            PrefsHelper.logToggle(itemId, widgetId, "Received toggle item action for ID: ", ", Widget ID: ", "TodoWidgetProvider");
            if (itemId != -1 && widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // The toggle runs on the same serial executor, so it cannot interleave with a
                // pending rebuild. The 0 selects this provider's variant.
                executor.execute(new TodoToggleTask(this, context, itemId, widgetId, 0));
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
     * Builds and pushes the views for one instance; it is expected to run from the background
     * task. The list adapter, toggle template and click targets are set even on the get-pro
     * layout.
     */
    public static void buildViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        boolean todolistEnabled =
                sharedPreferences.getBoolean("TodoListWidgetProvider", false);
        if (!todolistEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.get_pro_widget);
            Intent pro = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), pro);
            views.setOnClickPendingIntent(R.id.widget_container_access, PendingIntent.getActivity(context, 0, pro, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);
            @LayoutRes int layoutId = isMaterialYou
                    ? R.layout.todo_widget_layout_material
                    : R.layout.todo_widget_layout;
            views = new RemoteViews(context.getPackageName(), layoutId);
        }

        Intent serviceIntent = WidgetIntents.buildIntent(context, TodoListWidgetService.class, "appWidgetId", appWidgetId);
        serviceIntent.putExtra("widget_id", appWidgetId);
        // The unique data URI makes Intent.filterEquals treat each build as a new intent.
        // Otherwise the host could reuse a cached adapter and show stale items; the timestamp
        // forces a fresh adapter on every rebuild.
        serviceIntent.setData(Uri.parse("todowidget://" + appWidgetId + "/" + System.currentTimeMillis()));
        views.setRemoteAdapter(R.id.task_list, serviceIntent);
        views.setEmptyView(R.id.task_list, R.id.empty_text);

        Intent toggleIntent = new Intent(context, TodoListWidgetProvider.class);
        toggleIntent.setAction("com.example.todowidget.ACTION_TOGGLE_ITEM");
        toggleIntent.putExtra("widget_id", appWidgetId);


        // Example with defaults: 250x120 dp gives 120<145, so the frame is 200x200 dp; 180x300 dp
        // gives 180x180 dp.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int threshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
            int circleSize;
            if (minHeight < threshold) {
                circleSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                circleSize = Math.min(minWidth, minHeight);
            }
            views.setViewLayoutHeight(R.id.widget_frame, circleSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_frame, circleSize, TypedValue.COMPLEX_UNIT_DIP);
        }
        // The template must be mutable so that fill-in intents from list rows can add item_id. The
        // widget ID as request code keeps each instance's widget_id extra separate.
        views.setPendingIntentTemplate(R.id.task_list, PendingIntent.getBroadcast(context, appWidgetId, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | (PendingIntent.FLAG_MUTABLE)));

        Intent appIntent = new Intent(context, TodoListActivity.class);
        appIntent.putExtra("widget_id", appWidgetId);
        // Empty text, the add button and the card all open the list screen for this widget ID.
        PendingIntent appPendingIntent = PendingIntent.getActivity(context, appWidgetId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | (PendingIntent.FLAG_MUTABLE));
        views.setOnClickPendingIntent(R.id.empty_text, appPendingIntent);
        views.setOnClickPendingIntent(R.id.addtask, appPendingIntent);
        views.setOnClickPendingIntent(R.id.parent_card, appPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
