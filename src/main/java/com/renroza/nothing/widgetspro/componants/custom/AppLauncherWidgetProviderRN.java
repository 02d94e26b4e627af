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
import com.renroza.nothing.widgetspro.activities.WidgetCustomAppConfigActivityRN;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

public class AppLauncherWidgetProviderRN extends AppWidgetProvider {

    /**
     * Crops to a circle: the opaque disc is drawn first, then SRC_IN keeps bitmap pixels only
     * where the disc has alpha. Swapping the two draws would show the full square.
     */
    public static Bitmap makeCircular(Bitmap bitmap) {
        // A non-square input is cut to its top-left square. Callers here always pass an already
        // square bitmap.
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
     * Renders a tinted drawable at size dp. Small sizes are drawn on a canvas of at least 128 px
     * and then scaled down, so vector edges stay smooth.
     */
    public static Bitmap renderDrawableIcon(Context context, int resourceId, float size) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int requestedSizePx = Math.round(size * metrics.density);
        // Example: 40 dp at density 2.0 gives 80 px. The drawable is drawn at 128 px, then scaled
        // down to 80.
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
            // Any failure while reading the color falls back to plain white at night and black by
            // day, so the icon is still drawn.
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

        // The oversized canvas is recycled only after the scaled copy exists. When no scaling is
        // needed, the original bitmap is returned as is.
        if (canvasSizePx != requestedSizePx) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, requestedSizePx, requestedSizePx, true);
            bitmap.recycle();
            return scaled;
        }
        return bitmap;
    }

    /**
     * Draws the text centred in a square bitmap, with the glyph height at 80% of the side.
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
        // Text bounds are measured from the baseline, so exactCenterY is negative. Subtracting it
        // moves the baseline down until the glyph's visual centre sits at the bitmap's centre.
        float yPos = (requestedSizePx / 2f) - bounds.exactCenterY();
        canvas.drawText(emoji, xPos, yPos, paint);

        return bitmap;
    }

    /**
     * Rebuilds the whole RemoteViews for one widget. updateAppWidget replaces the previous views,
     * so every click handler and image must be set again on each call.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("AppLauncherWidgetR", Context.MODE_PRIVATE);
        // Per-widget settings are stored under a prefix plus the widget id. An empty package name
        // means no app has been chosen yet.
        String packageName = PrefsHelper.getStringForId("appwidgetR_app_", appWidgetId, prefs, "");
        String iconName = PrefsHelper.getStringForId("appwidgetR_icon_", appWidgetId, prefs, "\uD83D\uDE00");
        String iconType = PrefsHelper.getStringForId("appwidgetR_type_", appWidgetId, prefs, "emoji");
        int customBackgroundColor = prefs.getInt("appwidgetR_background_" + appWidgetId, 0);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isEnabledProvider = sharedPreferences.getBoolean("AppLauncherWidgetProviderRN", false);

        RemoteViews views;

        // When this provider is not enabled, the widget shows only a text layout that opens the
        // store page, and returns before any icon work.
        if (!isEnabledProvider) {
            views = new RemoteViews(context.getPackageName(), R.layout.text_widget);
            String PlayStore = "market://details?id=";
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setDetailsUri(context, new StringBuilder(PlayStore), playStoreIntent);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            // Request code 0 is shared by all widgets. This is acceptable because every widget
            // gets the same store intent.
            PendingIntent playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, flags);
            views.setOnClickPendingIntent(R.id.widget_text, playStorePendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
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
            int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

            // Calculate base size
            int baseSize;
            // Example: minWidth 180 and minHeight 100, which is below 145, give baseSize min(180,
            // 200) = 180. The background becomes 180 dp and the inner image 108 dp.
            if (minHeight < thresholdHeight) {
                // Use minWidth with a cap
                baseSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                // For larger widgets, use the smaller of width/height
                baseSize = Math.min(minWidth, minHeight);
            }

            // Set both outer and inner image sizes
            int outerSize = baseSize;


            float innerSize = baseSize * 0.6f; // 60% of outer size


            views.setViewLayoutHeight(R.id.imagebackground, outerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.imagebackground, outerSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.userImage, innerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.userImage, innerSize, TypedValue.COMPLEX_UNIT_DIP);

            // The bitmap size is computed separately with fixed limits of 120 and 200 and a 72
            // default. Example: 180 x 100 gives 180, times 0.7 is 126 dp. The result is never
            // below 48 dp.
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
            Log.d("AppLauncherWidgetProviderRN", "Icon Size: " + clampedSize);
            largestSize = clampedSize;
        }
        // Every failure path ends in the default emoji, so the image view is never left without a
        // bitmap after an error.
        try {
            if ("emoji".equals(iconType)) {
                Bitmap emojiBitmap = renderEmojiIcon(context, iconName, largestSize);
                if (emojiBitmap != null) {
                    views.setImageViewBitmap(R.id.userImage, emojiBitmap);
                }
            } else if ("custom".equals(iconType)) {
                // getIdentifier returns 0 for an unknown name, and then the image is left as set
                // by the layout.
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
                Log.d("AppLauncherWidgetProviderRN", "Retrieved image path for widget ID " + appWidgetId + ": " + imagePath);
                Log.d("AppLauncherWidgetProviderRN", "Photo icon type detected. Image path: " + imagePath);
                if (imagePath != null) {
                    Bitmap photoBitmap = BitmapFactory.decodeFile(imagePath);
                    if (photoBitmap != null) {
                        // The photo is squashed to a square of the icon size before cropping, so
                        // makeCircular receives a square input.
                        int requestedSizePx = Math.round(largestSize * context.getResources().getDisplayMetrics().density);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(photoBitmap, requestedSizePx, requestedSizePx, true);
                        Bitmap circularBitmap = makeCircular(scaledBitmap);
                        views.setImageViewBitmap(R.id.userImage, circularBitmap);
                        // The source bitmaps are recycled only after the circular copy has been
                        // made from them.
                        photoBitmap.recycle();
                        scaledBitmap.recycle();
                        Log.d("AppLauncherWidgetProviderRN", "Circular photo set successfully for widget ID: " + appWidgetId);
                    } else {
                        Log.e("AppLauncherWidgetProviderRN", "Failed to decode photo bitmap from path: " + imagePath);
                        Bitmap defaultIcon = renderEmojiIcon(context, "\uD83D\uDE00", largestSize);
                        if (defaultIcon != null) {
                            views.setImageViewBitmap(R.id.userImage, defaultIcon);
                        }
                    }
                } else {
                    Log.e("AppLauncherWidgetProviderRN", "Image path is null for widget ID: " + appWidgetId);
                    Bitmap defaultIcon = renderEmojiIcon(context, "\uD83D\uDE00", largestSize);
                    if (defaultIcon != null) {
                        views.setImageViewBitmap(R.id.userImage, defaultIcon);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AppLauncherWidgetProviderRN", "Error setting icon for widget ID: " + appWidgetId, e);
            Bitmap defaultIcon = renderEmojiIcon(context, "\uD83D\uDE00", largestSize);
            if (defaultIcon != null) {
                views.setImageViewBitmap(R.id.userImage, defaultIcon);
            }
        }

        // Set up click intent
        Intent launchIntent = null;
        // getLaunchIntentForPackage can return null, for example when the app was uninstalled. In
        // that case no click handler is set.
        if (!packageName.isEmpty()) {
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        } else {
            // No app chosen yet: open the config activity
            launchIntent = WidgetIntents.intentWithExtra(context, WidgetCustomAppConfigActivityRN.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        }

        if (launchIntent != null) {
            // Using the widget id as the request code keeps each widget's PendingIntent separate.
            // Otherwise FLAG_UPDATE_CURRENT would overwrite another widget's intent.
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
        // Resizing recomputes the sizes from the new options bundle.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("AppLauncherWidgetR", Context.MODE_PRIVATE);
        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        SharedPreferences.Editor widgetPrefsEditor = widgetPrefs.edit();
        // All per-widget keys are removed from both preference files, so a reused widget id starts
        // from the defaults.
        for (int appWidgetId : appWidgetIds) {
            editor.remove("appwidgetR_app_" + appWidgetId);
            editor.remove("appwidgetR_icon_" + appWidgetId);
            editor.remove("appwidgetR_type_" + appWidgetId);
            editor.remove("appwidgetR_background_" + appWidgetId); // Remove custom background color
            widgetPrefsEditor.remove("images_" + appWidgetId); // Clean up image path
        }
        editor.apply();
        widgetPrefsEditor.apply();
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Use the ServiceHelper to start the theme checker service
        ServiceHelper.startServiceIfNotStarted(context, AppLauncherWidgetProviderRN.class, ThemeCheckerService.class);
        // Each widget is rebuilt with its current options, so sizing matches its present
        // dimensions.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
}
