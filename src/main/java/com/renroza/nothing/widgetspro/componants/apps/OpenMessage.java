package com.renroza.nothing.widgetspro.componants.apps;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import com.renroza.nothing.widgetspro.R;
/**
 * Home-screen shortcut widget that opens the default messaging app.
 */
public class OpenMessage extends AppWidgetProvider {


    /**
     * Rebuilds one widget instance from preferences and pushes it; both callbacks below call it.
     */
    public static void updateMessageWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean saveApp = sharedPreferences.getBoolean("OpenMessage", false);
        RemoteViews views;

        // While the "OpenMessage" flag is unset, the fallback layout is shown and its view opens a
        // store page whose package part comes from WidgetUtils.
        if (!saveApp) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent playstoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.applyPackageUri(context, new StringBuilder("market://details?id="), playstoreIntent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, playstoreIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            // The "material_you" preference only picks between the two normal layouts; with no
            // value stored, the non-Material layout is used.
            boolean materialYou = sharedPreferences.getBoolean("material_you", false);
            if (materialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.open_message_material);

            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.open_message);


            }
        }


        // No package is named here; the system resolves whichever app handles the messaging
        // category, so there is no store fallback.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MESSAGING);
        // NEW_TASK is needed because the activity is started from outside an activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The tap intent differs from the store intent in action and category, so request code 0
        // does not merge them.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.message_icon, pendingIntent);


        // updateAppWidget replaces the whole view tree, so every click handler must be set again
        // before this call.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);


        updateMessageWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean saveApp = sharedPreferences.getBoolean("OpenMessage", false);
        // Runs once: the service is started and the flag is then saved as true, so later updates
        // skip this block.
        if (!saveApp) {
            Class<OpenMessage> openMessageClass = OpenMessage.class;
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "OpenMessage");
            WidgetUtils.sendWithClassExtra(openMessageClass, intent, "class_toup", context, intent);
            PrefsHelper.saveBoolean(sharedPreferences, "OpenMessage", true);
        }
        // An empty id array skips the loop but still runs the one-time block above.
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateMessageWidget(context, appWidgetManager, appWidgetId);


        }

    }
}
