package com.renroza.nothing.widgetspro.componants.personalization;

import helpers.PrefsHelper;

import intents.WidgetIntents;

import widgetids.WidgetUtils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.renroza.nothing.widgetspro.activities.PersonalizeNameActivityR;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

/**
 * Variant of NameWidget with its own layouts, unlock key and editor activity, but the same
 * "NameWidgetPrefs" name keys, so ids share one store.
 */
public class NameWidgetR extends AppWidgetProvider {

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NameWidgetPrefs", Context.MODE_PRIVATE);
        String nameText = PrefsHelper.getStringForId("nametext_", appWidgetId, sharedPreferences, "Your Name");

        // Get shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlock key "NameWidgetR" is read from default prefs; onUpdate sets a same-named key in
        // "WidgetPrefs", a different file.
        boolean unlocked = prefs.getBoolean("NameWidgetR", false);

        // Get threshold values
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        final RemoteViews views;
        if (!unlocked) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_lock);
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), playStoreIntent);
            PendingIntent playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.lockk, playStorePendingIntent);
        } else {
            boolean materialYou = prefs.getBoolean("material_you", false);
            if (materialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_nameeer);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_namer);
            }
        }
        // Calculate the size options
        if (options != null) {
            int minw = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minh = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Same sizing rule as NameWidget: heights under the threshold use width capped at the
            // max, else the smaller side.
            final int finalMinw = minh < minHeightThreshold ? Math.min(minw, maxWidthForScaling) : Math.min(minw, minh);
            Log.d("NameWidget", minw + " " + minh);
            // 10% margin applied to the text image itself, e.g. 20 dp at 200 dp.
            float margin = finalMinw * 0.1f;
            views.setViewLayoutMargin(R.id.textImage, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.textImage, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.textImage, RemoteViews.MARGIN_END, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.textImage, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);

            // Calculate the text size based on the min dimension
            float baseTextSizePx = (float) (finalMinw * 0.25f);

            // Get screen metrics
            android.util.DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float screenDensity = displayMetrics.density;
            int xdpi = displayMetrics.densityDpi;
            int screenWidthPx = displayMetrics.widthPixels;

            // Calculate screen size in dp
            int screenWidthDp = (int)(screenWidthPx / screenDensity);

            // Calculate text scaling factor based on screen density
            float densityScaleFactor = xdpi <= DisplayMetrics.DENSITY_LOW ? 0.75f :
                    xdpi <= DisplayMetrics.DENSITY_MEDIUM ? 0.80f :
                            xdpi <= DisplayMetrics.DENSITY_HIGH ? 0.90f :
                                    xdpi <= DisplayMetrics.DENSITY_XHIGH ? 1.1f :
                                            xdpi <= DisplayMetrics.DENSITY_XXHIGH ? 1.1f : 1.2f;

            // Calculate text scaling factor based on screen size (in dp)
            float screenSizeScaleFactor = screenWidthDp <= 320 ? 0.85f :
                    screenWidthDp <= 480 ? 0.95f :
                            screenWidthDp <= 720 ? 1.0f : 1.1f;

            // Max width: 90% of the screen width, capped at 800px
            int effectiveContainerWidth = (int) Math.min(800, screenWidthPx * 0.9);

            // Paint setup for text rendering
            Paint paint = new Paint();
            // E.g. finalMinw 200, density 2.75, factor 1.1, factor 0.95: 50 * 2.75 * 1.1 * 0.95 ≈
            // 144 px.
            float textSizePx = baseTextSizePx * screenDensity * densityScaleFactor * screenSizeScaleFactor;
            paint.setTextSize(textSizePx);
            paint.setAntiAlias(true);
            // Enable subpixel text rendering for better quality
            paint.setSubpixelText(true);
            paint.setLinearText(true); // Improves text rendering

            // Set appropriate color based on theme
            int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            boolean materialYou = prefs.getBoolean("material_you", false);
            if (materialYou) {
                paint.setColor(context.getColor(nightMode== Configuration.UI_MODE_NIGHT_YES ?R.color.md_theme_primaryFixedDim:R.color.md_theme_primaryFixed));
            } else {
                paint.setColor(context.getColor(nightMode== Configuration.UI_MODE_NIGHT_YES ?R.color.md_theme_onSurface:R.color.md_theme_onSurfaceVariant));
            }
            Typeface fonts = Typeface.createFromAsset(context.getAssets(), "fonts/nothing_5_7.ttf");
            paint.setTypeface(fonts);

            // Word wrapping
            java.util.ArrayList<String> textLines = new java.util.ArrayList<>();
            StringBuilder currentLine = new StringBuilder();

            // Padding around the text
            int padding = (int) (16f * screenDensity);
            int availableWidth = effectiveContainerWidth - (2 * padding); // Subtract left and right padding

            // Word-by-word wrapping
            for (String word : nameText.split(" ")) {
                // Measured with a leading space even for the first word, so fit is judged slightly
                // conservatively.
                String testLine = currentLine + " " + word;

                // Single over-wide words are kept intact on their own line.
                if (paint.measureText(testLine) <= availableWidth) {
                    // Word fits in current line
                    if (currentLine.length() > 0) {
                        currentLine.append(" ");
                    }
                    currentLine.append(word);
                } else {
                    // Word doesn't fit, start a new line
                    if (currentLine.length() > 0) {
                        textLines.add(currentLine.toString());
                        currentLine = new StringBuilder(word);
                    } else {
                        // If a single word is too long, still add it
                        textLines.add(word);
                    }
                }
            }

            // Add the last line if not empty
            if (currentLine.length() > 0) {
                textLines.add(currentLine.toString());
            }

            // Line height plus spacing between lines
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float textHeight = fontMetrics.descent - fontMetrics.ascent;
            int lineSpacing = (int) textHeight + (int) (8f * screenDensity);
            // Empty text still produces a padding-only bitmap of nonzero height.
            int totalTextHeight = textLines.size() * lineSpacing + padding * 2; // Padding for top and bottom

            // Create bitmap with proper size and transparent background
            int finalWidth = effectiveContainerWidth;

            Bitmap textBitmap = Bitmap.createBitmap(finalWidth, totalTextHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(textBitmap);

            // Transparent background (no fill color)

            // Draw each line of text with proper spacing
            float y = padding - fontMetrics.ascent; // Start with padding and adjust by ascent
            for (String line : textLines) {
                float textWidth = paint.measureText(line);

                // Center text horizontally
                float x = (finalWidth - textWidth) / 2;

                // Draw the text with the current paint settings (centered horizontally)
                canvas.drawText(line, x, y, paint);

                // Move to next line
                y += lineSpacing;
            }

            // Set density for better scaling
            textBitmap.setDensity(xdpi);

            // Set the bitmap to the ImageView
            views.setImageViewBitmap(R.id.textImage, textBitmap);
        }

        Intent intent = WidgetIntents.createIntentWithExtra(context, PersonalizeNameActivityR.class, "appWidgetId", appWidgetId);

        // Per-widget request code keeps each widget's edit intent distinct.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.namewidget, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.d("NameWidget", "Options changed for widget ID: " + appWidgetId);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Get the SharedPreferences file where widget data is stored
        SharedPreferences sharedPreferences = context.getSharedPreferences("NameWidgetPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (int appWidgetId : appWidgetIds) {
            editor.remove("nametext_" + appWidgetId);
        }
        editor.apply();
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, options);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean isWidgetEnabled = prefs.getBoolean("NameWidgetR", false);

        // ThemeCheckerService is started once, gated by the flag in "WidgetPrefs".
        if (!isWidgetEnabled) {
            final Intent serviceIntent = WidgetUtils.createIntent(
                    context,
                    ThemeCheckerService.class,
                    "class_to",
                    NameWidgetR.class.getSimpleName()
            );
            WidgetUtils.startWithClass(NameWidgetR.class,serviceIntent,"class_toup",context,serviceIntent);
            PrefsHelper.putBooleanAndApply(prefs,NameWidgetR.class.getSimpleName(),true);
        }
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
}
