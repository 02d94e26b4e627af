package com.renroza.nothing.widgetspro.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.util.List;

/**
 * Widget provider whose tap is sent as a broadcast back to this class, which then opens a
 * sound-recording app.
 */
public class RecordingAppWidgetR extends AppWidgetProvider {

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateRecordingWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // Starts the theme service only once; the flag in "WidgetPrefs" stays set afterwards.
        if (!prefs.getBoolean("RecordingAppWidgetR", false)) {
            Class<RecordingAppWidgetR> widgetClass = RecordingAppWidgetR.class;
            Intent serviceIntent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", "RecordingAppWidgetR");
            WidgetUtils.putClassExtraAndStart(widgetClass, serviceIntent, "class_toup", context, serviceIntent);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("RecordingAppWidgetR", true);
            editor.apply();
        }

        for (int appWidgetId : appWidgetIds) {
            // Get the widget options (including dimensions)
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateRecordingWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Builds and pushes the view for one widget. Any exception is printed and the widget is left
     * as it was.
     */
    public static void updateRecordingWidget(Context context, AppWidgetManager appWidgetManager,
                                              int appWidgetId, Bundle options) {
        try {
            // Set up the PendingIntent
            Intent intent = new Intent(context, RecordingAppWidgetR.class);
            intent.setAction("com.renroza.nothing.widgets.ACTION_OPEN_RECORDING");
            // The request code is the widget id, so each widget keeps its own PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    appWidgetId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            RemoteViews views;

            boolean showActionButton = sharedPreferences.getBoolean("RecordingAppWidgetR", false);
            if (!showActionButton) {
                views = new RemoteViews(context.getPackageName(), R.layout.dummy_layout);

                Intent launchIntent = new Intent(Intent.ACTION_VIEW);
                // Builds the store URI directly from the package name, not through WidgetUtils.
                launchIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                PendingIntent fallbackPendingIntent = PendingIntent.getActivity(
                        context,
                        0,
                        launchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                views.setOnClickPendingIntent(R.id.theme_button, fallbackPendingIntent);
            } else {
                boolean material_you = sharedPreferences.getBoolean("material_you", false);
                if (material_you) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_recording_material_you);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_recording);
                }
            }

            if (options != null) {
                int minWidth = options.getInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int maxHeight = options.getInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                // A missing max-height option reads as 0, which would give zero sizes.
                int finalHeightDp = Math.min(maxHeight, 72);

                views.setViewLayoutHeight(R.id.recording_layout, finalHeightDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.Logo_Recording_App_Widget, finalHeightDp * 1.0f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.Logo_Recording_App_Widget, finalHeightDp * 1.0f, TypedValue.COMPLEX_UNIT_DIP);

                float marginStart = finalHeightDp * 0.30f;
                // 4 selects the start margin; a 72 dp height gives 21.6 dp.
                views.setViewLayoutMargin(R.id.detailsLayout, RemoteViews.MARGIN_START, marginStart, TypedValue.COMPLEX_UNIT_DIP);
            }

            // Set the PendingIntent to the widget
            views.setOnClickPendingIntent(R.id.Logo_Recording_App_Widget, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass call comes first so the normal widget callbacks are still dispatched for
        // system broadcasts.
        super.onReceive(context, intent);

        if ("com.renroza.nothing.widgets.ACTION_OPEN_RECORDING".equals(intent.getAction())) {
            try {
                // Create a base intent to query recording apps
                Intent baseRecordingIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                // Needed because the activity is started from a receiver context, outside any
                // task.
                baseRecordingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // On Android 11 and later, which apps show up here depends on the
                // package-visibility rules declared for this app.
                List<ResolveInfo> recordingApps = context.getPackageManager().queryIntentActivities(baseRecordingIntent, 0);

                if (!recordingApps.isEmpty()) {
                    // The first match is launched directly, so no chooser is shown even when
                    // several recording apps are installed.
                    ResolveInfo info = recordingApps.get(0);
                    String packageName = info.activityInfo.packageName;
                    String className = info.activityInfo.name;

                    Intent specificIntent = new Intent(baseRecordingIntent);
                    specificIntent.setClassName(packageName, className);
                    specificIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(specificIntent);
                } else {
                    try {
                        Toast.makeText(context.getApplicationContext(), "No recording app available", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // Any failure while querying or launching, such as an activity that no longer
                    // exists, ends in this toast.
                    Toast.makeText(context.getApplicationContext(), "Unable to open recording app", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }
}
