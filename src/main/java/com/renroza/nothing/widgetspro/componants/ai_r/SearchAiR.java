package com.renroza.nothing.widgetspro.componants.ai_r;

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

import androidx.annotation.NonNull;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Search bar widget whose text, icon and mic open a fixed app's activities.
 */
public class SearchAiR extends AppWidgetProvider {

        /**
         * The thresholds come from prefs, with defaults of 145 dp and 200 dp.
         */
        public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                 int appWidgetId, Bundle options) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            RemoteViews views;

            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

            boolean isLicensed = prefs.getBoolean("SearchAiR", false);

            // An unlicensed widget is pushed as the lock screen and returns early, so it gets no
            // search or voice intents.
            if (!isLicensed) {
                views = new RemoteViews(context.getPackageName(), R.layout.lock_screen);
                Intent buyIntent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), buyIntent);
                PendingIntent buyPending =
                        PendingIntent.getActivity(
                                context, 0, buyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.btnBuy, buyPending);
                appWidgetManager.updateAppWidget(appWidgetId, views);
                return;
            }

            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.search_ai_1r_mu);

            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.search_ai_1r);
            }
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH), minHeight, maxHeight;
                minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                int chosenSize;
                // Short widgets use their width capped at the limit, and taller ones use the
                // smaller side. For example, 300x100 gives 200, and an icon container 90 dp wide.
                if (minHeight < minHeightThreshold) {
                    // Low widget: cap the width at the scaling limit.
                    chosenSize = Math.min(minWidth, maxWidthForScaling);
                } else {
                    // Choose minimum of both dimensions.
                    chosenSize = Math.min(minWidth, minHeight);
                }
                float iconSize = chosenSize * .45f;
                views.setViewLayoutWidth(R.id.icons_container, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            }
            
            Intent intent = new Intent();
            intent.setClassName("com.openai.chatgpt", "com.openai.chatgpt.MainActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request codes 3, 5 and 4 keep the three PendingIntents separate.
            views.setOnClickPendingIntent(R.id.rim1, PendingIntent.getActivity(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            views.setOnClickPendingIntent(R.id.search_text, PendingIntent.getActivity(context, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    
            intent = new Intent();
            intent.setClassName("com.openai.chatgpt", "com.openai.voice.assistant.AssistantActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent chatGPTVoiceInputPendingIntent = PendingIntent.getActivity(context, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.mic_icon, chatGPTVoiceInputPendingIntent);

            // Update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        @Override
        public final void onAppWidgetOptionsChanged(
                Context context,
                AppWidgetManager appWidgetManager,
                int appWidgetId,
                Bundle newOptions) {
            super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }

        @Override
        public final void onEnabled(@NonNull Context context) {
        }

        @Override
        public final void onDisabled(@NonNull Context context) {
        }

        @Override
        public final void onUpdate(
                @NonNull Context context,
                @NonNull AppWidgetManager appWidgetManager,
                @NonNull int[] appWidgetIds) {

            // The theme service is started before any widget is drawn.
            ServiceHelper.startServiceIfNotStarted(context, SearchAiR.class, ThemeCheckerService.class);

            // Update each of the widgets
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }
