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
import com.renroza.nothing.widgetspro.activities.NoteEditActivity;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Home-screen note widget. Each instance shows its own note text and opens NoteEditActivity for
 * that instance when tapped; until the "StyleNoteWidget" preference is true it shows the get-pro
 * layout instead.
 */
public class StyleNoteWidget extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs on every update so the theme checker is running whenever a widget of this type
        // exists.
        ServiceHelper.startServiceIfNotStarted(context, StyleNoteWidget.class, ThemeCheckerService.class);
        // An empty ID array does nothing beyond starting the service.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Resizing comes through here, so the new sizes reach the layout without waiting for the next
     * periodic update.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Uses newOptions rather than re-reading them from the manager, so the sizes just reported
        // are the ones applied.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Also answers update broadcasts that carry a single widget ID instead of the ID array the
     * base class expects.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class already calls onUpdate for an ID array; the branch below covers a
        // broadcast that only sets EXTRA_APPWIDGET_ID.
        super.onReceive(context, intent);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            // Without this check a broadcast with no ID would look up options for
            // INVALID_APPWIDGET_ID.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Removes the stored note of each deleted instance so its per-ID key does not outlive the
        // widget.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (int appWidgetId : appWidgetIds) {
            // This key prefix must match the one given to PrefsHelper.loadNoteText in
            // updateWidget, or deleted notes stay behind.
            editor.remove("stylenotewidget_notetext_" + appWidgetId);
        }
        // apply() writes asynchronously, so this callback does not block on disk.
        editor.apply();
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Builds and pushes the complete RemoteViews for one instance. The click target and note text
     * are set in both branches, so the get-pro layout must also contain note_text and cardView.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews remoteViews;
        boolean stylenotewidgetEnabled =
                sharedPreferences.getBoolean("StyleNoteWidget", false);
        // A minimum height below this (in dp) counts as a short widget; see the sizing below.
        int threshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        RemoteViews unlicensedViews;
        if (!stylenotewidgetEnabled) {
           // Gated state: its tap opens the store listing set up by WidgetUtils.setMarketData.
           unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.get_pro_widget);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), storeIntent);

            // Request code 0 is shared by every gated instance; FLAG_UPDATE_CURRENT only replaces
            // extras on the same PendingIntent, so all of them open one listing.
            int requestCode = 0;
            int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

            PendingIntent storePendingIntent = PendingIntent.getActivity(context, requestCode, storeIntent, flags);
            unlicensedViews.setOnClickPendingIntent(R.id.widget_container_access, storePendingIntent);
            remoteViews = unlicensedViews;
        }else{
            // Choose right layout
            boolean material_you = sharedPreferences.getBoolean("material_you", false);
            // The material variant is chosen only for enabled widgets.
            @LayoutRes int layoutId = material_you ? R.layout.stylenotewidget_material : R.layout.stylenotewidget;
            remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        }


        // Retrieve the note text
        String noteText = PrefsHelper.loadNoteText(
                "stylenotewidget_notetext_",
                appWidgetId,
                sharedPreferences,
                "What's on your mind?\nWrite here."
        );
        // If no note is stored, the two-line default prompt is shown.
        remoteViews.setTextViewText(R.id.note_text, noteText);

        // The editor gets the widget ID so it saves under the same key this method reads.
        Intent intent = new Intent(context, NoteEditActivity.class);
        intent.putExtra("appWidgetId", appWidgetId);
        // Using the widget ID as request code gives each instance its own PendingIntent. With one
        // shared code, FLAG_UPDATE_CURRENT would overwrite the extra and every widget would open
        // the last ID's note.
        int requestCode = appWidgetId;
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
        remoteViews.setOnClickPendingIntent(R.id.cardView, pendingIntent);

        // Options can be null; the views then keep their layout sizes.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Use the smaller dimension as the size; short widgets use the width, capped at the scaling limit
            int circleSize;
            // Example with defaults: 250x120 dp gives 120<145, so size = min(250,200) = 200.
            // 180x300 dp gives min(180,300) = 180.
            if (minHeight < threshold) {
                circleSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                circleSize = Math.min(minWidth, minHeight);
            }
            // Dynamic margin based on the widget size
            remoteViews.setViewLayoutMargin(R.id.note_text, RemoteViews.MARGIN_TOP, circleSize * 0.05f, TypedValue.COMPLEX_UNIT_DIP);
            // At size 200 the margins are top 10, start 22, end 16 and bottom 44 dp.
            remoteViews.setViewLayoutMargin(R.id.note_text, RemoteViews.MARGIN_START, circleSize * 0.11f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.note_text, RemoteViews.MARGIN_END, circleSize * 0.08f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.note_text, RemoteViews.MARGIN_BOTTOM, circleSize * 0.22f, TypedValue.COMPLEX_UNIT_DIP);
            // The card is made square at circleSize dp in both axes.
            remoteViews.setViewLayoutHeight(R.id.cardView, (float )circleSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.cardView, (float )circleSize, TypedValue.COMPLEX_UNIT_DIP);
        }
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
