package com.renroza.nothing.widgetspro.componants.ai_r;

import static android.app.PendingIntent.FLAG_IMMUTABLE;
import static android.app.PendingIntent.FLAG_UPDATE_CURRENT;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Single-button oval widget for the DeepSeek app, or its store page when that app is missing. It
 * is locked until the "AiDeepSeekOval" preference is true.
 */
public class AiDeepSeekOval extends AppWidgetProvider {


    @Override
    public final void onEnabled(Context context) {

    }


    @Override
    public final void onDisabled(Context context) {
    }


    @Override
    public final void onUpdate(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, @NonNull int[] appWidgetIds) {
        // Each update makes sure the theme service is running, so colours track theme changes.
        ServiceHelper.startServiceIfNotStarted(context, AiDeepSeekOval.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, @NonNull Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Renders one widget id. A null newOptions leaves layout sizes at their defaults.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;
        // The locked layout still gets the size and click calls below; these only act if it holds
        // the matching view ids.
        if (!sharedPreferences.getBoolean("AiDeepSeekOval", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent unlicensedIntent = new Intent("android.intent.action.VIEW");
            unlicensedIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent unlicensedPendingIntent = PendingIntent.getActivity(context, 0, unlicensedIntent, FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, unlicensedPendingIntent);
        } else {
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.ai_deep_seek_oval_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.ai_deep_seek_oval);
            }
        }

            if (newOptions!= null) {

                // The height worked out from the options is capped below by the shared oval height
                // setting.
                int scaledHeight = WidgetUtils.getOptionHeight(newOptions, "appWidgetMinWidth", "appWidgetMinHeight", "appWidgetMaxHeight");

                // Retrieve the stored maxOvalHeight value, default value is 72 if not set
                int maxOvalHeight = sharedPreferences.getInt("pref_oval_max_height", 72);
                Log.d("Check value", String.valueOf(maxOvalHeight));
                // Compare scaledHeight and maxOvalHeight, set the smaller value for scaledHeight
                if (scaledHeight > maxOvalHeight) {
                    scaledHeight = maxOvalHeight;
                }
                views.setViewLayoutHeight(R.id.search_main_sq_view, scaledHeight, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.deep_seek, scaledHeight, TypedValue.COMPLEX_UNIT_DIP);
                // Width is 2.2 times height, so a 72 dp cap gives a 158.4 dp wide button.
                views.setViewLayoutWidth(R.id.deep_seek, scaledHeight * 2.2F, TypedValue.COMPLEX_UNIT_DIP);

            }

            Intent deepSeekIntent = context.getPackageManager().getLaunchIntentForPackage("com.deepseek.chat");
            // No launch intent means the app is not installed, so the tap goes to its store page
            // instead.
            if (deepSeekIntent == null) {
                deepSeekIntent = new Intent("android.intent.action.VIEW");
                deepSeekIntent.setData(Uri.parse("market://details?id=com.deepseek.chat"));
            }
            PendingIntent deepSeekPendingIntent = PendingIntent.getActivity(context, 0, deepSeekIntent, FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.deep_seek, deepSeekPendingIntent);


            appWidgetManager.updateAppWidget(appWidgetId, views);

    }


}
