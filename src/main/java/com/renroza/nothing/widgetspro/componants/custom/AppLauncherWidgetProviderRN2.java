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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import com.renroza.nothing.widgetspro.activities.WidgetCustomAppConfigActivityRN;
import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import graphics.PaintFactory;

import androidx.core.content.ContextCompat;

import widgetids.WidgetUtils;

/**
 * Variant of the app launcher widget that stores its settings in "AppLauncherWidgetR" under
 * "appwidgetR_" keys. It also resizes the outer layout to match the widget.
 */
public class AppLauncherWidgetProviderRN2 extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, AppLauncherWidgetProviderRN2.class, ThemeCheckerService.class);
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
     * Rebuilds and pushes the RemoteViews for one widget. The background colour is read but not
     * applied in this method.
     */
    public static void updateWidgetIcon(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = context.getSharedPreferences("AppLauncherWidgetR", Context.MODE_PRIVATE);
        String appPackage = prefs.getString("appwidgetR_app_" + appWidgetId, "");
        String iconEmoji = prefs.getString("appwidgetR_icon_" + appWidgetId, "\ud83d\ude00");
        String iconType = prefs.getString("appwidgetR_type_" + appWidgetId, "emoji");
        int backgroundColor = prefs.getInt("appwidgetR_background_" + appWidgetId, 0);

        SharedPreferences prefsdef = PreferenceManager.getDefaultSharedPreferences(context);
        // When the widget is locked, this method pushes only the store prompt and returns early.
        // No icon or launch handling is applied in that case.
        if (!prefsdef.getBoolean("AppLauncherWidgetProviderRN2", false)) {
            // Not unlocked: show the prompt layout that opens the store page
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.applyMarketUri(context, new StringBuilder("market://details?id="), marketIntent);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }

        RemoteViews views = prefsdef.getBoolean("material_you", false) ?
                new RemoteViews(context.getPackageName(), R.layout.app_launcher_widget_provider_you) :
                new RemoteViews(context.getPackageName(), R.layout.app_launcher_widget_provider);

        float iconSizeDp;
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int minHeightThreshold = prefsdef.getInt("widget_min_height_threshold", 145);
            // The width cap defaults to 200 here. For example, a 250x100 widget gives a layout of
            // min(250, 200) = 200dp and an icon view of 120dp.
            int maxWidthForScaling = prefsdef.getInt("widget_max_width_for_scaling", 200);
            float widgetSizeDp = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            // The layout is forced square, to the same size that drives the icon view.
            views.setViewLayoutHeight(R.id.widget_layout, widgetSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_layout, widgetSizeDp, TypedValue.COMPLEX_UNIT_DIP);

            float iconSpecificSizeDp = widgetSizeDp * 0.6f;
            views.setViewLayoutHeight(R.id.widget_icon, iconSpecificSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_icon, iconSpecificSizeDp, TypedValue.COMPLEX_UNIT_DIP);

            int widgetWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 72);
            int widgetHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 72);
            // The bitmap size uses fixed limits, independent of the stored thresholds. For
            // example, a 250x100 widget gives min(250, 200) * 0.7 = 140dp, with a floor of 48dp.
            int safeIconLimit = widgetHeight < 120 ? Math.min(widgetWidth, 200) : Math.min(widgetWidth, widgetHeight);
            iconSizeDp = Math.max(safeIconLimit * 0.7f, 48f);
            Log.d("AppLauncherWidgetProviderRN2", "Icon Size: " + iconSizeDp);
        } else {
            iconSizeDp = 128f;
        }

        try {
            // An unrecognised type leaves the layout's default icon.
            switch (iconType) {
                case "emoji":
                    Bitmap emojiBitmap = createEmojiBitmap(context, iconEmoji, iconSizeDp);
                    if (emojiBitmap != null) {
                        views.setImageViewBitmap(R.id.widget_icon, emojiBitmap);
                    }
                    break;
                case "custom":
                    // The "custom" icon key is a drawable resource name. An id of 0 means it is
                    // not found, and the icon is left unchanged.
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

                    PathHelper.logPath("Retrieved image path for widget ID ", appWidgetId, ": ", imagePath, "AppLauncherWidgetProviderRN2");
                    Log.d("AppLauncherWidgetProviderRN2", "Photo icon type detected. Image path: " + imagePath);

                    if (imagePath != null) {
                        Bitmap photoBitmap = BitmapFactory.decodeFile(imagePath);
                        if (photoBitmap != null) {
                            int pixelSize = Math.round(iconSizeDp * context.getResources().getDisplayMetrics().density);
                            // Non-square photos are stretched to a square, not centre-cropped.
                            Bitmap scaledPhotoBitmap = Bitmap.createScaledBitmap(photoBitmap, pixelSize, pixelSize, true);
                            Bitmap circularBitmap = makeCircular(scaledPhotoBitmap);
                            views.setImageViewBitmap(R.id.widget_icon, circularBitmap);

                            // The sources are freed only after makeCircular has drawn them into
                            // its own output.
                            photoBitmap.recycle();
                            scaledPhotoBitmap.recycle();

                            Log.d("AppLauncherWidgetProviderRN2", "Circular photo set successfully for widget ID: " + appWidgetId);
                        } else {
                            Log.e("AppLauncherWidgetProviderRN2", "Failed to decode photo bitmap from path: " + imagePath);
                            Bitmap emojiFallbackBitmap = createEmojiBitmap(context, "\ud83d\ude00", iconSizeDp);
                            if (emojiFallbackBitmap != null) {
                                views.setImageViewBitmap(R.id.widget_icon, emojiFallbackBitmap);
                            }
                        }
                    } else {
                        Log.e("AppLauncherWidgetProviderRN2", "Image path is null for widget ID: " + appWidgetId);
                        Bitmap emojiFallbackBitmap = createEmojiBitmap(context, "\ud83d\ude00", iconSizeDp);
                        if (emojiFallbackBitmap != null) {
                            views.setImageViewBitmap(R.id.widget_icon, emojiFallbackBitmap);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e("AppLauncherWidgetProviderRN2", "Error setting icon for widget ID: " + appWidgetId, e);
            Bitmap emojiFallbackBitmap = createEmojiBitmap(context, "\ud83d\ude00", iconSizeDp);
            if (emojiFallbackBitmap != null) {
                views.setImageViewBitmap(R.id.widget_icon, emojiFallbackBitmap);
            }
        }

        // An empty package opens this widget's config screen. A null launch intent, for example
        // when the app is uninstalled, leaves the tap unbound.
        Intent intent = !appPackage.isEmpty() ?
                context.getPackageManager().getLaunchIntentForPackage(appPackage) :
                PrefsAccess.intentWithExtra(context, WidgetCustomAppConfigActivityRN.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        if (intent != null) {
            // The per-widget request code keeps PendingIntents separate under FLAG_UPDATE_CURRENT.
            views.setOnClickPendingIntent(R.id.widget_layout, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Circle crop on the input's shorter side. The opaque circle is drawn first, so SRC_IN keeps
     * only the bitmap pixels inside it.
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
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    public static Bitmap drawableToBitmap(Context context, int drawableId, float sizeInDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int pixelSize = Math.round(sizeInDp * displayMetrics.density);

        // The drawable is rasterised at a minimum of 128px and then downscaled, to keep small
        // icons smooth.
        int minBitmapSize = 128;
        int bitmapSize = Math.max(pixelSize, minBitmapSize);

        Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(displayMetrics.densityDpi);

        Canvas canvas = new Canvas(bitmap);
        canvas.setDensity(displayMetrics.densityDpi);

        Drawable drawable = context.getResources().getDrawable(drawableId, context.getTheme());
        if (drawable != null) {
            int nightModeFlags = context.getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK;
            boolean systemInDarkMode = (nightModeFlags == Configuration.UI_MODE_NIGHT_YES);

            int color;

            try{
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean isMaterialYouEnabled = sharedPreferences.getBoolean("material_you", false);

                if (isMaterialYouEnabled) {
                    int colorResId = systemInDarkMode ?
                            R.color.bg_color_inverse_light_you : R.color.bg_color_inverse_dark_you;
                    color = ContextCompat.getColor(context, colorResId);
                } else {
                    int colorResId = systemInDarkMode ?
                            R.color.bg_color_inverse_light : R.color.bg_color_inverse_dark;
                    color = ContextCompat.getColor(context, colorResId);
                }
            } catch (Exception e) {
                // If colour resolution fails, the code falls back to white in dark mode and black
                // in light mode.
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
     * The emoji is centred in a square bitmap, at a text size of 80% of the side. The bounds'
     * centre offset centres the glyph rather than the baseline.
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
     * Removes all of this widget's keys, including the background and the shared photo path, so a
     * recycled id gets defaults.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences.Editor editor = context.getSharedPreferences("AppLauncherWidgetR", Context.MODE_PRIVATE).edit();

        SharedPreferences.Editor imagePrefsEditor = context.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE).edit();

        for (int appWidgetId : appWidgetIds) {
            editor.remove("appwidgetR_app_" + appWidgetId);
            editor.remove("appwidgetR_icon_" + appWidgetId);
            editor.remove("appwidgetR_type_" + appWidgetId);
            editor.remove("appwidgetR_background_" + appWidgetId);
            imagePrefsEditor.remove("images_" + appWidgetId);
        }
        editor.apply();
        imagePrefsEditor.apply();
    }
}
