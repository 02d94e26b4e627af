package com.renroza.nothing.widgetspro.componants.digital_clock;

import app.clockwidget.WidgetUpdateReceiver;

import helpers.PrefsHelper;

import intents.WidgetIntents;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.PhotoActivityNameClock;
import com.renroza.nothing.widgetspro.helper.CircularProgressCreator;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Widget combining a clock face, a per-widget photo, a battery ring, the battery percentage with a
 * status word, and the date.
 */
public class HybridClockMulti extends AppWidgetProvider {
    private static final String TAG = "HybridClockMulti";
    /**
     * Target bounds for photo downsampling. Decoding stops halving once the next halving would
     * drop below these.
     */
    private static final float MAX_WIDTH = 300f;
    private static final float MAX_HEIGHT = 300f;
    /**
     * Corner radius in bitmap pixels, not dp, so the visible rounding varies with the photo's
     * decoded resolution.
     */
    private static final int CIRCLE_RADIUS = 30;
    /**
     * Shared static receiver for battery changes. It is registered in onUpdate and cleared only in
     * onDisabled.
     */
    public static WidgetUpdateReceiver batteryReceiver;

    /**
     * Rebuilds one instance: layout choice, photo tap target, battery level and charging icon,
     * rounded photo, then size-dependent bitmaps when options are present.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isActivated = prefs.getBoolean(TAG, false);
        final int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        final int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        String batteryPercent;
        // The photo path is stored per widget id, and null means no photo chosen. In that case the
        // layout keeps its default image.
        String imagePathPD = PrefsHelper.getIndexedString("imagePD_", appWidgetId, context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE), null);

        RemoteViews views;
        if (!isActivated) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_error_message);

            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            playStoreIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.readMore, playStorePendingIntent);
        } else {
            // Chek Material You
            boolean materialYouEnabled = prefs.getBoolean("material_you", false);
            if (materialYouEnabled) {
                views = new RemoteViews(context.getPackageName(), R.layout.appwidget_hybrid_clock_multi_material);
                ClockIntentHelper.setupClockIntent(context, views, R.id.clockFace);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.appwidget_hybrid_clock_multi);
                ClockIntentHelper.setupClockIntent(context, views, R.id.clockFace);

            }
        }
        // Using appWidgetId as the request code gives each instance its own PendingIntent, so the
        // extra is not overwritten across widgets.
        Intent appActivityIntent = WidgetIntents.intentWithIntExtra(context, PhotoActivityNameClock.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent appPendingIntent = PendingIntent.getActivity(context, appWidgetId, appActivityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.photoWidget, appPendingIntent);
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Stays 0 if neither source yields a value, which then reads as "Charging Needed".
        int batLevel = 0;
        if (bm != null) {
            // Battery percentage from BatteryManager
            batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            // Fallback in case BatteryManager is not available
            Intent intent = WidgetIntents.getStickyIntent(Intent.ACTION_BATTERY_CHANGED, context, null);
            if (intent != null) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (level >= 0 && scale > 0) {
                    // This scales to a percentage: level 45 at scale 50 gives 90.
                    batLevel = (int) ((level * 100.0f) / scale);
                }
            }
        }

        // The bands are inclusive at their upper bound: 20 is "Charging Needed", 21 to 40 "Low
        // Battery", and 81 or more "Fully Charged".
        if (batLevel <= 20) {
            batteryPercent = "Charging Needed";
        } else if (batLevel <= 40) {
            batteryPercent = "Low Battery";
        } else if (batLevel <= 60) {
            batteryPercent = "Battery Stable";
        } else if (batLevel <= 80) {
            batteryPercent = "Standard Level";
        } else {
            batteryPercent = "Fully Charged";
        }

        // Battery Status Functionality
        String percent = String.valueOf(batLevel);
        Intent batteryStatus = WidgetIntents.getStickyIntent(Intent.ACTION_BATTERY_CHANGED, context, null);
        // EXTRA_PLUGGED is 0 when on battery. A missing extra gives -1, which also counts as
        // charging here.
        boolean isCharging = batteryStatus != null && batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) != 0;

        if (isCharging) {
            // Show charging icon when charging
            views.setImageViewResource(R.id.batterIcon, R.drawable.charging_battery);
        } else {
            views.setImageViewResource(R.id.batterIcon, R.drawable.baseline_battery_unknown_24);
        }

        // The pointer colour follows both the Material You preference and the current night mode,
        // giving four resource combinations.
        int nightModeFlags = context.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        int increasedcolor;
        if (prefs.getBoolean("material_you", false)) {
            if (nightModeFlags == android.content.res.Configuration.UI_MODE_NIGHT_YES) {
                increasedcolor = context.getColor(R.color.hybrid_pointer_dark_material);
            } else {
                increasedcolor = context.getColor(R.color.hybrid_pointer_light_material);
            }
        } else {
            if (nightModeFlags == android.content.res.Configuration.UI_MODE_NIGHT_YES) {
                increasedcolor = context.getColor(R.color.hybrid_pointer_dark);
            } else {
                increasedcolor = context.getColor(R.color.hybrid_pointer_light);
            }
        }


        if (imagePathPD != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so a large photo is never fully decoded
            // just to measure it.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePathPD, options);

            int photoWidth = options.outWidth;
            int photoHeight = options.outHeight;

            // Calculate inSampleSize
            int inSampleSize = 1;

            // Example: a 1600x1200 photo gives halves of 800 and 600. The sample size grows 1→2
            // (400, 300 both ≥300) →4 (200 fails), so it stops at 2 and decodes 800x600. The loop
            // needs both sides to stay large, so the smaller side bounds the reduction.
            if (photoHeight > MAX_HEIGHT || photoWidth > MAX_WIDTH) {
                final int halfHeight = photoHeight / 2;
                final int halfWidth = photoWidth / 2;


                while ((halfHeight / inSampleSize) >= MAX_HEIGHT
                        && (halfWidth / inSampleSize) >= MAX_WIDTH) {
                    inSampleSize *= 2;
                }
            }

            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            // This returns null if the file is missing or unreadable, in which case the layout
            // keeps its default image.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePathPD, options);

            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                Bitmap squareBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(squareBitmap);
                Paint paint = WidgetIntents.createPaint(true, true, true);
                RectF rectF = new RectF(0, 0, width, height);
                // The rounded rect is drawn first as the mask. SRC_IN then keeps only the photo pixels
                // that fall inside it.
                canvas.drawRoundRect(rectF, CIRCLE_RADIUS, CIRCLE_RADIUS, paint);

                // Set up to draw the bitmap within the rounded rect
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, 0, 0, paint);

                views.setImageViewBitmap(R.id.photoWidget, squareBitmap);
            }
        }
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Same sizing rule as the other clocks: short widgets use the width capped by the
            // preference, otherwise the smaller side.
            float size = (minHeight < widgetMinHeightThreshold) ? Math.min(minWidth, widgetMaxWidthForScaling) : Math.min(minWidth, minHeight);


            // Math.max(1, …) keeps pixel sizes positive for tiny widgets. At size 200 the ring is
            // 68 and the pointer 67.
            int ss = Math.max(1, (int) (size * 0.1197f));
            int small_text_size = Math.max(1, (int) (size * 0.1796f));
            int batterySize = Math.max(1, (int) (size * 0.34f));
            int pointerSize = Math.max(1, (int) (size * 0.338f));

            // Without a floor, this can be 0 for very small sizes.
            int pointerMargin = (int) (size * 0.338f);
            int matrialYouBackgroundSize = Math.max(1, (int) (size * 0.16f));
            int phoneSize = Math.max(1, (int) (size * 0.1377f));
            int BatteryIndicatorSize = Math.max(1, (int) (size * 0.1018f));

            int Blurslizesize = Math.max(1, (int) (size * 0.238f));
            int a = Math.max(1, (int) (size * 0.01f));
            int b = Math.max(1, (int) (size * 0.01f));

            String day = WidgetUtils.formatNow(new SimpleDateFormat("dd", Locale.getDefault()));
            String date = WidgetUtils.formatNow(new SimpleDateFormat("EEE", Locale.getDefault()));

            float textSizeDate = size * 0.08f;
            // The percent text is sized from matrialYouBackgroundSize (0.16 of size), not from the
            // date text size.
            Bitmap batteryPercentBitmap = TextBitmapCreator.createTextBitmap(context, percent + "%", matrialYouBackgroundSize, 4, 3, false);
            Bitmap statusBitmap = TextBitmapCreator.createTextBitmap(context, batteryPercent.toUpperCase(), textSizeDate, 1, 2, false);


            Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, day, textSizeDate, 23, 0, false);
            Bitmap weekdayBitmap = TextBitmapCreator.createTextBitmap(context, date, textSizeDate, 23, 0, false);


            views.setImageViewBitmap(R.id.batteryPercent, batteryPercentBitmap);
            views.setImageViewBitmap(R.id.status, statusBitmap);

            // setting size to  pointer
            views.setViewLayoutHeight(R.id.pointer, pointerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.pointer, pointerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.pointer, RemoteViews.MARGIN_TOP, pointerMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.pointer, RemoteViews.MARGIN_START, pointerMargin, TypedValue.COMPLEX_UNIT_DIP);

            // Set the size of the battery icon dynamically
            float batteryIconWidth = size * 0.375f;
            views.setViewLayoutWidth(R.id.batterIcon, batteryIconWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.batterIcon, batteryIconWidth, TypedValue.COMPLEX_UNIT_DIP);

            // The background is one unit larger than the ring, and the ring bitmap is drawn at
            // batterySize - 1. Together these keep it inset by about 2 on each side.
            views.setViewLayoutHeight(R.id.materialYouBackground, batterySize + 1, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.materialYouBackground, batterySize + 1, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.materialYouBackground, RemoteViews.MARGIN_TOP, pointerMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.materialYouBackground, RemoteViews.MARGIN_START, pointerMargin, TypedValue.COMPLEX_UNIT_DIP);


            views.setViewLayoutHeight(R.id.clockFace, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.clockFace, size, TypedValue.COMPLEX_UNIT_DIP);

            float photoFrameSize = size * 0.337f;
            views.setViewLayoutHeight(R.id.photoContainer, photoFrameSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photoContainer, photoFrameSize, TypedValue.COMPLEX_UNIT_DIP);
            float photoFrameMargin = size * 0.165f;
            views.setViewLayoutMargin(R.id.photoContainer, RemoteViews.MARGIN_TOP, photoFrameMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.photoContainer, RemoteViews.MARGIN_START, photoFrameMargin, TypedValue.COMPLEX_UNIT_DIP);

            float contentMargin = size * 0.0718f;
            views.setViewLayoutMargin(R.id.contentLayout, RemoteViews.MARGIN_START, contentMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.contentLayout, RemoteViews.MARGIN_END, contentMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.contentLayout, RemoteViews.MARGIN_BOTTOM, contentMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.contentLayout, RemoteViews.MARGIN_TOP, contentMargin, TypedValue.COMPLEX_UNIT_DIP);

            // setting size and position of the photo
            views.setViewLayoutHeight(R.id.photoWidget, photoFrameSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photoWidget, photoFrameSize, TypedValue.COMPLEX_UNIT_DIP);
            float photoMargin = size * 0.09f;
            views.setViewLayoutMargin(R.id.photoWidget, RemoteViews.MARGIN_END, photoMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.photoWidget, RemoteViews.MARGIN_TOP, photoMargin, TypedValue.COMPLEX_UNIT_DIP);


            // settign Size to text on boxes
            views.setViewLayoutMargin(R.id.batteryBox, RemoteViews.MARGIN_END, textSizeDate, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.statusBox, RemoteViews.MARGIN_END, textSizeDate, TypedValue.COMPLEX_UNIT_DIP);
            // Chck battery status as Secondary Pointer
            views.setImageViewBitmap(R.id.pointer, CircularProgressCreator.getSolidCircularProgressBitmap(context, batLevel, batterySize - 1, increasedcolor));
            views.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_TOP, size * 0.27f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, size * 0.43f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_END, size * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_END, size * 0.25f, TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.date, dayBitmap);
            views.setImageViewBitmap(R.id.day, weekdayBitmap);

            Log.d("AA RAHI SIZE", String.valueOf(batterySize));
        }
        // The click intent set on the next line is applied after this push, so it does not take
        // effect until a later update sends views again.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        views.setOnClickPendingIntent(R.id.clockFace, appPendingIntent);

    }

    /**
     * A resize recomputes every size-derived bitmap and margin for this instance.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // A failed unregister leaves batteryReceiver non-null, and the failure is only logged.
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("HybridClockMultiTAG", "Battery receiver was not registered");
            }
        }
    }

    /**
     * Redraws all instances on battery broadcasts received by the provider itself.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Refresh all instances on battery changes
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, HybridClockMulti.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }

    /**
     * Fetches each instance's current options so that sizing is applied on every refresh.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    /**
     * Marks activation once, starting the theme-check service, then registers the battery receiver
     * on the application context if none exists, and redraws.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences apConPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean isActivated = apConPrefs.getBoolean(TAG, false);
        if (!isActivated) {
            Intent checkIntent = WidgetUtils.serviceIntentWithExtra(context, ThemeCheckerService.class, "class_to", TAG);
            WidgetUtils.putClassAndStartService(HybridClockMulti.class, checkIntent, "class_toup", context, checkIntent);
            PrefsHelper.putBoolean(apConPrefs, TAG, true);
        }

        if (batteryReceiver == null) {
            if (batteryReceiver == null) {
                batteryReceiver = new WidgetUpdateReceiver(5);
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // From API 33 the export flag is required. The sticky battery broadcast is
                // system-sent, so the receiver is not exported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(batteryReceiver, filter);
                }
            }
        }
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
