package com.renroza.nothing.widgetspro.adapter;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renroza.nothing.widgetspro.activities.AppSelectionActivity;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityHorizontal;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityR;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityRounded;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityRoundedWave;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityTriangle;
import com.renroza.nothing.widgetspro.componants.folder.FolderRoundedWave;
import com.renroza.nothing.widgetspro.componants.folder.FolderTriangle;
import com.renroza.nothing.widgetspro.componants.folder.FolderWidget;
import com.renroza.nothing.widgetspro.componants.folder.FolderWidgetRounded;
import com.renroza.nothing.widgetspro.componants.folder_r.FolderWidgetHorizontalR;
import com.renroza.nothing.widgetspro.componants.folder_r.FolderWidgetR;

/**
 * Turns a widget-configure broadcast into the app-selection screen that matches the folder widget
 * class named in the "widget_class" extra.
 */
public class WidgetConfigReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        String widgetClassName = intent.getStringExtra("widget_class");

        // Nothing starts without both a real widget id and a class name, so a broadcast missing
        // either extra is ignored.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID && widgetClassName != null) {
            Class<?> activityClass = null;

            // Matching uses fully qualified class names, so renaming or moving a folder widget
            // class must keep the sender's "widget_class" value in step with it.
            if (widgetClassName.equals(FolderWidgetHorizontalR.class.getName())) {
                activityClass = AppSelectionActivityHorizontal.class;
            } else if (widgetClassName.equals(FolderWidgetR.class.getName())) {
                activityClass = AppSelectionActivityR.class;
            } else if (widgetClassName.equals(FolderWidget.class.getName())) {
                activityClass = AppSelectionActivity.class;
            } else if (widgetClassName.equals(FolderWidgetRounded.class.getName())) {
                activityClass = AppSelectionActivityRounded.class;
            } else if (widgetClassName.equals(FolderRoundedWave.class.getName())) {
                activityClass = AppSelectionActivityRoundedWave.class;
            }else if (widgetClassName.equals(FolderTriangle.class.getName())) {
                activityClass = AppSelectionActivityTriangle.class;
            }

            // An unrecognised class name leaves activityClass null, and the broadcast is dropped
            // with no activity started.
            if (activityClass != null) {
                Intent configIntent = new Intent(context, activityClass);
                configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // A receiver has no task of its own, so NEW_TASK is needed to start an activity
                // from here; CLEAR_TOP reuses an open selection screen instead of stacking another
                // one.
                configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(configIntent);
            }
        }
    }
}
