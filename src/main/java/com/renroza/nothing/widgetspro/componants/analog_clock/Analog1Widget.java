package com.renroza.nothing.widgetspro.componants.analog_clock;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Analog clock widget whose tap target is resolved in this class from the "selected_clock_app"
 * preference.
 */
public class Analog1Widget extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        String widgetKey = "Analog1Widget";
        if (!sharedPreferences.getBoolean(widgetKey, false)) {
            Intent serviceIntent = WidgetUtils.serviceIntentWithExtra(context, ThemeCheckerService.class, "class_to", widgetKey);
            WidgetUtils.putClassExtraAndStart(Analog1Widget.class, serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBoolean(sharedPreferences, widgetKey, true);
        }
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (!prefs.getBoolean(widgetKey, false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.w_promo);
                Intent promoIntent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), promoIntent);
                PendingIntent pendingPromoIntent = PendingIntent.getActivity(context, 0, promoIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.promo_root, pendingPromoIntent);
            } else if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.analog_1_material_you);
                setClockClickIntent(context, views);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.analog_1);
                setClockClickIntent(context, views);
            }
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * "auto" searches for a known clock app, "settings" opens the date settings screen, and any
     * other value is taken as a package name.
     */
    public static void setClockClickIntent(Context context, RemoteViews views) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String selectedPackage = prefs.getString("selected_clock_app", "auto");
        Intent intent;
        switch (selectedPackage) {
            case "auto":
                intent = getClockAppIntent(context);
                break;
            case "settings":
                intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                break;
            default:
                try {
                    // Throws NameNotFoundException for a package that is not installed, which
                    // falls back to the auto search.
                    context.getPackageManager().getPackageInfo(selectedPackage, 0);
                    intent = context.getPackageManager().getLaunchIntentForPackage(selectedPackage);
                    // Packages with no launcher entry get an explicit MAIN/LAUNCHER intent limited
                    // to that package.
                    if (intent == null) {
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.setPackage(selectedPackage);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    intent = getClockAppIntent(context);
                }
                break;
        }
        // Final fallback when nothing can handle the chosen intent, so the tap always has a
        // target.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        }
        PendingIntent pendingClockIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.analog_clock_parent, pendingClockIntent);
    }

    /**
     * Tries clock packages in a fixed order and returns the first that resolves, otherwise the
     * date settings screen; the same intent object is reused with a new package each time.
     */
    public static Intent getClockAppIntent(Context context) {
        Intent clockIntent = new Intent(Intent.ACTION_MAIN);
        clockIntent.setPackage("com.google.android.deskclock");
        if (clockIntent.resolveActivity(context.getPackageManager()) != null) {
            return clockIntent;
        }
        clockIntent.setPackage("com.sec.android.app.clockpackage");
        if (clockIntent.resolveActivity(context.getPackageManager()) != null) {
            return clockIntent;
        }
        clockIntent.setPackage("com.oneplus.deskclock");
        if (clockIntent.resolveActivity(context.getPackageManager()) != null) {
            return clockIntent;
        }
        clockIntent.setPackage("com.android.deskclock");
        if (clockIntent.resolveActivity(context.getPackageManager()) != null) {
            return clockIntent;
        }
        return new Intent(Settings.ACTION_DATE_SETTINGS);
    }
}
