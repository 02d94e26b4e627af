package com.renroza.nothing.widgetspro.componants.creative;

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
import com.renroza.nothing.widgetspro.activities.EditNameActivity;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Widget provider that shows the owner's name; tapping it opens EditNameActivity.
 */
public class OwnerWidgetR extends AppWidgetProvider {


    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateOwnerWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // This flag lives in "WidgetPrefs" and is separate from the "OwnerWidgetR" key in the
        // default preferences that chooses the layout.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // The theme service is started only the first time; once the flag is set, later updates
        // skip it, even if the service has stopped.
        if (!prefs.getBoolean("OwnerWidgetR", false)) {
            Class<OwnerWidgetR> widgetClass = OwnerWidgetR.class;
            Intent serviceIntent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", "OwnerWidgetR");
            WidgetUtils.putClassExtraAndStart(widgetClass, serviceIntent, "class_toup", context, serviceIntent);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("OwnerWidgetR", true);
            editor.apply();
        }

        for (int appWidgetId : appWidgetIds) {
            // Get the widget options (including dimensions)
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateOwnerWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Builds and pushes the view for one widget. When the "OwnerWidgetR" default preference is
     * off, the dummy layout with a store link is shown.
     */
    public static void updateOwnerWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("OwnerWidgetPrefs", Context.MODE_PRIVATE);
        // The loading string is shown until a name has been saved.
        String ownerName = sharedPreferences.getString("ownerName", context.getString(R.string.loading));

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        boolean showActionButton = p.getBoolean("OwnerWidgetR", false);
        if (!showActionButton) {
            // Load the dummy layout
            views = new RemoteViews(context.getPackageName(), R.layout.dummy_layout);

            // Open the app's store page on click
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.theme_button, pendingIntent); // Use the theme_button ID
        } else {
            // Default behavior
            boolean material_you = p.getBoolean("material_you", false);
            if (material_you) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_owner_material_you_layout);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_owner_layout);
            }
        }

        // Resize to the widget dimensions
        if (options != null) {
            int minWidth = options.getInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxHeight = options.getInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            // Cap the height at 72 dp
            int finalHeightDp = Math.min(maxHeight, 72);
            // Set the height of the images to fit within the widget dimensions

            views.setViewLayoutHeight(R.id.owner_widget_root, finalHeightDp, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.person_icon, finalHeightDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.person_icon, finalHeightDp, TypedValue.COMPLEX_UNIT_DIP);

            // For example, a 72 dp height gives a text size of about 10.2.
            views.setTextViewTextSize(R.id.owner_name, TypedValue.COMPLEX_UNIT_DIP, finalHeightDp * 0.141f);
            // Set the start margin to 22% of the final height

            views.setViewLayoutMargin(R.id.middle_layout, RemoteViews.MARGIN_START, finalHeightDp * 0.22f, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Set the owner name
        views.setTextViewText(R.id.owner_name, ownerName);

        // Set click intent to open EditNameActivity
        Intent editIntent = new Intent(context, EditNameActivity.class);
        // Request code 0 and no extras, so all instances share one PendingIntent, and the activity
        // cannot tell which widget was tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                editIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(R.id.owner_widget_root, pendingIntent);

        // Update the widget with the new layout
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }





}
