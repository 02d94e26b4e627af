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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.CustomQuotesConfigActivityR;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import intents.WidgetIntents;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen widget that shows one custom quote at a time and moves to the next one when the
 * quote is tapped or a per-widget alarm fires. The receiver is held in a static field, so there is
 * one registration per process, not one per widget.
 */
public class CustomQuotesWidgetR extends AppWidgetProvider {

    public static WidgetReceiver receiver;

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // onEnabled runs only for the first instance, so the receiver is registered once. onUpdate
        // registers it again if the process was restarted and the static field came back null.
        registerUpdateReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);

        // The field is cleared only after a successful unregister. If unregistering throws, the
        // field keeps its old value, so registerUpdateReceiver will not register a new receiver
        // until something resets it.
        if (receiver != null) {
            try {
                // The receiver is registered on the application context, so it has to be
                // unregistered on that same context.
                Context appContext = context.getApplicationContext();
                appContext.unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("CustomQuotesWidget", "Error unregistering receiver: " + e.getMessage());
            }
        }
    }

    public static void registerUpdateReceiver(Context context) {
        // The null check keeps this idempotent. Calling it again while a receiver is held does
        // nothing.
        if (receiver == null) {
            receiver = new WidgetReceiver(8);
            IntentFilter filter = new IntentFilter("com.renroza.nothing.widgetspro.ACTION_UPDATE_QUOTE");

            // From Android 13, a runtime receiver must say whether it is exported. The update
            // action is only sent from inside the app, so it is registered as not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
            Log.d("CustomQuotesWidget", "Registered update receiver");
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget shows its current quote and then schedules its own alarm. This restarts the
        // interval for every widget on each update.
        ServiceHelper.startServiceIfNotStarted(context, CustomQuotesWidgetR.class, ThemeCheckerService.class);

        // Ensure receiver is registered
        if (receiver == null) {
            registerUpdateReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetOptions);
            scheduleNextUpdate(context, appWidgetId);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize only re-lays out the widget. The quote index and the alarm are left as they
        // are.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d("CustomQuotesWidget", "Received action: " + action);

        // Fired by a tap on the quote text and by the alarm from scheduleNextUpdate. Both carry
        // the widget id as an extra.
        if ("com.renroza.nothing.widgetspro.ACTION_UPDATE_QUOTE".equals(action)) {
            // Advance to the next quote
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                int quotesCount = PrefsHelper.getWidgetInt("customquoteswidget_quotes_count_", appWidgetId, prefs, 0);
                int currentIndex = PrefsHelper.getWidgetInt("customquoteswidget_current_index_", appWidgetId, prefs, 0);

                // With no quotes saved, the index is not advanced and no new alarm is set. For
                // that widget, the alarm chain stops until onUpdate runs again.
                if (quotesCount > 0) {
                    // The index wraps around. For example, with 3 quotes, index 2 becomes 0.
                    currentIndex = (currentIndex + 1) % quotesCount;
                    prefs.edit().putInt("customquoteswidget_current_index_" + appWidgetId, currentIndex).apply();

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, options);
                    // Each alarm fires once, so the next one is set here to keep the rotation
                    // going.
                    scheduleNextUpdate(context, appWidgetId);
                }
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            int[] sentIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (sentIds == null || sentIds.length == 0) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, CustomQuotesWidgetR.class);
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        } else if ("android.appwidget.action.APPWIDGET_UPDATE_OPTIONS".equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    /**
     * Builds the full RemoteViews for one widget and pushes it. Quote text is filled in only when
     * options are non-null. With null options, the layout is pushed with its default text.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Read threshold values from SharedPreferences
        int HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145); // Default: 145
        // Both thresholds are in dp, the same unit the widget option sizes are reported in.
        int MAX_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200); // Default: 200

        // Check if premium is valid
        boolean isPremiumValid = prefs.getBoolean("CustomQuotesWidgetR", true);

        // The preference defaults to true, so a fresh install shows the normal layout until the
        // flag is written as false.
        if (!isPremiumValid) {
            // If premium is invalid, show the locked widget layout
            views = new RemoteViews(context.getPackageName(), R.layout.no_permission_quote);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), intent);
            // Request code 0 is shared by every locked widget. FLAG_UPDATE_CURRENT makes them all
            // reuse one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.lock_widget, pendingIntent);
        } else {
            // If premium is valid, show the normal widget layout

            // Choose layout based on Material You preference
            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            views = isMaterialYou
                    ? new RemoteViews(context.getPackageName(), R.layout.widget_custom_quote_layout_material)
                    : new RemoteViews(context.getPackageName(), R.layout.widget_custom_quote_layout);

            // Configuration button intent
            PendingIntent configPendingIntent = PendingIntent.getActivity(
                    context,
                    appWidgetId,
                    WidgetIntents.createIntentWithExtra(context, CustomQuotesConfigActivityR.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            // Binds the settings button; the returned intent is reused for the quote update click
            Intent updateIntent = WidgetIntents.bindClickAndCreateIntent(views, R.id.settings_button, configPendingIntent, context, CustomQuotesWidgetR.class);

            // Click intent for updating quote
            updateIntent.setAction("com.renroza.nothing.widgetspro.ACTION_UPDATE_QUOTE");
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            PendingIntent updatePendingIntent = PendingIntent.getBroadcast(
                    context, appWidgetId + 100, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.quote_text, updatePendingIntent);

            if (newOptions != null) {
                int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                // Determine scale factor based on new logic
                float scaleFactor;
                // Short widgets are sized from width, capped at MAX_WIDTH_FOR_SCALING. For
                // example, minHeight 120 and minWidth 250 give min(250, 200) = 200. Taller widgets
                // use the smaller side.
                if (minHeight < HEIGHT_THRESHOLD) {
                    // Compact widget - use min of width and MAX_WIDTH_FOR_SCALING
                    scaleFactor = Math.min(minWidth, MAX_WIDTH_FOR_SCALING);
                } else {
                    // Regular resizing - use min of width and height
                    scaleFactor = Math.min(minWidth, minHeight);
                }

                // Adjust star icon size and position
                float starSize = scaleFactor * 0.17f;
                views.setViewLayoutHeight(R.id.star_icon, starSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.star_icon, starSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.star_icon, RemoteViews.MARGIN_TOP, scaleFactor * 0.075f, TypedValue.COMPLEX_UNIT_DIP);

                // Adjust author text size
                views.setViewLayoutMargin(R.id.author, RemoteViews.MARGIN_BOTTOM, scaleFactor * 0.05f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.author, RemoteViews.MARGIN_END, scaleFactor * 0.09f, TypedValue.COMPLEX_UNIT_DIP);
                views.setTextViewTextSize(R.id.author, TypedValue.COMPLEX_UNIT_DIP, scaleFactor * 0.085f);

                // Adjust quote spacing
                views.setViewLayoutMargin(R.id.quote_text, RemoteViews.MARGIN_TOP, scaleFactor * 0.23f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.quote_text, RemoteViews.MARGIN_END, scaleFactor * 0.11f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.quote_text, RemoteViews.MARGIN_START, scaleFactor * 0.11f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.quote_text, RemoteViews.MARGIN_BOTTOM, scaleFactor * 0.11f, TypedValue.COMPLEX_UNIT_DIP);

                try {
                    int quotesCount = prefs.getInt("customquoteswidget_quotes_count_" + appWidgetId, 0);
                    if (quotesCount > 0) {
                        int currentIndex = prefs.getInt("customquoteswidget_current_index_" + appWidgetId, 0);

                        // If the quote count shrank below the stored index, the display goes back
                        // to the first quote, and that is saved so the next advance starts from 0.
                        if (currentIndex >= quotesCount) {
                            currentIndex = 0;
                            prefs.edit().putInt("customquoteswidget_current_index_" + appWidgetId, 0).apply();
                        }

                        // The quote and author keys are indexed per widget, from 0 to count - 1. A
                        // missing quote entry shows the placeholder text.
                        String quote = prefs.getString("customquoteswidget_quote_" + appWidgetId + "_" + currentIndex, "Add your custom quote here");
                        String author = prefs.getString("customquoteswidget_author_" + appWidgetId + "_" + currentIndex, "");

                        Log.d("CustomQuotesWidget", "Displaying quote #" + currentIndex + ": " + quote);

                        // Render the word-wrapped quote bitmap
                        drawQuoteBitmap(context, quote);

                        // Set the quote text
                        views.setTextViewText(R.id.quote_text, quote);

                        // An empty author hides the line instead of showing a bare dash.
                        if (!author.isEmpty()) {
                            views.setTextViewText(R.id.author, "- " + author);
                            views.setViewVisibility(R.id.author, android.view.View.VISIBLE);
                        } else {
                            views.setViewVisibility(R.id.author, android.view.View.GONE);
                        }
                    } else {
                        views.setTextViewText(R.id.quote_text, "Add your custom quote here");
                        views.setViewVisibility(R.id.author, android.view.View.GONE);
                    }
                } catch (Exception e) {
                    Log.e("CustomQuotesWidget", "Error updating quote: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Lays out the quote word by word into a bitmap sized to fit all of its lines, with the text
     * centered on each line.
     */
    public static void drawQuoteBitmap(Context context, String quote) {
        // Get DPI-based scaling factor
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;
        int screenWidth = metrics.widthPixels;
        float density = metrics.density;

        // Calculate appropriate screen-based width
        int screenWidthDp = (int) (screenWidth / density);
        int widgetWidth;

        if (screenWidthDp <= 320) { // small phones
            // Every band uses 90% of the screen width, capped at 800 px. For 1080 px that is
            // min(800, 972) = 800.
            widgetWidth = (int) Math.min(800, screenWidth * 0.9);
        } else if (screenWidthDp <= 480) { // medium phones
            widgetWidth = (int) Math.min(800, screenWidth * 0.9);
        } else if (screenWidthDp <= 720) { // large phones
            widgetWidth = (int) Math.min(800, screenWidth * 0.9);
        } else { // tablets
            widgetWidth = (int) Math.min(800, screenWidth * 0.9);
        }

        // Base scale from DPI
        float baseScale;

        // DPI-based scaling
        if (dpi <= DisplayMetrics.DENSITY_LOW) { // 120 dpi
            baseScale = 0.75f;
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) { // 160 dpi
            baseScale = 0.8f;
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) { // 240 dpi
            baseScale = 0.90f;
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) { // 320 dpi
            baseScale = 1.1f;
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) { // 480 dpi
            baseScale = 1.1f;
        } else { // above 480 dpi
            baseScale = 1.2f;
        }

        // Additional factor based on width classification
        float widthFactor;
        if (screenWidthDp <= 320) { // small phones
            widthFactor = 0.85f; // Slightly smaller for small screens
        } else if (screenWidthDp <= 480) { // medium phones
            widthFactor = 0.95f;
        } else if (screenWidthDp <= 720) { // large phones
            widthFactor = 1.0f;
        } else { // tablets
            widthFactor = 1.1f;
        }

        // Calculate final scale value to adjust text size
        float scale = baseScale * widthFactor;

        // Font size in pixels (base size 30dp)
        float baseTextSizePixels = 30 * density;
        float textSizePixels = baseTextSizePixels * scale;

        // Paint for text
        Paint paint = new Paint();
        paint.setTextSize(textSizePixels);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setLinearText(true);

        // Text color
        int uiMode = context.getResources().getConfiguration().uiMode;
        int textColor;

        textColor = context.getColor(R.color.black);

        paint.setColor(textColor);
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/nothing_5_7.ttf"));

        // Split text into lines
        List<String> lines = new ArrayList<>();
        // Words are split on single spaces only. Runs of spaces produce empty words, and those are
        // appended like any other word.
        String[] words = quote.split(" ");
        StringBuilder currentLine = new StringBuilder();

        int padding = (int)(8 * density); // 8dp padding
        // For example, 800 px wide with 22 px padding on each side leaves 756 px for text.
        int effectiveWidth = widgetWidth - (2 * padding);

        // Word-wrap the text
        for (String word : words) {
            if (paint.measureText(currentLine + " " + word) <= effectiveWidth) {
                if (currentLine.length() > 0) {
                    currentLine.append(" ");
                }
                currentLine.append(word);
            } else {
                // A word that does not fit starts a new line. A single word wider than the whole
                // line is put on a line of its own, not broken.
                if (currentLine.length() > 0) {
                    lines.add(currentLine.toString());
                    currentLine = new StringBuilder(word);
                } else {
                    lines.add(word);
                }
            }
        }

        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }

        // Calculate text height with line spacing
        Paint.FontMetrics fm = paint.getFontMetrics();
        int textHeight = (int)(fm.descent - fm.ascent);
        int lineSpacing = (int)(10 * density); // 10dp line spacing
        int totalLineHeight = textHeight + lineSpacing;

        // Create bitmap with dynamic height for accurate text bounds
        int totalTextHeight = (lines.size() * totalLineHeight);
        // Height is lines × (text height + 10 dp spacing), plus padding on top and bottom. An
        // empty quote gives zero lines and a height of just the padding.
        int dynamicHeight = totalTextHeight + (padding * 2);

        Bitmap bitmap = Bitmap.createBitmap(effectiveWidth + (padding * 2), dynamicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Start drawing from the top padding
        float yPos = padding - fm.ascent;

        // Draw each line
        for (String line : lines) {
            float lineWidth = paint.measureText(line);
            float xPos;

            // Always center align the text
            xPos = (effectiveWidth + (padding * 2) - lineWidth) / 2;

            canvas.drawText(line, xPos, yPos, paint);
            yPos += totalLineHeight;
        }

        // Set the density for proper display
        bitmap.setDensity(dpi);
    }


    /**
     * Sets a single exact alarm, waking the device if needed, to advance this widget's quote after
     * its interval. The interval defaults to 60 minutes.
     */
    public static void scheduleNextUpdate(Context context, int appWidgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int intervalMinutes = PrefsHelper.getWidgetInt("customquoteswidget_interval_", appWidgetId, prefs, 60);
        // The long cast is done before multiplying so that long intervals do not overflow int. For
        // example, 60 minutes is 3,600,000 ms.
        long intervalMillis = (long) intervalMinutes * 60 * 1000;
        Intent intent = new Intent(context, CustomQuotesWidgetR.class);
        intent.setAction("com.renroza.nothing.widgetspro.ACTION_UPDATE_QUOTE");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // One request code per widget so a pending alarm is replaced and can be cancelled
        int requestCode = appWidgetId;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Any alarm already pending for this widget is cleared before the new one is set.
            alarmManager.cancel(pendingIntent);
            long triggerAt = System.currentTimeMillis() + intervalMillis;


            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            Log.d("CustomQuotesWidget", "Scheduled next quote update for widget #" + appWidgetId +
                    " in " + intervalMinutes + " minutes at time " + triggerAt);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (int appWidgetId : appWidgetIds) {
            // Cancel scheduled updates
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, appWidgetId,
                    WidgetIntents.createIntentWithAction(context, CustomQuotesWidgetR.class, "com.renroza.nothing.widgetspro.ACTION_UPDATE_QUOTE"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }


            // Per-quote keys are removed only up to the stored count. The count key itself is
            // removed afterwards, so the loop must read it first.
            int quotesCount = PrefsHelper.getWidgetInt("customquoteswidget_quotes_count_", appWidgetId, prefs, 0);
            for (int i = 0; i < quotesCount; i++) {
                editor.remove("customquoteswidget_quote_" + appWidgetId + "_" + i);
                editor.remove("customquoteswidget_author_" + appWidgetId + "_" + i);
            }
            editor.remove("customquoteswidget_quotes_count_" + appWidgetId);
            editor.remove("customquoteswidget_interval_" + appWidgetId);
            editor.remove("customquoteswidget_current_index_" + appWidgetId);
            editor.remove("customquoteswidget_sort_order_" + appWidgetId);
        }
        // Removals for all deleted widgets are collected in one editor and applied once.
        editor.apply();
        super.onDeleted(context, appWidgetIds);
    }
}
