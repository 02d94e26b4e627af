package com.renroza.nothing.widgetspro.componants.custom;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.PersonalizeNameWithAppActivity;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.util.ArrayList;

/**
 * Same widget pattern as the R variant, but the text bitmap is drawn locally and the image is
 * sized as a square. Data lives in "NameWithAppWidgetPrefs".
 */
public class NameWidgetWithCustomAppLauncher extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean isEnabled = widgetPrefs.getBoolean(NameWidgetWithCustomAppLauncher.class.getSimpleName(), false);
        if (!isEnabled) {
            // First update: hand this widget class to ThemeCheckerService, then remember it
            Intent intentToEnableThemeCheckerService = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", NameWidgetWithCustomAppLauncher.class.getSimpleName());
            Class<NameWidgetWithCustomAppLauncher> widgetClass = NameWidgetWithCustomAppLauncher.class;
            String action = "class_toup";

            WidgetUtils.putClassExtraAndStart(widgetClass, intentToEnableThemeCheckerService, action, context, intentToEnableThemeCheckerService);
            PrefsHelper.putBoolean(widgetPrefs, NameWidgetWithCustomAppLauncher.class.getSimpleName(), true);
        }
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateCustomAppWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateCustomAppWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        PrefsHelper.logWidgetId(appWidgetId, "Options changed for widget ID: ", "NameWidgetWithCustomAppLauncher");
        updateCustomAppWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // These keys must match the prefixes used in updateCustomAppWidget.
        SharedPreferences prefs = context.getSharedPreferences("NameWithAppWidgetPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (int appWidgetId : appWidgetIds) {
            editor.remove("nametext_" + appWidgetId);
            editor.remove("apppackage_" + appWidgetId);
        }
        editor.apply();
        super.onDeleted(context, appWidgetIds);
    }
    public static void updateCustomAppWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle options) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NameWithAppWidgetPrefs", Context.MODE_PRIVATE);
        String nameTextKey = WidgetUtils.buildKey(widgetId, "nametext_");
        String appPackageKey = WidgetUtils.buildKey(widgetId, "apppackage_");
        String savedText = sharedPreferences.getString(nameTextKey, "Your Name");
        String selectedAppPackage = sharedPreferences.getString(appPackageKey, "");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isUsed = prefs.getBoolean("NameWidgetWithCustomAppLauncher", false);

        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        if (!isUsed) {
            // Trial version layout
            views = new RemoteViews(context.getPackageName(), R.layout.trial_version);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.iapButton, pendingIntent);
        } else {
            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.square_monochrome_widget4_background2);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.square_monochrome_widget4_background);
            }
        }

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            Log.d("NameWidgetWithCustomAppLauncher", minWidth+" "+minHeight);
            int sideLength;

            // Below the height threshold (default 145) the side is min(width, 200 by default);
            // otherwise it is the smaller dimension. For example, 300×180 gives 180, so the margin
            // is 12.6 dp and the base text size is 36.
            if (minHeight < minHeightThreshold) {
                sideLength = Math.min(minWidth, maxWidthForScaling);
            } else {
                sideLength = Math.min(minWidth, minHeight);
            }
            // Calculate margin size (7% of the side length)
            float marginSize = sideLength * 0.07f;

            // Apply the calculated margin size to all sides of the background
            views.setViewLayoutMargin(R.id.background, RemoteViews.MARGIN_START, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.background, RemoteViews.MARGIN_END, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.background, RemoteViews.MARGIN_TOP, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.background, RemoteViews.MARGIN_BOTTOM, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            // The image is forced into a square of sideLength dp, so the bitmap's aspect ratio is
            // not kept.
            views.setViewLayoutHeight(R.id.widgetImage,sideLength, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widgetImage,sideLength, TypedValue.COMPLEX_UNIT_DIP);


            float baseTextSize = sideLength * 0.2f;
            
            Bitmap textBitmap = createTextBitmapFromViews(context, savedText, baseTextSize);
            views.setImageViewBitmap(R.id.name_image, textBitmap);
        }

        Intent launchIntent;
        if (!selectedAppPackage.isEmpty()) {
            PackageManager packageManager = context.getPackageManager();
            launchIntent = packageManager.getLaunchIntentForPackage(selectedAppPackage);
            if (launchIntent == null) {
                launchIntent = intents.WidgetIntents.createActivityIntent(context, PersonalizeNameWithAppActivity.class, "appWidgetId", widgetId);
            }
        } else {
            launchIntent = intents.WidgetIntents.createActivityIntent(context, PersonalizeNameWithAppActivity.class, "appWidgetId", widgetId);
        }

        views.setOnClickPendingIntent(
                R.id.widgetImage,
                PendingIntent.getActivity(context, widgetId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
        );

        appWidgetManager.updateAppWidget(widgetId, views);
    }
    
    // Draws the text as centred, word-wrapped lines in the bundled dot font
    private static Bitmap createTextBitmapFromViews(Context context, String text, float baseTextSize) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        int densityDpi = metrics.densityDpi;
        int widthPixels = metrics.widthPixels;
        int screenWidthDp = (int) (widthPixels / density);

        // Scale the text by screen density and by screen width in dp
        float screenFactor = 1.1f;
        // The density factor is stepped, not continuous. For example, 420 dpi gives 1.1, and a 411
        // dp wide screen adds 0.95, so a base of 36 becomes 36 × 2.625 × 1.1 × 0.95 ≈ 98.8 px.
        float densityFactor = densityDpi <= 120 ? 0.75f
                : densityDpi <= 160 ? 0.8f
                : densityDpi <= 240 ? 0.9f
                : densityDpi <= 480 ? 1.1f : 1.2f;
        // Screens wider than 720 dp keep the default factor of 1.1.
        if (screenWidthDp <= 320) {
            screenFactor = 0.85f;
        } else if (screenWidthDp <= 480) {
            screenFactor = 0.95f;
        } else if (screenWidthDp <= 720) {
            screenFactor = 1.0f;
        }

        // Bitmap width follows the screen width, capped at 800 px
        int bitmapWidth = (int) Math.min(800, widthPixels * 0.9);

        float adjustedTextSize = baseTextSize * density * densityFactor * screenFactor;
        
        Paint textPaint = new Paint();
        textPaint.setTextSize(adjustedTextSize);
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setLinearText(true);
        
        // Set text color based on night mode and Material You
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isMaterialYou = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("material_you", false);
        
        if (isMaterialYou) {
            textPaint.setColor(currentNightMode == Configuration.UI_MODE_NIGHT_YES ? 
                context.getColor(R.color.text_color_dark_mode_dynamic) : context.getColor(R.color.text_color_light_mode_dynamic));
        } else {
            textPaint.setColor(currentNightMode == Configuration.UI_MODE_NIGHT_YES ? 
                context.getColor(R.color.text_color_dark_mode) : context.getColor(R.color.text_color_light_mode));
        }
        // The typeface is loaded from assets on every render.
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/nothing_5_7.ttf"));
        
        // Text width constraints
        int padding = (int) (16 * density);
        int maxWidth = bitmapWidth - (padding * 2);
        
        // Split text into lines based on word wrapping
        ArrayList<String> lines = new ArrayList<>();
        // Repeated spaces produce empty words, each of which adds a space to the current line.
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();
        
        for (String word : words) {
            // The first test line has a leading space, so its measurement is slightly wider than
            // the text actually appended.
            String testLine = currentLine + " " + word;
            float width = textPaint.measureText(testLine);
            
            if (width <= maxWidth) {
                if (currentLine.length() > 0) {
                    currentLine.append(" ");
                }
                currentLine.append(word);
            } else {
                if (currentLine.length() > 0) {
                    lines.add(currentLine.toString());
                    // The overflowing word starts the next line. When the current line is empty
                    // the word is emitted alone, so the builder stays empty.
                    currentLine = new StringBuilder(word);
                } else {
                    lines.add(word);
                }
            }
        }
        
        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }
        
        // Calculate total height needed
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Line height is the font's ascent-to-descent span plus 8 dp of spacing.
        int lineHeight = (int) (fm.descent - fm.ascent) + (int) (8 * density);
        // Empty text still produces one empty line, so the height is never zero and createBitmap
        // does not fail.
        int totalHeight = (lineHeight * lines.size()) + (padding * 2);
        
        // Create bitmap with calculated dimensions
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        // Start drawing at padding offset
        float y = padding - fm.ascent;
        
        // Draw each line centered
        for (String line : lines) {
            float lineWidth = textPaint.measureText(line);
            // The offset is negative for an unsplittable overlong word, so it is clipped on both
            // sides.
            float xOffset = (bitmapWidth - lineWidth) / 2;
            
            canvas.drawText(line, xOffset, y, textPaint);
            y += lineHeight;
        }
        
        // Set bitmap density to match screen
        bitmap.setDensity(metrics.densityDpi);
        return bitmap;
    }
}
