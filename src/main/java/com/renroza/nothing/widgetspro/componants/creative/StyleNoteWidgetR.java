package com.renroza.nothing.widgetspro.componants.creative;

import helpers.PrefsHelper;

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

import androidx.annotation.LayoutRes;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.NoteEditActivity2;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Variant of the note widget with its own layouts, an extra button view and NoteEditActivity2. It
 * is gated by the "StyleNoteWidgetR" preference.
 */
public class StyleNoteWidgetR extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs on every update so the theme checker is running whenever a widget of this type
        // exists.
        ServiceHelper.startServiceIfNotStarted(context, StyleNoteWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Applies resize results right away, using the sizes passed in.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Handles update broadcasts that carry a single EXTRA_APPWIDGET_ID, which the base class does
     * not route to onUpdate.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            // Skips broadcasts without an ID rather than updating INVALID_APPWIDGET_ID.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }
    /**
     * Deletes the per-instance note key when the widget is removed.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (int appWidgetId : appWidgetIds) {
            // This uses the same key prefix as StyleNoteWidget. Widget IDs are unique per host, so
            // the two types do not share an entry for the same ID.
            editor.remove("stylenotewidget_notetext_" + appWidgetId);
        }
        editor.apply();
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Builds one instance's views. The note text and cardView click are set even on the get-pro
     * layout, so that layout needs those IDs.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews remoteViews;
        boolean stylenotewidgetEnabled =
                sharedPreferences.getBoolean("StyleNoteWidgetR", false);
        // The threshold and scaling cap are shared preferences with the other widgets, so changing
        // them affects every type.
        int threshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        RemoteViews unlicensedViews;
        if (!stylenotewidgetEnabled) {
            unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.get_pro_widget);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), storeIntent);

            // Every gated instance shares request code 0 and the same store intent.
            int requestCode = 0;
            int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

            PendingIntent storePendingIntent = PendingIntent.getActivity(context, requestCode, storeIntent, flags);
            unlicensedViews.setOnClickPendingIntent(R.id.widget_container_access, storePendingIntent);
            remoteViews = unlicensedViews;
        }else{
            // Choose right layout
            boolean material_you = sharedPreferences.getBoolean("material_you", false);
            // The layout must contain note_text, cardView and button, since all three are set
            // below.
            @LayoutRes int layoutId = material_you ? R.layout.stylenotewidget_R2_material : R.layout.stylenotewidget_R2;
            remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        }

        // Retrieve the note text
        String noteText = PrefsHelper.loadNoteText(
                "stylenotewidget_notetext_",
                appWidgetId,
                sharedPreferences,
                "What's on your mind?"
        );
        // If no note is stored, the one-line default prompt is shown.
        remoteViews.setTextViewText(R.id.note_text, noteText);
        Intent intent = new Intent(context, NoteEditActivity2.class);
        intent.putExtra("appWidgetId", appWidgetId);
        // A per-widget request code keeps each instance's appWidgetId extra from being overwritten
        // by FLAG_UPDATE_CURRENT.
        int requestCode = appWidgetId;
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
        remoteViews.setOnClickPendingIntent(R.id.cardView, pendingIntent);

        // With null options, layout sizes and margins stay as set in the XML.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Use the smaller dimension as the size; short widgets use the width, capped at the scaling limit
            int circleSize;
            // Example with defaults: 300x100 dp gives 100<145, so size = min(300,200) = 200;
            // 160x220 dp gives 160.
            if (minHeight < threshold) {
                circleSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                circleSize = Math.min(minWidth, minHeight);
            }



            // Dynamic margin based on the widget size
            remoteViews.setViewLayoutMargin(R.id.note_text, RemoteViews.MARGIN_BOTTOM, 0.23f * circleSize, TypedValue.COMPLEX_UNIT_DIP);
            // At size 200 the text margins are bottom 46, top 10, start 16 and end 16 dp.
            remoteViews.setViewLayoutMargin(R.id.note_text, RemoteViews.MARGIN_TOP, 0.05f * circleSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.note_text, RemoteViews.MARGIN_START, 0.08f * circleSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.note_text, RemoteViews.MARGIN_END, 0.08f * circleSize, TypedValue.COMPLEX_UNIT_DIP);
            // At size 200 the button is 70x28 dp, with bottom margin 18 and start margin 16 dp.
            remoteViews.setViewLayoutHeight(R.id.button, 0.14f * circleSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.button, 0.35f * circleSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.button, RemoteViews.MARGIN_BOTTOM, 0.09f * circleSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.button, RemoteViews.MARGIN_START, 0.08f * circleSize, TypedValue.COMPLEX_UNIT_DIP);
        }
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
