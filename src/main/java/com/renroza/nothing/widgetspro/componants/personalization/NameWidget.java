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
import com.renroza.nothing.widgetspro.activities.PersonalizeNameActivity;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

/**
 * Widget provider that draws the per-widget name text into a bitmap, because RemoteViews cannot
 * use a custom asset font directly.
 */
public class NameWidget extends AppWidgetProvider {

    /**
     * Builds and pushes the RemoteViews for one widget. With null options no sizing or text bitmap
     * is applied and only the click intent is set.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NameWidgetPrefs", Context.MODE_PRIVATE);
        String nameText = PrefsHelper.getStringForId("nametext_", appWidgetId, sharedPreferences, "Your Name");

        // Get shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlock flag is read from the default prefs, while onUpdate writes a flag of the same
        // name into "WidgetPrefs"; the two are separate files.
        boolean unlocked = prefs.getBoolean("NameWidget", false);

        // Get threshold values
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // Locked widgets show the lock layout, whose tap opens the store listing instead of the
        // name editor.
        if (!unlocked) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_lock);
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), playStoreIntent);
            PendingIntent playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.lockk, playStorePendingIntent);
        } else {
            boolean materialYou = prefs.getBoolean("material_you", false);
            if (materialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_namee);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_name);
            }
        }

        // Locked layout still passes through the sizing code, so its views are addressed by the
        // same ids.
        if (options != null) {
            int minw = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minh = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            Log.d("NameWidget", minw + " " + minh);

            // Short widgets (height below the threshold, 145 default) size from width capped at
            // 200; otherwise from the smaller side. E.g. 250x100 gives 200, 250x180 gives 180.
            final int finalMinw = minh < minHeightThreshold ? Math.min(minw, maxWidthForScaling) : Math.min(minw, minh);
            // 7% margin on each side of the outline; 200 dp gives 14 dp.
            float margin = finalMinw * 0.07f;
            views.setViewLayoutMargin(R.id.outline, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.outline, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.outline, RemoteViews.MARGIN_END, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.outline, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.namewidget, finalMinw, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.namewidget, finalMinw, TypedValue.COMPLEX_UNIT_DIP);

            // Calculate dynamic text settings based on screen characteristics
            float baseTextSizePx = (float) (finalMinw * 0.2f);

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
            // Text size grows with widget size, density and screen width. E.g. finalMinw 200,
            // density 2.75, densityDpi 440 (factor 1.1), width 1080 px (392 dp, factor 0.95): 40 *
            // 2.75 * 1.1 * 0.95 ≈ 115 px.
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
            // Typeface is loaded from assets on every update.
            Typeface fonts = Typeface.createFromAsset(context.getAssets(), "fonts/nothing_5_7.ttf");
            paint.setTypeface(fonts);


            // Word wrapping
            java.util.ArrayList<String> textLines = new java.util.ArrayList<>();
            // Always apply wrapping regardless of line breaks
            StringBuilder currentLine = new StringBuilder();

            // Padding around the text
            int padding = (int) (16f * screenDensity);
            // Wrapping width in px: min(800, 90% of screen) minus 16 dp padding per side.
            int availableWidth = effectiveContainerWidth - (2 * padding); // Subtract left and right padding

            // Word-by-word wrapping
            for (String word : nameText.split(" ")) {
                // Test line always has a leading space, even when currentLine is empty, so the
                // measured width slightly overstates the real line.
                String testLine = currentLine + " " + word;

                // A word that alone is wider than the space is emitted as its own line without
                // breaking; it may be clipped when drawn. Multiple spaces yield empty words that
                // add extra spaces.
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
                        // Overflowing word starts the next line rather than being dropped.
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
            // Height covers every line plus top and bottom padding. An empty name still gives a
            // bitmap of just padding height, which is nonzero.
            int totalTextHeight = textLines.size() * lineSpacing + padding * 2; // Padding for top and bottom
            int finalWidth = effectiveContainerWidth;
            // Create bitmap with proper size and transparent background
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

        // Request code is the widget id, so each widget keeps its own PendingIntent and extra
        // instead of FLAG_UPDATE_CURRENT overwriting another widget's.
        Intent intent = WidgetIntents.createIntentWithExtra(context, PersonalizeNameActivity.class, "appWidgetId", appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.namewidget, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.d("NameWidget", "Options changed for widget ID: " + appWidgetId);
        // Resizing redraws immediately with the new size bundle.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Get the SharedPreferences file where widget data is stored
        SharedPreferences sharedPreferences = context.getSharedPreferences("NameWidgetPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes only the stored name for the deleted ids; the unlock flags stay.
        for (int appWidgetId : appWidgetIds) {
            editor.remove("nametext_" + appWidgetId);
        }
        editor.apply();
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Handles manual update broadcasts carrying a single EXTRA_APPWIDGET_ID; super.onReceive
        // already dispatches the standard multi-id form to onUpdate.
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
        boolean isWidgetEnabled = prefs.getBoolean("NameWidget", false);

        // First update starts ThemeCheckerService for this class and records that in
        // "WidgetPrefs", so the service is started only once per flag.
        if (!isWidgetEnabled) {
            final Intent serviceIntent = WidgetUtils.createIntent(
                    context,
                    ThemeCheckerService.class,
                    "class_to",
                    NameWidget.class.getSimpleName()
            );
            WidgetUtils.startWithClass(NameWidget.class,serviceIntent,"class_toup",context,serviceIntent);
            PrefsHelper.putBooleanAndApply(prefs,NameWidget.class.getSimpleName(),true);
        }
        // Each widget is redrawn with its current size options.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
}
