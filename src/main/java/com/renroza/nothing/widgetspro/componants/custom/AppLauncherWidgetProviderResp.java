package com.renroza.nothing.widgetspro.componants.custom;

import intents.WidgetIntents;

import androidx.core.content.ContextCompat;

import helpers.PrefsHelper;

import widgetids.WidgetUtils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetCustomAppConfigActivityResp;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

public class AppLauncherWidgetProviderResp extends AppWidgetProvider {

    /**
     * Crops to a circle: the disc is drawn first, then SRC_IN keeps bitmap pixels only inside it.
     * The draw order matters.
     */
    public static Bitmap makeCircular(Bitmap bitmap) {
        // A non-square input is cut to its top-left square. Callers here pass square bitmaps.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap circularBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circularBitmap);
        Paint paint = WidgetIntents.newPaint(true, true, true);
        Rect rect = new Rect(0, 0, size, size);
        float radius = size / 2f;

        canvas.drawCircle(radius, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return circularBitmap;
    }

    /**
     * Tinted drawable at size dp. It is drawn on at least a 128 px canvas, then scaled down, for
     * smooth edges.
     */
    public static Bitmap renderDrawableIcon(Context context, int resourceId, float size) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int requestedSizePx = Math.round(size * metrics.density);
        // Example: 30 dp at density 3.0 is 90 px. The drawable is drawn at 128 px and scaled to
        // 90.
        int canvasSizePx = Math.max(requestedSizePx, 128);
        Bitmap bitmap = Bitmap.createBitmap(canvasSizePx, canvasSizePx, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(metrics.densityDpi);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDensity(metrics.densityDpi);

        Drawable drawable = context.getResources().getDrawable(resourceId, context.getTheme());
        if (drawable != null) {
            android.content.res.Configuration configuration = context.getResources().getConfiguration();
            boolean isNightMode = (configuration.uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                    == android.content.res.Configuration.UI_MODE_NIGHT_YES;

            int iconColor;
            // If reading the theme color throws, plain white at night and black by day is used
            // instead.
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                boolean isMaterialYouEnabled = prefs.getBoolean("material_you", false);
                if (isMaterialYouEnabled) {
                    iconColor = ContextCompat.getColor(context, isNightMode ? R.color.md_theme_dark_onPrimary : R.color.md_theme_light_onPrimary);
                } else {
                    iconColor = ContextCompat.getColor(context, isNightMode ? R.color.new_white : R.color.black);
                }
            } catch (Exception e) {
                iconColor = isNightMode ? 0xFFFFFFFF : 0xFF000000;
            }

            drawable.setTint(iconColor);
            drawable.setBounds(0, 0, canvasSizePx, canvasSizePx);
            drawable.draw(canvas);
        }

        // The large bitmap is recycled after the scaled copy is made. Otherwise it is returned
        // directly.
        if (canvasSizePx != requestedSizePx) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, requestedSizePx, requestedSizePx, true);
            bitmap.recycle();
            return scaled;
        }
        return bitmap;
    }

    /**
     * Draws the text centred in a square bitmap, with a text size of 80% of the side.
     */
    public static Bitmap renderEmojiIcon(Context context, String emoji, float size) {
        int requestedSizePx = Math.round(size * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(requestedSizePx, requestedSizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(requestedSizePx * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setSubpixelText(true);

        Rect bounds = new Rect();
        paint.getTextBounds(emoji, 0, emoji.length(), bounds);

        float xPos = requestedSizePx / 2f;
        // Bounds are relative to the baseline, so exactCenterY is negative. Subtracting it centres
        // the glyph vertically.
        float yPos = (requestedSizePx / 2f) - bounds.exactCenterY();
        canvas.drawText(emoji, xPos, yPos, paint);

        return bitmap;
    }

    /**
     * Rebuilds the full RemoteViews for one widget. Each updateAppWidget call replaces the
     * previous views.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("AppLauncherWidget", Context.MODE_PRIVATE);
        // Settings are keyed by a prefix plus the widget id. An empty package name means no app
        // has been chosen yet.
        String packageName = PrefsHelper.getStringForId("appwidget_app_", appWidgetId, prefs, "");
        String iconName = PrefsHelper.getStringForId("appwidget_icon_", appWidgetId, prefs, "\uD83D\uDE00");
        String iconType = PrefsHelper.getStringForId("appwidget_type_", appWidgetId, prefs, "emoji");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isEnabledProvider = sharedPreferences.getBoolean("AppLauncherWidgetProviderResp", false);

        RemoteViews views;

        // When the provider is disabled, the text layout with a store link is used.
        if (!isEnabledProvider) {
            views = new RemoteViews(context.getPackageName(), R.layout.text_widget);
            String PlayStore = "market://details?id=";
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setDetailsUri(context, new StringBuilder(PlayStore), playStoreIntent);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            // Request code 0 is shared, since every widget opens the same store page.
            PendingIntent playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, flags);
            views.setOnClickPendingIntent(R.id.widget_text, playStorePendingIntent);
        } else {
            // Use existing logic based on material_you
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_recycler_view_round_layout);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_recycler_view_layout);
            }
        }

        float largestSize = 128f;

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Get threshold values from prefs
            int thresholdHeight = sharedPreferences.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 80);

            // Calculate base size
            int baseSize;
            // Example: minWidth 100 and minHeight 100, which is below 145, give baseSize min(100,
            // 80) = 80, so the inner image is 48 dp.
            if (minHeight < thresholdHeight) {
                // Use minWidth with a cap
                baseSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                // For larger widgets, use the smaller of width/height
                baseSize = Math.min(minWidth, minHeight);
            }

            // Set the inner image size
            float innerSize = baseSize * 0.6f; // 60% of base size

            views.setViewLayoutHeight(R.id.userImage, innerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.userImage, innerSize, TypedValue.COMPLEX_UNIT_DIP);

            // The bitmap size uses fixed limits of 120 and 200 and a 72 default. Example: 100 x
            // 100 gives 100, times 0.7 is 70 dp. The result is never below 48 dp.
            int minWidth2 = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 72);
            int minHeight2 = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 72);
            int baseSize2;
            if (minHeight2 < 120) {
                baseSize2 = Math.min(minWidth2, 200);
            } else {
                baseSize2 = Math.min(minWidth2, minHeight2);
            }
            largestSize = baseSize2 * 0.7f;
            float clampedSize = Math.max(largestSize, 48f);
            largestSize = clampedSize;
        }
        // Every error falls back to the default emoji, so the image view still gets a bitmap.
        try {
            if ("emoji".equals(iconType)) {
                Bitmap emojiBitmap = renderEmojiIcon(context, iconName, largestSize);
                if (emojiBitmap != null) {
                    views.setImageViewBitmap(R.id.userImage, emojiBitmap);
                }
            } else if ("custom".equals(iconType)) {
                // An unknown drawable name yields 0, and then the layout's image is kept.
                int resourceId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                if (resourceId != 0) {
                    Bitmap customBitmap = renderDrawableIcon(context, resourceId, largestSize);
                    if (customBitmap != null) {
                        views.setImageViewBitmap(R.id.userImage, customBitmap);
                    }
                }
            } else if ("photo".equals(iconType)) {
                SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE);
                String imagePath = PrefsHelper.getStringForId("images_", appWidgetId, widgetPrefs, null);
                Log.d("AppLauncherWidgetProviderResp", "Retrieved image path for widget ID " + appWidgetId + ": " + imagePath);
                Log.d("AppLauncherWidgetProviderResp", "Photo icon type detected. Image path: " + imagePath);
                if (imagePath != null) {
                    Bitmap photoBitmap = BitmapFactory.decodeFile(imagePath);
                    if (photoBitmap != null) {
                        int requestedSizePx = Math.round(largestSize * context.getResources().getDisplayMetrics().density);
                        // The photo is squashed to a square before cropping, so makeCircular
                        // receives a square input.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(photoBitmap, requestedSizePx, requestedSizePx, true);
                        Bitmap circularBitmap = makeCircular(scaledBitmap);
                        views.setImageViewBitmap(R.id.userImage, circularBitmap);
                        // The sources are recycled only after the circular copy exists.
                        photoBitmap.recycle();
                        scaledBitmap.recycle();
                        Log.d("AppLauncherWidgetProviderResp", "Circular photo set successfully for widget ID: " + appWidgetId);
                    } else {
                        Log.e("AppLauncherWidgetProviderResp", "Failed to decode photo bitmap from path: " + imagePath);
                        Bitmap defaultIcon = renderEmojiIcon(context, "\uD83D\uDE00", largestSize);
                        if (defaultIcon != null) {
                            views.setImageViewBitmap(R.id.userImage, defaultIcon);
                        }
                    }
                } else {
                    Log.e("AppLauncherWidgetProviderResp", "Image path is null for widget ID: " + appWidgetId);
                    Bitmap defaultIcon = renderEmojiIcon(context, "\uD83D\uDE00", largestSize);
                    if (defaultIcon != null) {
                        views.setImageViewBitmap(R.id.userImage, defaultIcon);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AppLauncherWidgetProviderResp", "Error setting icon for widget ID: " + appWidgetId, e);
            Bitmap defaultIcon = renderEmojiIcon(context, "\uD83D\uDE00", largestSize);
            if (defaultIcon != null) {
                views.setImageViewBitmap(R.id.userImage, defaultIcon);
            }
        }

        // Set up click intent
        Intent launchIntent = null;
        // A null launch intent, for example after the app is uninstalled, leaves the widget
        // without a click handler.
        if (!packageName.isEmpty()) {
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        } else {
            // No app chosen yet: open the config activity
            launchIntent = WidgetIntents.intentWithExtra(context, WidgetCustomAppConfigActivityResp.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        }

        if (launchIntent != null) {
            // The widget id as request code keeps each widget's PendingIntent distinct under
            // FLAG_UPDATE_CURRENT.
            views.setOnClickPendingIntent(R.id.containerLayout,
                    PendingIntent.getActivity(context, appWidgetId, launchIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize recomputes the sizes from the new options.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("AppLauncherWidget", Context.MODE_PRIVATE);
        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        SharedPreferences.Editor widgetPrefsEditor = widgetPrefs.edit();
        // Per-widget keys are cleared in both files, so a reused id starts from the defaults.
        for (int appWidgetId : appWidgetIds) {
            editor.remove("appwidget_app_" + appWidgetId);
            editor.remove("appwidget_icon_" + appWidgetId);
            editor.remove("appwidget_type_" + appWidgetId);
            widgetPrefsEditor.remove("images_" + appWidgetId); // Clean up image path
        }
        editor.apply();
        widgetPrefsEditor.apply();
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Use the ServiceHelper to start the theme checker service
        ServiceHelper.startServiceIfNotStarted(context, AppLauncherWidgetProviderResp.class, ThemeCheckerService.class);
        // Each widget is rebuilt using its current options bundle.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
}
