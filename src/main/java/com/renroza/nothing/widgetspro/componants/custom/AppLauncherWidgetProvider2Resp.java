package com.renroza.nothing.widgetspro.componants.custom;

import prefs.PrefsAccess;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetCustomAppConfigActivityResp;
import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import graphics.PaintFactory;

import androidx.core.content.ContextCompat;

import widgetids.WidgetUtils;

/**
 * Home-screen widget that shows an emoji, a tinted drawable or a circular photo, and launches a
 * chosen app when tapped. Per-widget settings live in the "AppLauncherWidget" preferences under
 * keys suffixed with the widget id.
 */
public class AppLauncherWidgetProvider2Resp extends AppWidgetProvider {

    
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, AppLauncherWidgetProvider2Resp.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetIcon(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetIcon(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Rebuilds and pushes the whole RemoteViews for one widget. newOptions may be null, in which
     * case the icon is drawn at a fixed 128dp.
     */
    public static void updateWidgetIcon(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = context.getSharedPreferences("AppLauncherWidget", Context.MODE_PRIVATE);
        String appPackage = prefs.getString("appwidget_app_" + appWidgetId, "");
        String iconEmoji = prefs.getString("appwidget_icon_" + appWidgetId, "\ud83d\ude00");
        String iconType = prefs.getString("appwidget_type_" + appWidgetId, "emoji");

        RemoteViews views;
        SharedPreferences prefsdef = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = prefsdef.getBoolean("AppLauncherWidgetProvider2Resp", false);
        // The unlock flag is read from default preferences under this class's simple name. When it
        // is false, the prompt layout is used, but the icon and click steps below still run
        // against it.
        if (!isLicensed) {
            // Not unlocked: show the prompt layout that opens the store page
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.applyMarketUri(context, new StringBuilder("market://details?id="), marketIntent);
            // Request code 0 is shared by every locked widget, so with FLAG_UPDATE_CURRENT they
            // all resolve to one PendingIntent.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            views = prefsdef.getBoolean("material_you", false) ?
                    new RemoteViews(context.getPackageName(), R.layout.app_launcher_widget_provider_you) :
                    new RemoteViews(context.getPackageName(), R.layout.app_launcher_widget_provider);
        }

        float iconSizeDp;
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int minHeightThreshold = prefsdef.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 80);
            // Short widgets size the icon view by width, capped at the stored limit (80 by
            // default). Taller ones use the smaller side. For example, a 110x100 widget gives
            // min(110, 80) = 80, then *0.6 = 48dp.
            float iconSpecificSizeDp = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);
            iconSpecificSizeDp *= 0.6f;

            views.setViewLayoutHeight(R.id.widget_icon, iconSpecificSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_icon, iconSpecificSizeDp, TypedValue.COMPLEX_UNIT_DIP);

            // The bitmap size is computed separately from the view size, with fixed limits. For
            // example, a 110x100 widget gives min(110, 200) = 110, then *0.7 = 77dp. It never goes
            // below 48dp, so a tiny widget still gets a readable bitmap.
            int widgetWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 72);
            int widgetHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 72);
            int safeIconLimit = widgetHeight < 120 ? Math.min(widgetWidth, 200) : Math.min(widgetWidth, widgetHeight);
            iconSizeDp = Math.max(safeIconLimit * 0.7f, 48f);
        } else {
            iconSizeDp = 128f;
        }

        try {
            // An unknown iconType matches no case and leaves the layout's default icon.
            switch (iconType) {
                case "emoji":
                    Bitmap emojiBitmap = createEmojiBitmap(context, iconEmoji, iconSizeDp);
                    if (emojiBitmap != null) {
                        views.setImageViewBitmap(R.id.widget_icon, emojiBitmap);
                    }
                    break;
                case "custom":
                    // For "custom", the icon key holds a drawable resource name rather than an
                    // emoji. An id of 0 means no such resource exists, and the icon is left
                    // unchanged.
                    int drawableId = context.getResources().getIdentifier(iconEmoji, "drawable", context.getPackageName());
                    if (drawableId != 0) {
                        Bitmap bitmap = drawableToBitmap(context, drawableId, iconSizeDp);
                        if (bitmap != null) {
                            views.setImageViewBitmap(R.id.widget_icon, bitmap);
                        }
                    }
                    break;
                case "photo":
                    SharedPreferences imagePrefs = context.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE);
                    String imagePath = imagePrefs.getString("images_" + appWidgetId, null);

                    PathHelper.logPath("Retrieved image path for widget ID ", appWidgetId, ": ", imagePath, "AppLauncherWidgetProvider2Resp");
                    Log.d("AppLauncherWidgetProvider2Resp", "Photo icon type detected. Image path: " + imagePath);

                    if (imagePath != null) {
                        Bitmap photoBitmap = BitmapFactory.decodeFile(imagePath);
                        if (photoBitmap != null) {
                            // The photo is stretched to a square before cropping, so non-square
                            // photos are distorted rather than centre-cropped.
                            int pixelSize = Math.round(iconSizeDp * context.getResources().getDisplayMetrics().density);
                            Bitmap scaledPhotoBitmap = Bitmap.createScaledBitmap(photoBitmap, pixelSize, pixelSize, true);
                            Bitmap circularBitmap = makeCircular(scaledPhotoBitmap);
                            views.setImageViewBitmap(R.id.widget_icon, circularBitmap);

                            // The source bitmaps are recycled only after makeCircular has copied
                            // them into a new bitmap.
                            photoBitmap.recycle();
                            scaledPhotoBitmap.recycle();

                            Log.d("AppLauncherWidgetProvider2Resp", "Circular photo set successfully for widget ID: " + appWidgetId);
                        } else {
                            Log.e("AppLauncherWidgetProvider2Resp", "Failed to decode photo bitmap from path: " + imagePath);
                            Bitmap emojiFallbackBitmap = createEmojiBitmap(context, "\ud83d\ude00", iconSizeDp);
                            if (emojiFallbackBitmap != null) {
                                views.setImageViewBitmap(R.id.widget_icon, emojiFallbackBitmap);
                            }
                        }
                    } else {
                        Log.e("AppLauncherWidgetProvider2Resp", "Image path is null for widget ID: " + appWidgetId);
                        Bitmap emojiFallbackBitmap = createEmojiBitmap(context, "\ud83d\ude00", iconSizeDp);
                        if (emojiFallbackBitmap != null) {
                            views.setImageViewBitmap(R.id.widget_icon, emojiFallbackBitmap);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e("AppLauncherWidgetProvider2Resp", "Error setting icon for widget ID: " + appWidgetId, e);
            Bitmap emojiFallbackBitmap = createEmojiBitmap(context, "\ud83d\ude00", iconSizeDp);
            if (emojiFallbackBitmap != null) {
                views.setImageViewBitmap(R.id.widget_icon, emojiFallbackBitmap);
            }
        }

        // With no app chosen, a tap opens the config screen for this widget.
        // getLaunchIntentForPackage returns null for an uninstalled app, which leaves the tap
        // unbound.
        Intent intent = !appPackage.isEmpty() ?
                context.getPackageManager().getLaunchIntentForPackage(appPackage) :
                PrefsAccess.intentWithExtra(context, WidgetCustomAppConfigActivityResp.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        if (intent != null) {
            // Using the widget id as the request code keeps each widget's PendingIntent distinct
            // despite FLAG_UPDATE_CURRENT.
            views.setOnClickPendingIntent(R.id.widget_layout, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Crops to a circle of the input's shorter side. The circle is drawn first, and SRC_IN then
     * keeps bitmap pixels only where the circle is opaque.
     */
    public static Bitmap makeCircular(Bitmap bitmap) {
        int dimension = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        
        Paint paint = PaintFactory.createPaint(true, true, true);
        Rect rect = new Rect(0, 0, dimension, dimension);
        float centerX = dimension / 2f;
        float centerY = dimension / 2f;
        float radius = dimension / 2f;
        
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        
        return output;
    }

    /**
     * Renders a drawable resource tinted to contrast with the current day/night background, at
     * sizeInDp converted to pixels.
     */
    public static Bitmap drawableToBitmap(Context context, int drawableId, float sizeInDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int pixelSize = Math.round(sizeInDp * displayMetrics.density);
        
        // The drawable is rasterised at no less than 128px, then downscaled, so small targets keep
        // smoother edges.
        int minBitmapSize = 128;
        int bitmapSize = Math.max(pixelSize, minBitmapSize);

        Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(displayMetrics.densityDpi);

        Canvas canvas = new Canvas(bitmap);
        canvas.setDensity(displayMetrics.densityDpi);

        Drawable drawable = context.getResources().getDrawable(drawableId, context.getTheme());
        if (drawable != null) {
            int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            boolean systemInDarkMode = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;

            int color;
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean isMaterialYouEnabled = sharedPreferences.getBoolean("material_you", false);
                if (isMaterialYouEnabled) {
                    int colorResId = systemInDarkMode ? R.color.bg_color_inverse_light_you : R.color.bg_color_inverse_dark_you;
                    color = ContextCompat.getColor(context, colorResId);
                } else {
                    int colorResId = systemInDarkMode ? R.color.bg_color_inverse_light : R.color.bg_color_inverse_dark;
                    color = ContextCompat.getColor(context, colorResId);
                }
            } catch (Exception e) {
                // If the colour cannot be resolved, the code uses plain white in dark mode and
                // black otherwise.
                color = systemInDarkMode ? Color.WHITE : Color.BLACK;
            }

            drawable.setTint(color);
            drawable.setBounds(0, 0, bitmapSize, bitmapSize);
            drawable.draw(canvas);
        }

        if (bitmapSize != pixelSize) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, pixelSize, pixelSize, true);
            bitmap.recycle();
            return scaledBitmap;
        }

        return bitmap;
    }

    /**
     * Draws the emoji centred in a square bitmap, with the text size at 80% of the side.
     * Subtracting the glyph bounds' centre from the midpoint centres the glyph vertically rather
     * than centring its baseline.
     */
    public static Bitmap createEmojiBitmap(Context context, String emoji, float sizeInDp) {
        float density = context.getResources().getDisplayMetrics().density;
        int sizeInPixels = Math.round(sizeInDp * density);

        Bitmap bitmap = Bitmap.createBitmap(sizeInPixels, sizeInPixels, Bitmap.Config.ARGB_8888  );
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(sizeInPixels * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setSubpixelText(true);

        Rect bounds = new Rect();
        paint.getTextBounds(emoji, 0, emoji.length(), bounds);

        float centerX = sizeInPixels / 2f;
        float centerY = sizeInPixels / 2f;
        float textOffset = centerY - bounds.exactCenterY();
        canvas.drawText(emoji, centerX, textOffset, paint);

        return bitmap;
    }

    /**
     * Clears every per-widget key, including the photo path kept in the shared "WidgetPrefss"
     * file, so a reused id starts with defaults.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences.Editor editor = context.getSharedPreferences("AppLauncherWidget", Context.MODE_PRIVATE).edit();

        SharedPreferences.Editor imagePrefsEditor = context.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE).edit();

        for (int appWidgetId : appWidgetIds) {
            editor.remove("appwidget_app_" + appWidgetId);
            editor.remove("appwidget_icon_" + appWidgetId);
            editor.remove("appwidget_type_" + appWidgetId);
            imagePrefsEditor.remove("images_" + appWidgetId);
        }
        editor.apply();
        imagePrefsEditor.apply();
    }
}
