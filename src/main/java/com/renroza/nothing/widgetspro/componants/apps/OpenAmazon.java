package com.renroza.nothing.widgetspro.componants.apps;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Widget provider for a shopping-app launcher. The target package depends on the device locale's
 * country.
 */
public class OpenAmazon extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Check whether this widget was already handed to the theme checker
        SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // Uses the private "WidgetPrefs" file, unlike the switch read in updateWidget. It only
        // marks the one-time theme checker hand-off.
        boolean switchState = sharedPrefs.getBoolean("OpenAmazon", false); // Default is OFF

        // On the first update, hand this widget class to the theme checker service
        if (!switchState) {
            Intent widgetUpdate = new Intent(context, ThemeCheckerService.class);
            widgetUpdate.putExtra("class_to", "OpenAmazon");
            // This happens once per install. Saving the flag right after prevents repeats.
            WidgetUtils.startWithClassExtra(OpenAmazon.class, widgetUpdate, "class_toup", context, widgetUpdate);
            PrefsHelper.saveBoolean(sharedPrefs, "OpenAmazon", true);
        }


        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Get the RemoteViews
        RemoteViews views;

        // Read the switch state from SharedPreferences

        boolean switchState = sharedPreferences.getBoolean("OpenAmazon", false);

        // With the switch off, the store prompt layout is shown. The launcher click below is still
        // bound to R.id.amazon_icon.
        if (!switchState) {
            // Initially, set a default layout if the switch is off
            views = new RemoteViews(context.getPackageName(), R.layout.off_switch_widget);

            // Create an Intent to open the Play Store page of the app
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // Request code 0 with UPDATE_CURRENT: this store PendingIntent is shared with the
            // shopping click below and with the other providers' store prompts. Whichever is built
            // last sets the extras and data for that key.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.storeIcon, pendingIntent);
        } else {

            // Check the "material_you" preference to select the layout
            boolean enableTransparency = sharedPreferences.getBoolean("material_you", false);

            // Load the corresponding layout based on the preference
            if (enableTransparency) {
            // Both layouts must contain R.id.amazon_icon.
            views = new RemoteViews(context.getPackageName(), R.layout.nothing_amazon_widget_material_box);
            } else {
            views = new RemoteViews(context.getPackageName(), R.layout.nothing_amazon_widget_box);
            }
        }

        // Regional Amazon Shopping package names by country code
        HashMap<String, String> amazonPackages = new HashMap<>();
        // Keys must be upper-case ISO country codes, matching the upper-casing of the locale
        // country below.
        amazonPackages.put("IN", "in.amazon.mShop.android.shopping"); //India
        // Any country not in this map falls back to the default package, including an empty
        // country.
        amazonPackages.put("JP", "jp.amazon.mShop.android"); //JAPAN
        //Get Country Code
        String countryCode = context.getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.ROOT);
        // The initial null is always overwritten before use.
        Intent amIntent = null;
        String amazonPackageName;
        // Check if the country code exists in the HashMap, otherwise default to US
        amazonPackageName = amazonPackages.getOrDefault(countryCode, "com.amazon.mShop.android.shopping");
        // Check if the app is installed by querying PackageManager
        amIntent = context.getPackageManager().getLaunchIntentForPackage(amazonPackageName);
        // Set up the Play Store intent
        if (amIntent == null) {
            // The app is not installed, so the click opens its store page for the chosen regional
            // package. For example, country "JP" leads to the JP package page.
            amIntent = new Intent(Intent.ACTION_VIEW);
            amIntent.setData(Uri.parse("market://details?id=" + amazonPackageName));
        }

        // Request code 0 here matches the store intent's code. Intents that differ in action or
        // data still yield separate PendingIntents.
        views.setOnClickPendingIntent(R.id.amazon_icon, PendingIntent.getActivity(context, 0, amIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        @Override
        public void onAppWidgetOptionsChanged (Context context, AppWidgetManager appWidgetManager,int appWidgetId, Bundle newOptions){
            super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
            // A resize only triggers a full rebuild; size is not used.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
