package com.renroza.nothing.widgetspro.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.List;

/**
 * Builds the intent for a widget's calculator tap from the saved choice: a fixed app, the
 * calculator category, or auto detection.
 */
public class CalcIntentHelper {
    private static final String PREF_SELECTED_CALC_APP = "selected_calc_app";

    /**
     * Order of attempts: known packages, then the calculator category, then any launcher app whose
     * package name contains "calc", then the bare category even if nothing handles it.
     */
    private static Intent getAutoDetectedCalcIntent(Context context) {
        String[] calculatorPackages = {
                "com.google.android.calculator",          // Default Google Pixel calculator
                "com.sec.android.app.popupcalculator",    // Samsung calculator
                "com.miui.calculator",                    // MIUI calculator
                "com.android.calculator2",                // AOSP calculator
                "com.oneplus.calculator",                 // OnePlus calculator
                "com.huawei.calculator",                  // Huawei calculator
                "com.coloros.calculator",                 // Oppo calculator
                "com.oppo.calculator",                    // Oppo calculator (alternative)
                "com.vivo.calculator",                    // Vivo calculator
                "com.htc.android.calculator",             // HTC calculator
                "com.lge.calculator",                     // LG calculator
                "com.sonyericsson.calculator",            // Sony calculator
                "com.motorola.calculator",                // Motorola calculator
                "ru.zdevs.zarchiver.calculator",
                "com.android.calculator"                  // Generic AOSP calculator
        };

        // One intent is reused, and each pass overwrites the package, so the first installed
        // package in list order wins.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        for (String pkg : calculatorPackages) {
            intent.setPackage(pkg);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                return intent;
            }
        }

        intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return intent;
        }

        PackageManager pm = context.getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        try {
            List<ResolveInfo> installedApps = pm.queryIntentActivities(launcherIntent, 0);
            for (ResolveInfo app : installedApps) {
                String packageName = app.activityInfo.packageName.toLowerCase();
                // "calculator" contains "calc", so the second test alone decides.
                if (packageName.contains("calculator") || packageName.contains("calc")) {
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setPackage(app.activityInfo.packageName);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    if (intent.resolveActivity(pm) != null) {
                        return intent;
                    }
                }
            }
        } catch (Exception e) {
        }

        return new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALCULATOR);
    }

    public static Intent getCalculatorIntent(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default "auto" selects auto detection when nothing is saved.
        String selectedApp = preferences.getString(PREF_SELECTED_CALC_APP, "auto");

        Intent intent;
        switch (selectedApp) {
            case "category_calculator":
                intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;

            case "auto":
                intent = getAutoDetectedCalcIntent(context);
                break;

            default:
                // A saved package that is no longer installed falls back to auto detection.
                if (isPackageInstalled(context, selectedApp)) {
                    intent = context.getPackageManager().getLaunchIntentForPackage(selectedApp);
                    if (intent == null) {
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.setPackage(selectedApp);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    }
                } else {
                    intent = getAutoDetectedCalcIntent(context);
                }
                break;
        }

        // Last resort: the category intent, returned even if nothing resolves it.
        if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same choice as getCalculatorIntent, wrapped for a widget view.
     */
    public static void setupCalcIntent(Context context, RemoteViews views, int viewId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String selectedApp = preferences.getString(PREF_SELECTED_CALC_APP, "auto");

        Intent intent;
        switch (selectedApp) {
            case "category_calculator":
                intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case "auto":
                intent = getAutoDetectedCalcIntent(context);
                break;
            default:
                if (isPackageInstalled(context, selectedApp)) {
                    intent = context.getPackageManager().getLaunchIntentForPackage(selectedApp);

                    if (intent == null) {
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.setPackage(selectedApp);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    }
                } else {
                    intent = getAutoDetectedCalcIntent(context);
                }
                break;
        }

        if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Request code 0 is shared, so with FLAG_UPDATE_CURRENT every calculator PendingIntent
        // from this context is the same one and holds the newest intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(viewId, pendingIntent);
    }

    /**
     * Skips the saved choice and always uses auto detection.
     */
    public static void setupSimpleCalcIntent(Context context, RemoteViews views, int viewId) {
        Intent intent = getAutoDetectedCalcIntent(context);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(viewId, pendingIntent);
    }
}
