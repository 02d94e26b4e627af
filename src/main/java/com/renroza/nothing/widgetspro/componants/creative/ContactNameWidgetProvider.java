package com.renroza.nothing.widgetspro.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.ContactSelectionActivity;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

/**
 * Compact widget showing a contact's name as a rendered bitmap; tapping dials the saved number, or
 * opens contact selection when there is none.
 */
public class ContactNameWidgetProvider extends AppWidgetProvider {
    public static final int defaultValue = 0;
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        String contactName = prefs.getString("contact_name_" + appWidgetId, "Tap to select a contact");
        String contactPhone = prefs.getString("contact_phone_" + appWidgetId, null);
        RemoteViews views = null;
        SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        // Check if user has premium access

        boolean isPremium = sharedPreferences.getBoolean("ContactNameWidgetProvider", false);
        if (!isPremium) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_not_premium2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.premium_widget_layout, pendingIntent);
        } else {
            boolean useMaterialYou = sharedPreferences.getBoolean("material_you", false);
            if (useMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.contact_name_widget_material_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.contact_name_widget_base);
            }
        }

        // Get the width and height from the options
        if (options != null) {
            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // height is unused; only the maximum height drives sizing.
            int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            // Scale down the height if it's too large
            float maxSize = 72;
            // Height is capped at 72 dp, and the container and icon both take this value. Example:
            // max height 110 gives 72, max height 50 gives 50.
            float size = maxHeight > maxSize ? maxSize : maxHeight;

            // Set container height
            views.setViewLayoutHeight(R.id.widget_container3, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.contact_icon, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.contact_icon, size, TypedValue.COMPLEX_UNIT_DIP);

            // Truncate long contact names
            String displayName = contactName;
            if (displayName.length() > 13) {
                // Names over 13 characters become 13 characters plus "..".
                displayName = displayName.substring(0, 13) + "..";
            }

            // Scale text size relative to widget size
            float textSizeRatio = 0.18f;
            // At the 72 dp cap this gives a text size of about 13.
            float textSize = size * textSizeRatio;

            // Render the name as a bitmap
            Bitmap bitmap = TextBitmapCreator.createTextBitmap(context, displayName, 
                textSize,
                4,
                3,
                false);

            // Set the generated bitmap to the ImageView
            views.setImageViewBitmap(R.id.contact_name_image, bitmap);
        } else {
            Log.d("ContactWidget", "Options is null for ID: " + appWidgetId);
        }

        Intent configIntent = new Intent(context, ContactSelectionActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_IMMUTABLE);
        // The container action is set here and, if a number exists, replaced below by the dial
        // action, so the config screen is only reachable before a number is saved.
        views.setOnClickPendingIntent(R.id.widget_container3, configPendingIntent);

        if (contactPhone != null) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactPhone));
            PendingIntent callPendingIntent = PendingIntent.getActivity(context, appWidgetId, callIntent, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_container3, callPendingIntent);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.d("ContactWidget", "onAppWidgetOptionsChanged triggered for ID: " + appWidgetId);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Only the name and phone keys are removed; this widget stores no photo key.
        for (int appWidgetId : appWidgetIds) {
            editor.remove("contact_name_" + appWidgetId);
            editor.remove("contact_phone_" + appWidgetId);
        }
        editor.apply();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, ContactNameWidgetProvider.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);

        }
    }
}
