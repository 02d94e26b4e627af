package com.renroza.nothing.widgetspro.componants.quotes_and_facts;

import androidx.core.content.ContextCompat;

import app.widget.receiver.WidgetReceiver;

import helpers.PrefsHelper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.CustomQuotesConfigActivity;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;

import widgetids.WidgetUtils;

/**
 * Widget that shows one of the user's stored quotes per instance, with all data held under per-id
 * keys in the default preferences. Tapping the quote advances it, and a one-shot exact alarm
 * advances it again after the configured interval.
 */
public class CustomQuotesWidget extends AppWidgetProvider {

    private static final String ACTION_UPDATE_QUOTE = "com.renroza.nothing.widgetspro.ACTION_UPDATE_QUOTE";
    private static final String TAG = "CustomQuotesWidget";
    /**
     * This is a single process-wide receiver registered on the application context. Null means it
     * is not registered, and both register and unregister rely on that.
     */
    public static WidgetReceiver updateReceiver;
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d(TAG, "Received action: " + action);
        
        if (ACTION_UPDATE_QUOTE.equals(action)) {
            // ACTION_UPDATE_QUOTE intents from the quote tap and from the alarm both carry the id
            // under "appWidgetId", the value of EXTRA_APPWIDGET_ID. An intent without it is
            // ignored.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                int quotesCount = PrefsHelper.getIntForWidget("customquoteswidget_quotes_count_", appWidgetId, prefs, 0);
                int currentIndex = PrefsHelper.getIntForWidget("customquoteswidget_current_index_", appWidgetId, prefs, 0);
                
                // A count of 0 skips the step, which also avoids a modulo by zero.
                if (quotesCount > 0) {
                    // Move to next quote
                    currentIndex = (currentIndex + 1) % quotesCount;
                    prefs.edit().putInt("customquoteswidget_current_index_" + appWidgetId, currentIndex).apply();
                    
                    // Update widget
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, options);
                    
                    // Schedule next update
                    scheduleQuoteUpdate(context, appWidgetId);
                }
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // Handle manual widget updates
            int[] sentIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (sentIds == null || sentIds.length == 0) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, CustomQuotesWidget.class);
                // A manual update broadcast may carry no ids, so every instance of this provider is
                // looked up and refreshed.
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, options);
            }
        }
    }
    
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, 
                                 int appWidgetId, Bundle newOptions) {
        RemoteViews remoteViews;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so a fresh install shows quotes rather than the message layout.
        boolean isEnabled = sharedPreferences.getBoolean("CustomQuotesWidget", true);
        
        // Get shared preferences for threshold values
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        
        if (!isEnabled) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_widgets_msgs);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.main_container, pending);
        } else {
            boolean materialYou = sharedPreferences.getBoolean("material_you", false);
            if (materialYou) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_custom_quotes_monet);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_custom_quotes);
            }

            Intent editQuotesIntent = WidgetIntents.setClickAndNewIntent(remoteViews, R.id.legacy_settings_layout, PendingIntent.getActivity(context, appWidgetId, 
                    WidgetIntents.intentWithExtra(context, CustomQuotesConfigActivity.class, "appWidgetId", appWidgetId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, CustomQuotesWidget.class);
            editQuotesIntent.setAction("com.renroza.nothing.widgetspro.ACTION_UPDATE_QUOTE");
            editQuotesIntent.putExtra("appWidgetId", appWidgetId);
            // Tapping the quote text advances to the next quote. Request code appWidgetId + 100
            // keeps this broadcast apart from the per-id config activity intent above.
            remoteViews.setOnClickPendingIntent(R.id.quote_text, PendingIntent.getBroadcast(context, appWidgetId + 100, 
                    editQuotesIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            // The quote text is only filled in when options are present; with null options the
            // layout keeps its own default text.
            if (newOptions != null) {
                int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                float size;
                
                // Handle small heights with smaller widgets
                if (minHeight < minHeightThreshold) {
                    size = Math.min(minWidth, maxWidthForScaling);
                } else {
                    size = Math.min(minWidth, minHeight);
                }
                
                // Every dimension scales with size. At size 200: author end margin 18, bottom
                // margin 10, text 17; quote top margin 46 and other margins 22, all in dp.
                float authorMarginStart = size * 0.09f;
                remoteViews.setViewLayoutMargin(R.id.quote_author, RemoteViews.MARGIN_BOTTOM, size * 0.05f, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.quote_author, RemoteViews.MARGIN_END, authorMarginStart, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setTextViewTextSize(R.id.quote_author, TypedValue.COMPLEX_UNIT_DIP, size * 0.085f);

                remoteViews.setViewLayoutHeight(R.id.legacy_settings_layout, size, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.legacy_settings_layout, size, TypedValue.COMPLEX_UNIT_DIP);

                // Adjusting the margins for the quote text
                remoteViews.setViewLayoutMargin(R.id.quote_text, RemoteViews.MARGIN_TOP, size * 0.23f, TypedValue.COMPLEX_UNIT_DIP); // Add top margin
                float margin = size * 0.11f;
                remoteViews.setViewLayoutMargin(R.id.quote_text, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP); // Add start margin
                remoteViews.setViewLayoutMargin(R.id.quote_text, RemoteViews.MARGIN_END, margin, TypedValue.COMPLEX_UNIT_DIP); // Add end margin
                remoteViews.setViewLayoutMargin(R.id.quote_text, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP); // Add bottom margin
                
                // Update the quote here
                try {
                    // Get quotes from shared preferences
                    int quotesCount = sharedPreferences.getInt("customquoteswidget_quotes_count_" + appWidgetId, 0);
                    
                    if (quotesCount > 0) {
                        // Get stored quote index
                        int currentIndex = sharedPreferences.getInt("customquoteswidget_current_index_" + appWidgetId, 0);
                        
                        // Ensure index is valid
                        if (currentIndex >= quotesCount) {
                            currentIndex = 0;
                            sharedPreferences.edit().putInt("customquoteswidget_current_index_" + appWidgetId, 0).apply();
                        }
                        
                        // Get quote text and author
                        String quoteKey = "customquoteswidget_quote_" + appWidgetId + "_" + currentIndex;
                        String authorKey = "customquoteswidget_author_" + appWidgetId + "_" + currentIndex;
                        
                        // A missing key at a valid index shows the placeholder rather than an
                        // empty view.
                        String quoteText = sharedPreferences.getString(quoteKey, "Add your custom quote here");
                        String quoteAuthor = sharedPreferences.getString(authorKey, "");
                        
                        Log.d(TAG, "Displaying quote #" + currentIndex + ": " + quoteText);
                        
                        // Update text views
                        remoteViews.setTextViewText(R.id.quote_text, quoteText);
                        
                        // Only show author if not empty
                        if (!quoteAuthor.isEmpty()) {
                            remoteViews.setTextViewText(R.id.quote_author, "- " + quoteAuthor);
                            remoteViews.setViewVisibility(R.id.quote_author, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(R.id.quote_author, View.GONE);
                        }
                    } else {
                        // No quotes available
                        remoteViews.setTextViewText(R.id.quote_text, "Add your custom quote here");
                        remoteViews.setViewVisibility(R.id.quote_author, View.GONE);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error updating quote: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        // This runs on every path, including the disabled layout and the case with null options.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
    
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context,CustomQuotesWidget.class,ThemeCheckerService.class);
        
        // Register the quote update receiver
        if (updateReceiver == null) {
            registerUpdateReceiver(context);
        }
        
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
            
            // Schedule quote updates
            scheduleQuoteUpdate(context, appWidgetId);
        }
    }
    
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        
        // Register the quote update receiver
        registerUpdateReceiver(context);
    }
    
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        
        // Unregister the receiver
        if (updateReceiver != null) {
            try {
                // The receiver must be unregistered on the application context because that is
                // where it was registered. The field is cleared only after success, so a failure
                // leaves it non-null.
                context.getApplicationContext().unregisterReceiver(updateReceiver);
                updateReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Error unregistering receiver: " + e.getMessage());
            }
        }
    }
    
    public static void registerUpdateReceiver(Context context) {
        if (updateReceiver == null) {
            // Registration is skipped when the receiver already exists, so repeated calls register
            // it once.
            updateReceiver = new WidgetReceiver(7);
            
            IntentFilter filter = new IntentFilter(ACTION_UPDATE_QUOTE);
            
            // Register with appropriate flags based on Android version
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13 (API 33)
                // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; API 33 and
                // later accept this flag.
                context.getApplicationContext().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                ContextCompat.registerReceiver(context.getApplicationContext(), updateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
            
            Log.d(TAG, "Registered update receiver");
        }
    }
    
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        
        for (int appWidgetId : appWidgetIds) {
            // Cancel scheduled alarm
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    appWidgetId,
                    WidgetIntents.actionIntent(context,CustomQuotesWidget.class, ACTION_UPDATE_QUOTE),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
            
            // Clean up preferences
            int quotesCount = PrefsHelper.getIntForWidget("customquoteswidget_quotes_count_", appWidgetId, prefs, 0);
            // Quote and author keys run from index 0 to count - 1, so they must be removed before
            // the count key they depend on.
            for (int i = 0; i < quotesCount; i++) {
                editor.remove("customquoteswidget_quote_" + appWidgetId + "_" + i);
                editor.remove("customquoteswidget_author_" + appWidgetId + "_" + i);
            }
            
            editor.remove("customquoteswidget_quotes_count_" + appWidgetId);
            editor.remove("customquoteswidget_interval_" + appWidgetId);
            editor.remove("customquoteswidget_current_index_" + appWidgetId);
            editor.remove("customquoteswidget_sort_order_" + appWidgetId);
        }
        
        // All removals for every deleted id are committed in one apply.
        editor.apply();
        super.onDeleted(context, appWidgetIds);
    }
    
    public static void scheduleQuoteUpdate(Context context, int appWidgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 60 minutes. For example, 60 becomes 3,600,000 ms; the 1000L factor makes the
        // multiplication long.
        int intervalMinutes = PrefsHelper.getIntForWidget("customquoteswidget_interval_", appWidgetId, prefs, 60);
        
        // Convert minutes to milliseconds
        long intervalMillis = intervalMinutes * 60 * 1000L;
        
        // Create intent for alarm receiver
        Intent intent = new Intent(context, CustomQuotesWidget.class);
        intent.setAction(ACTION_UPDATE_QUOTE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        
        // Request code from the widget id
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Cancel any existing alarm first
            alarmManager.cancel(pendingIntent);
            
            // Exact alarm that may also fire while idle
            long triggerAtMillis = System.currentTimeMillis() + intervalMillis;
            // The alarm is exact, wakes the device and may fire in idle mode, but it fires only
            // once; onReceive schedules the next one after each advance.
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtMillis,
                    pendingIntent
            );
            
            Log.d(TAG, PrefsHelper.buildMessage(appWidgetId, intervalMinutes, "Scheduled next quote update for widget #",
                   " in ", " minutes at time ").append(triggerAtMillis).toString());
        }
    }
}
