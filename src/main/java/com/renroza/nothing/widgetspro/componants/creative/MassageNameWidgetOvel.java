package com.renroza.nothing.widgetspro.componants.creative;

import helpers.PrefsHelper;

import intents.WidgetIntents;

import widgetids.WidgetUtils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.MassageSelectAvtivity;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

/**
 * Per-instance widget that shows a chosen contact's name. Tapping it opens an SMS to that contact
 * once a phone number is stored, or the contact picker otherwise.
 */
public class MassageNameWidgetOvel extends AppWidgetProvider {

    public static final int defaultValue = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MassageNameWidgetOvel.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetView(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        PrefsHelper.logWidgetId(appWidgetId, "onAppWidgetOptionsChanged triggered for ID: ", "ContactWidget");
        updateWidgetView(context, appWidgetManager, appWidgetId, newOptions);
    }


    public static void updateWidgetView(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        // Name and phone are stored per widget under prefix plus appWidgetId. With no name saved,
        // the prompt text is displayed instead.
        String name = PrefsHelper.getStringForId("contact_name_", appWidgetId, prefs, "Tap to select a contact");
        String phone = PrefsHelper.getStringForId("contact_phone_", appWidgetId, prefs, null);

        RemoteViews views;

        SharedPreferences prefsNotification = PreferenceManager.getDefaultSharedPreferences(context);
        boolean MassageNameWidgetOvel = prefsNotification.getBoolean("MassageNameWidgetOvel", false);
        // Widget not unlocked: show the store page layout instead
        if (!MassageNameWidgetOvel) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_proo_layout);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context,new StringBuilder("market://details?id="),storeIntent);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            views.setOnClickPendingIntent(R.id.widget_pro_latout, PendingIntent.getActivity(context, 0, storeIntent, flags));
        } else {
            boolean materialYou = prefsNotification.getBoolean("material_you", false);
            if (materialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_ovel_massge_widget);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.ovel_massge_widget);
            }
        }

        if (options != null) {
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            // The height is capped at 72 dp. Example: maxHeight 110 gives 72, and 60 gives 60.
            float cappedSize=maxHeight> 72 ? 72:maxHeight;
            views.setViewLayoutHeight(R.id.ll_main_bg, cappedSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.iv_photo, cappedSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.iv_photo, cappedSize, TypedValue.COMPLEX_UNIT_DIP);

            String originalName = name;
            // Names over 13 characters are cut to 13 plus "..". Example: a 20-character name shows
            // 13 characters followed by "..".
            if (originalName.length() > 13) {
                name = originalName.substring(0, 13) + "..";
            }
            views.setImageViewBitmap(R.id.text_name, TextBitmapCreator.createTextBitmap(
                    context,
                    name,
                    cappedSize * 0.18f,
                    4,
                    3, false
            ));



        } else {
            PrefsHelper.logWidgetId(appWidgetId, "Options is null for ID: ", "ContactWidget");
        }




        Intent pickIntent = WidgetIntents.createIntentWithId(
                context, MassageSelectAvtivity.class, "appWidgetId", appWidgetId);
        // Without FLAG_UPDATE_CURRENT, an existing PendingIntent with this request code keeps its
        // old extras.
        int flags = PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pickPending = PendingIntent.getActivity(
                context, appWidgetId, pickIntent, flags
        );
        views.setOnClickPendingIntent(R.id.ll_main_bg, pickPending);

        // When a phone is saved, the SMS intent replaces the picker click. Both use appWidgetId as
        // the request code but target different intents, so they stay distinct.
        if (phone != null) {
            Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phone));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent callPending = PendingIntent.getActivity(
                    context, appWidgetId, callIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.ll_main_bg, callPending);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);


    }


    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        // Each deleted widget's stored name and phone entries are removed so they don't linger
        // under a reused ID.
        for (int appWidgetId : appWidgetIds) {
            SharedPreferences.Editor editor = prefs.edit();
            WidgetIntents.prepareEditor("contact_name_", appWidgetId, editor, prefs)
                    .remove("contact_phone_" + appWidgetId)
                    .apply();
        }
    }

}
