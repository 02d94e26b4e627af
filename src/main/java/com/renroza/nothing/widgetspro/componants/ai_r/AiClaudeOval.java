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
 * Single-button oval widget for the Claude app, or its store page when that app is missing. It is
 * locked until the "AiClaudeOval" preference is true.
 */
public class AiClaudeOval extends AppWidgetProvider {


    @Override
    public final void onEnabled(Context context) {

    }


    @Override
    public final void onDisabled(Context context) {
    }


    @Override
    public final void onUpdate(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, @NonNull int[] appWidgetIds) {
        // Each update ensures the theme service is running, so colours can follow theme changes.
        ServiceHelper.startServiceIfNotStarted(context, AiClaudeOval.class, ThemeCheckerService.class);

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
     * Renders one widget id. A null newOptions skips resizing, so the layout default sizes stay.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;
        // The locked layout still receives the size and click calls below, which only apply if it
        // has those view ids.
        if (!sharedPreferences.getBoolean("AiClaudeOval", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent unlicensedIntent = new Intent("android.intent.action.VIEW");
            unlicensedIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent unlicensedPendingIntent = PendingIntent.getActivity(context, 0, unlicensedIntent, FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, unlicensedPendingIntent);
        } else {
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.ai_claude_oval_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.ai_claude_oval);
            }
        }

            if (newOptions!= null) {

                // The height worked out from the options is capped by the user's oval height
                // setting below.
                int scaledHeight = WidgetUtils.getOptionHeight(newOptions, "appWidgetMinWidth", "appWidgetMinHeight", "appWidgetMaxHeight");

                // Retrieve the stored maxOvalHeight value, default value is 72 if not set
                int maxOvalHeight = sharedPreferences.getInt("pref_oval_max_height", 72);
                Log.d("Check value", String.valueOf(maxOvalHeight));
                // Compare scaledHeight and maxOvalHeight, set the smaller value for scaledHeight
                if (scaledHeight > maxOvalHeight) {
                    scaledHeight = maxOvalHeight;
                }
                views.setViewLayoutHeight(R.id.search_main_sq_view, scaledHeight, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.claude, scaledHeight, TypedValue.COMPLEX_UNIT_DIP);
                // Width is 2.2 times height, so the 72 dp default cap gives 158.4 dp.
                views.setViewLayoutWidth(R.id.claude, scaledHeight * 2.2F, TypedValue.COMPLEX_UNIT_DIP);

            }

            Intent claudeIntent = context.getPackageManager().getLaunchIntentForPackage("com.anthropic.claude");
            // With no launch intent, the app is not installed, so the tap opens its store page.
            if (claudeIntent == null) {
                claudeIntent = new Intent("android.intent.action.VIEW");
                claudeIntent.setData(Uri.parse("market://details?id=com.anthropic.claude"));
            }
            PendingIntent claudePendingIntent = PendingIntent.getActivity(context, 0, claudeIntent, FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.claude, claudePendingIntent);


            appWidgetManager.updateAppWidget(appWidgetId, views);

    }


}
