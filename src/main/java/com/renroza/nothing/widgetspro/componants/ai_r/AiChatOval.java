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
 * Single-button oval widget that opens the ChatGPT app, or its store page when that app is
 * missing. The layout is locked until the "AiChatOval" preference is true.
 */
public class AiChatOval extends AppWidgetProvider {


    @Override
    public final void onEnabled(Context context) {

    }


    @Override
    public final void onDisabled(Context context) {
    }


    @Override
    public final void onUpdate(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, @NonNull int[] appWidgetIds) {
        // Starts the theme service on update, so the widget follows theme changes.
        ServiceHelper.startServiceIfNotStarted(context, AiChatOval.class, ThemeCheckerService.class);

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
     * Renders one widget id. newOptions may be null from onUpdate, and then the layout keeps its
     * default sizes.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;
        // The locked layout still gets the size and click calls below, which only take effect if
        // it contains those view ids.
        if (!sharedPreferences.getBoolean("AiChatOval", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent unlicensedIntent = new Intent("android.intent.action.VIEW");
            unlicensedIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent unlicensedPendingIntent = PendingIntent.getActivity(context, 0, unlicensedIntent, FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, unlicensedPendingIntent);
        } else {
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.ai_chat_oval_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.ai_chat_oval);
            }
        }

            if (newOptions!= null) {

                // The helper works out a height from the option sizes; that value is then capped
                // by the user setting.
                int scaledHeight = WidgetUtils.getOptionHeight(newOptions, "appWidgetMinWidth", "appWidgetMinHeight", "appWidgetMaxHeight");

                // Retrieve the stored maxOvalHeight value, default value is 72 if not set
                int maxOvalHeight = sharedPreferences.getInt("pref_oval_max_height", 72);
                Log.d("Check value", String.valueOf(maxOvalHeight));
                // Compare scaledHeight and maxOvalHeight, set the smaller value for scaledHeight
                if (scaledHeight > maxOvalHeight) {
                    scaledHeight = maxOvalHeight;
                }
                views.setViewLayoutHeight(R.id.search_main_sq_view, scaledHeight, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.chat, scaledHeight, TypedValue.COMPLEX_UNIT_DIP);
                // The pill width is 2.2 times its height, so a 72 dp cap gives a 158.4 dp wide
                // button.
                views.setViewLayoutWidth(R.id.chat, scaledHeight * 2.2F, TypedValue.COMPLEX_UNIT_DIP);

            }

            Intent chatGPTIntent = context.getPackageManager().getLaunchIntentForPackage("com.openai.chatgpt");
            // No launch intent means the app is not installed, so the tap goes to its store
            // listing instead.
            if (chatGPTIntent == null) {
                chatGPTIntent = new Intent("android.intent.action.VIEW");
                chatGPTIntent.setData(Uri.parse("market://details?id=com.openai.chatgpt"));
            }
            PendingIntent chatGPTPendingIntent = PendingIntent.getActivity(context, 0, chatGPTIntent, FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.chat, chatGPTPendingIntent);


            appWidgetManager.updateAppWidget(appWidgetId, views);

    }


}
