package com.renroza.nothing.widgetspro.componants.photos;

import helpers.PrefsHelper;
import intents.WidgetIntents;
import widgetids.WidgetUtils;
import app.widget.receiver.WidgetReceiver;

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
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle;
import com.renroza.nothing.widgetspro.componants.personalization.PhotoShapeRenderer;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PhotoCustom extends AppWidgetProvider {
    /**
     * Fourteen colours stored as ARGB ints. They print as negative numbers because the alpha byte
     * is 0xFF, which sets the int's sign bit.
     */
    public static final int[] colorPalette = new int[]{
        -12417548, -1424587, -13326253, -279547, -6543440, -12627531, -16738680, -11751600,
        -8825528, -43230, -10453621, -14575885, -26624, -1499549
    };

    /**
     * Kept static because the system creates a new provider instance for each broadcast. This
     * field is the only record that the unlock receiver is already registered in this process.
     */
    public static WidgetReceiver unlockReceiver = null;

    /**
     * Refreshes each widget, re-arms its rotation alarm, and registers the unlock receiver when
     * any widget in the batch wants a new image on unlock.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs on every update so the theme service is started again after the process has been
        // killed.
        ServiceHelper.startServiceIfNotStarted(
                context,
                PhotoCustom.class,
                ThemeCheckerService.class
        );

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            // Re-arming here starts a new alarm chain after a reboot or a settings change. Widgets
            // with one image or none get no alarm.
            scheduleImageAlarm(context, appWidgetId);
            if (PrefsHelper.getPrefBoolean("change_on_unlock_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false)) {
                // Registers at most once per process, however many widgets enable the option. It
                // uses the application context so the receiver outlives this short-lived provider
                // instance.
                if (unlockReceiver == null) {
                    unlockReceiver = new WidgetReceiver(25);
                    IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                    context.getApplicationContext().registerReceiver(unlockReceiver, filter);
                }
            }
        }
    }

    /**
     * The superclass call comes first so the standard widget broadcasts still reach onUpdate,
     * onDeleted and the other callbacks before the custom actions are handled.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE".equals(intent.getAction())) {
            // A broadcast without a widget id is ignored instead of touching the preferences under
            // the invalid id.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // The order matters: advance the index, render the new image, then arm the next
                // one-shot alarm. Skipping the last step ends the rotation for this widget.
                advanceImageIndex(context, appWidgetId);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                scheduleImageAlarm(context, appWidgetId);
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom.class);
            for (int appWidgetId : appWidgetIds) {
                if (PrefsHelper.getPrefBoolean("change_on_unlock_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false)) {
                    advanceImageIndex(context, appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                }
            }
        }
    }

    /**
     * Builds the RemoteViews for one widget, sizes the image to the host's reported bounds, picks
     * the current image, and hands all drawing to a background renderer.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Using the widget id as the request code gives each widget its own PendingIntent. With a
        // shared code, FLAG_UPDATE_CURRENT would overwrite the extra, and every widget would open
        // the activity for the last one updated.
        PendingIntent appIntent = PendingIntent.getActivity(
                context,
                appWidgetId,
                WidgetIntents.intentWithExtra(context, configScreen(), AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        RemoteViews remoteViews;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Without the PhotoCustom flag the alternate layout is used, and its proLayout view opens
        // the store listing. The material_you flag only chooses between the two other layouts.
        if (sharedPref.getBoolean("PhotoCustom", false)) {
            if (sharedPref.getBoolean("material_you", false)) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.photo_custom_widget_material);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.photo_custom_widget);
            }
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent buyIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), buyIntent);
            // Request code 0 is shared by every widget. That is fine here because the intent
            // carries no per-widget data.
            PendingIntent buyPendingIntent = PendingIntent.getActivity(context, 0, buyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.proLayout, buyPendingIntent);
        }

        // Tapping the widget opens PhotoActivityCircle for this widget
        remoteViews.setOnClickPendingIntent(R.id.main_circle_layout, appIntent);

        // Both thresholds can be overridden in the default preferences. The defaults are 145 for
        // height and 200 for width.
        int minSizeThreshold = sharedPref.getInt("widget_min_height_threshold", 145);
        int scalingWidth = sharedPref.getInt("widget_max_width_for_scaling", 200);
        // These 150 defaults are used when the host supplies no options bundle.
        int minWidth = 150;
        int minHeight = 150;

        if (options != null) {
            minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
            minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);

            // A short widget, whose height is below the threshold, takes its side from the width
            // capped at scalingWidth. Otherwise the side is the smaller of width and height. With
            // defaults, 250x120 gives min(250, 200) = 200, and 180x300 gives 180.
            float minDimension = (minHeight < minSizeThreshold) ? Math.min(minWidth, scalingWidth) : Math.min(minWidth, minHeight);
            remoteViews.setViewLayoutHeight(R.id.image, minDimension, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.image, minDimension, TypedValue.COMPLEX_UNIT_DIP);

            // Only the two layouts chosen in the PhotoCustom branch get their outer container
            // resized as well. The other layout keeps its own container size.
            if (remoteViews.getLayoutId() == R.layout.photo_custom_widget || remoteViews.getLayoutId() == R.layout.photo_custom_widget_material) {
                remoteViews.setViewLayoutHeight(R.id.main_circle_layout, minDimension, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.main_circle_layout, minDimension, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        // The list is empty when nothing is saved, and the renderer then receives a null path.
        List<String> imagePaths = loadImagePaths(context, appWidgetId);
        String imagePath;
        if (imagePaths.isEmpty()) {
            imagePath = null;
        } else {
            int currentIndex = PrefsHelper.getPrefInt("current_image_index_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0);
            // The saved index can be out of range after the image list shrinks. It is reset to 0
            // and written back, so later advances start from the first image.
            if (currentIndex >= imagePaths.size()) {
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit().putInt("current_image_index_" + appWidgetId, 0).apply();
                currentIndex = 0;
            }
            imagePath = imagePaths.get(currentIndex);
        }

        // The border colour defaults to 12 when nothing is stored.
        int strokeColor = PrefsHelper.getPrefInt("borderc_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 12);
        // This key is built from the class name, so renaming or moving the class silently drops
        // every saved background choice.
        int selectedBackground = context.getSharedPreferences("WidgetBackgroundPrefs" , Context.MODE_PRIVATE).getInt(getClass().getName() + "_background_" + appWidgetId, 1);
        String nameText = PrefsHelper.getPrefString("name_text_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), "");

        // Retrieve name text position with backward compatibility
        float textPositionX;
        // Newer builds store the position as a float offset. Older ones stored an int slot, and
        // reading that slot with getFloat throws ClassCastException, which routes to the mapping
        // below.
        try {
            textPositionX = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).getFloat("name_position_" + appWidgetId, 0.0f);
        } catch (ClassCastException e) {
            int oldIndex = PrefsHelper.getPrefInt("name_position_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0);
            textPositionX = 0.0f;
            // Legacy slot 1 maps to -0.42 and slot 3 maps to 0.42. Any other slot, including 2,
            // maps to the centre at 0.
            switch (oldIndex) {
                case 1:
                    textPositionX = -0.42f;
                    break;
                case 3:
                    textPositionX = 0.42f;
                    break;
            }
        }

        // The text size defaults to 0.25 when not set.
        float textSizeSp = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).getFloat("text_size_" + appWidgetId, 0.25f);

        // This uses the same rule as minDimension above, but it is also evaluated when options is
        // null. In that case both sides are 150, which is at least 145, so renderSize is min(150,
        // 150) = 150.
        int renderSize = (minHeight < minSizeThreshold)
                ? Math.min(minWidth, scalingWidth)
                : Math.min(minWidth, minHeight);

        // Bitmap decoding and shaping are kept off the main thread. The renderer receives
        // remoteViews and appWidgetManager so it can push the finished image itself. Each call
        // starts a new thread.
        new Thread(new PhotoShapeRenderer(
                this,
                context,
                appWidgetId,
                imagePath,
                selectedBackground,
                strokeColor,
                remoteViews,
                nameText,
                renderSize,
                textSizeSp,
                textPositionX,
                appWidgetManager,
                1
        )).start();
    }

    /**
     * A resize re-renders at the new size. The rotation alarm is left as it was.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId,newOptions);
    }

    /**
     * Cancels the rotation alarm of each removed widget.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom.class);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int appWidgetId : appWidgetIds) {
            // The cancel matches only a PendingIntent equal to the scheduled one: the same action,
            // the same component and the widget id as request code.
            Intent intent = new Intent(context, getClass());
            intent.setAction("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    appWidgetId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            alarmManager.cancel(pendingIntent);
        }

        if (remainingIds.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }

    /**
     * A JSON list under imagesc_list_ takes priority over a single path under imagec_. A JSON
     * value that parses to null becomes an empty list. The result is never null.
     */
    public static List<String> loadImagePaths(Context context, int appWidgetId) {
        String savedPathsJson = PrefsHelper.getPrefString("imagesc_list_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), null);
        if (savedPathsJson != null) {
            Gson gson = new Gson();
            Type type = new com.google.gson.reflect.TypeToken<ArrayList<String>>() {}.getType();
            // Malformed JSON makes Gson throw here, and nothing in this method catches it.
            ArrayList<String> paths = gson.fromJson(savedPathsJson, type);
            return paths != null ? paths : new ArrayList<>();
        }

        String singleImagePath = PrefsHelper.getPrefString("imagec_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), null);
        if (singleImagePath != null) {
            List<String> paths = new ArrayList<>();
            paths.add(singleImagePath);
            return paths;
        }

        return new ArrayList<>();
    }

    /**
     * Moves the stored index one step forward and wraps at the end of the list. It does nothing
     * when there is zero or one image.
     */
    public static void advanceImageIndex(Context context, int appWidgetId) {
        List<String> imagePaths = loadImagePaths(context, appWidgetId);
        if (imagePaths.size() <= 1) {
            return;
        }
        // This reads the raw key directly. It is the same key that updateWidget reads through
        // PrefsHelper with the prefix plus the id.
        int currentIndex = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).getInt("current_image_index_" + appWidgetId, 0);
        // The index wraps around: with 3 images, index 2 advances to (2 + 1) % 3 = 0. An index
        // already out of range also wraps instead of growing.
        int nextIndex = (currentIndex + 1) % imagePaths.size();
        // apply() writes asynchronously, but the in-memory value is updated at once, so the
        // updateWidget call that follows sees the new index.
        context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit().putInt("current_image_index_" + appWidgetId, nextIndex).apply();
    }

    /**
     * Arms a single alarm for this widget after its interval. Each ACTION_IMAGE_UPDATE re-arms it,
     * which makes the one-shot alarm repeat.
     */
    public void scheduleImageAlarm(Context context, int appWidgetId) {
        List<String> imagePaths = loadImagePaths(context, appWidgetId);
        // A single image needs no rotation, so no alarm is set.
        if (imagePaths.size() <= 1) {
            return;
        }
        // The interval is in minutes and defaults to 30.
        int interval = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).getInt("intervalc_" + appWidgetId, 30);
        // The default of 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms. The first multiply is
        // done in int, and the 1000L makes the last step long.
        long intervalMillis = interval * 60 * 1000L;

        Intent intent = new Intent(context, getClass());
        intent.setAction("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Request code per widget keeps each widget's alarm separate. Re-arming replaces that
        // widget's pending alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // The elapsed-realtime clock keeps running in sleep and is not affected by wall-clock
            // changes, so the interval measures real time passed.
            long triggerTime = SystemClock.elapsedRealtime() + intervalMillis;
            // The wakeup type and allow-while-idle let the change fire during Doze. The system may
            // still throttle how often such alarms are delivered.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pendingIntent);
        }
    }

    /** The screen a tap opens; the providers written on this one (R, Rounded, Duplicate) open their own. */
    protected Class<?> configScreen() {
        return PhotoActivityCircle.class;
    }

    /**
     * Called when the last widget of this provider is removed. It drops the shared unlock
     * receiver.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (unlockReceiver != null) {
            try {
                // The receiver must be unregistered on the same application context it was
                // registered on.
                context.getApplicationContext().unregisterReceiver(unlockReceiver);
                // The field is cleared only when unregistering succeeds. After a failure it stays
                // set, and onUpdate will not register a new receiver.
                unlockReceiver = null;
            } catch (Exception e) {
                Log.e("PhotoCircle", "Error unregistering unlock receiver", e);
            }
        }
    }

    // Clips the bitmap to the shape with the given index and strokes its outline when a border width is set
    public static Bitmap applyShape(Bitmap image, int shape, int borderWidthDp, Context context) {
        // Index meanings: 0 blob, 1 rounded rect, 2 scallop, 3 leaf, 4 petal, 6 shield, 8 flower.
        // Indexes 5, 7 and 9 to 13 are inline paths. Any other index falls back to the blob.
        PrefsHelper.logWithValues(shape, borderWidthDp, "Applying shape index: ", " with border width: ", "PhotoCircle");
        switch (shape) {
            case 0: return drawBlobShape(image, borderWidthDp, context);
            case 1: return drawRoundedRectShape(image, borderWidthDp, context);
            case 2: return drawScallopShape(image, borderWidthDp, context);
            case 3: return drawLeafShape(image, borderWidthDp, context);
            case 4: return drawPetalShape(image, borderWidthDp, context);
            case 5: {
                int w = image.getWidth();
                int h = image.getHeight();
                // The output matches the source size and uses ARGB_8888, so pixels outside the
                // shape stay fully transparent.
                Bitmap squircleConvertedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas squircleCanvas = new Canvas(squircleConvertedBitmap);

                Paint squirclePaint = WidgetIntents.newPaint(true, true, true);

                Path squirclePath = new Path();
                // This is the scale from the 389-unit design to pixels. For a 194-pixel-wide
                // image, sx = 194 / 389 ≈ 0.499.
                float sx = (float) w / 389f;
                float sy = (float) h / 389f;

                squirclePath.moveTo(346.02f * sx, 42.98f * sy);
                squirclePath.rLineTo(sx * 0f, sy * 0f);
                squirclePath.rCubicTo(sx * -57.3f, sy * -57.3f, sx * -150.21f, sy * -57.3f, sx * -207.51f, sy * 0f);
                // The rLineToAndScale helper both extends the path and returns a scaled control
                // value. The path is built by side effect inside these argument expressions, so
                // the order of the calls matters.
                float edgeControlY = PrefsHelper.rLineToAndScale(sy, 95.53f, squirclePath, sx * -95.53f, sy, 57.3f);
                squirclePath.rCubicTo(sx * -57.3f, edgeControlY, sx * -57.3f, sy * 150.21f, sx * 0f, sy * 207.51f);
                squirclePath.rLineTo(sx * 0f, sy * 0f);
                squirclePath.rCubicTo(sx * 57.3f, edgeControlY, sx * 150.21f, edgeControlY, sx * 207.51f, sy * 0f);
                squirclePath.rCubicTo(sx * 57.3f, sy * -57.3f, sx * 57.3f,
                        PrefsHelper.rLineToAndScale(sy, -95.53f, squirclePath, sx * 95.53f, sy, -150.21f),
                        sx * 0f, sy * -207.51f);
                squirclePath.close();

                // The clip is set before drawing. Everything drawn afterwards, including the
                // border, is limited to the inside of the shape.
                squircleCanvas.clipPath(squirclePath);
                squirclePaint.setStyle(Paint.Style.FILL);
                squircleCanvas.drawBitmap(image, 0, 0, squirclePaint);

                // The canvas is still clipped, so only the inner half of the stroke, which is
                // centred on the outline, stays visible. A width of 8 shows about 4 pixels of
                // border.
                if (borderWidthDp > 0) {
                    Paint strokePaint = new Paint();
                    strokePaint.setStyle(Paint.Style.STROKE);
                    // The width is applied in raw pixels. It is not converted from dp.
                    strokePaint.setStrokeWidth(borderWidthDp);
                    // Every shape's border uses this one colour resource. The strokeColor
                    // preference read in updateWidget is not used here.
                    strokePaint.setColor(context.getResources().getColor(R.color.bg_color));
                    strokePaint.setAntiAlias(true);
                    squircleCanvas.drawPath(squirclePath, strokePaint);
                }
                return squircleConvertedBitmap;
            }
            case 6: return drawShieldShape(image, borderWidthDp, context);
            case 7: {
                int widthLocal = image.getWidth();
                int heightLocal = image.getHeight();
                Bitmap cookieBitmap = Bitmap.createBitmap(widthLocal, heightLocal, Bitmap.Config.ARGB_8888);
                Canvas cookieCanvas = new Canvas(cookieBitmap);

                Paint cookiePaint = WidgetIntents.newPaint(true, true, true);

                // Cookie outline, traced with absolute coordinates in the 389 design space.
                Path myCookie = new Path();
                float s = (float) widthLocal / 389f;
                float hs = (float) heightLocal / 389f;

                myCookie.moveTo(366.56f * s, 224.54f * hs);
                myCookie.cubicTo(362.33f * s, 214.97f * hs, 360.22f * s, 204.74f * hs, 360.22f * s, 194.5f * hs);
                myCookie.cubicTo(360.22f * s, 184.26f * hs, 362.33f * s, 174.03f * hs, 366.56f * s, 164.46f * hs);
                myCookie.lineTo(366.56f * s, 164.46f * hs);
                myCookie.cubicTo(372.81f * s, 150.31f * hs, 374.27f * s, 135.55f * hs, 371.85f * s, 121.74f * hs);
                myCookie.cubicTo(366.39f * s, 90.6f * hs, 341.2f * s, 64.26f * hs, 306.54f * s, 60.51f * hs);
                myCookie.lineTo(306.54f * s, 60.51f * hs);
                myCookie.cubicTo(296.14f * s, 59.39f * hs, 286.22f * s, 56.1f * hs, 277.36f * s, 50.98f * hs);
                myCookie.cubicTo(268.5f * s, 45.86f * hs, 260.69f * s, 38.91f * hs, 254.51f * s, 30.47f * hs);
                myCookie.lineTo(254.51f * s, 30.47f * hs);
                myCookie.cubicTo(247.69f * s, 21.13f * hs, 239.23f * s, 13.94f * hs, 229.88f * s, 8.9f * hs);
                myCookie.cubicTo(198.57f * s, -8.01f * hs, 157.35f * s, -0.82f * hs, 134.47f * s, 30.47f * hs);
                myCookie.lineTo(134.47f * s, 30.47f * hs);
                myCookie.cubicTo(128.79f * s, 38.24f * hs, 121.73f * s, 44.74f * hs, 113.73f * s, 49.71f * hs);
                myCookie.cubicTo(104.34f * s, 55.55f * hs, 93.67f * s, 59.29f * hs, 82.44f * s, 60.5f * hs);
                myCookie.lineTo(82.44f * s, 60.5f * hs);
                myCookie.cubicTo(73.63f * s, 61.45f * hs, 65.44f * s, 63.86f * hs, 58.02f * s, 67.44f * hs);
                myCookie.cubicTo(23.32f * s, 84.2f * hs, 5.68f * s, 126.53f * hs, 22.44f * s, 164.46f * hs);
                myCookie.lineTo(22.44f * s, 164.46f * hs);
                myCookie.cubicTo(30.89f * s, 183.59f * hs, 30.89f * s, 205.4f * hs, 22.44f * s, 224.54f * hs);
                myCookie.lineTo(22.44f * s, 224.54f * hs);
                myCookie.cubicTo(8.03f * s, 257.16f * hs, 19.06f * s, 293.03f * hs, 44.5f * s, 313.09f * hs);
                myCookie.cubicTo(54.97f * s, 321.34f * hs, 67.87f * s, 326.92f * hs, 82.45f * s, 328.49f * hs);
                myCookie.lineTo(82.45f * s, 328.49f * hs);
                myCookie.cubicTo(103.25f * s, 330.74f * hs, 122.13f * s, 341.64f * hs, 134.48f * s, 358.53f * hs);
                myCookie.lineTo(134.48f * s, 358.53f * hs);
                myCookie.cubicTo(154.78f * s, 386.3f * hs, 189.54f * s, 395.09f * hs, 218.99f * s, 384.89f * hs);
                myCookie.cubicTo(232.62f * s, 380.17f * hs, 245.12f * s, 371.38f * hs, 254.51f * s, 358.53f * hs);
                myCookie.lineTo(254.51f * s, 358.53f * hs);
                myCookie.cubicTo(266.85f * s, 341.64f * hs, 285.74f * s, 330.74f * hs, 306.54f * s, 328.49f * hs);
                myCookie.lineTo(306.54f * s, 328.49f * hs);
                myCookie.cubicTo(320.51f * s, 326.98f * hs, 332.95f * s, 321.8f * hs, 343.17f * s, 314.11f * hs);
                myCookie.cubicTo(369.55f * s, 294.26f * hs, 381.21f * s, 257.72f * hs, 366.56f * s, 224.54f * hs);
                myCookie.lineTo(366.56f * s, 224.54f * hs);
                myCookie.close();

                cookieCanvas.clipPath(myCookie);
                cookiePaint.setStyle(Paint.Style.FILL);
                cookieCanvas.drawBitmap(image, 0, 0, cookiePaint);

                if (borderWidthDp > 0) {
                    Paint strokePaint = new Paint();
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeWidth(borderWidthDp);
                    strokePaint.setColor(context.getResources().getColor(R.color.bg_color));
                    strokePaint.setAntiAlias(true);
                    cookieCanvas.drawPath(myCookie, strokePaint);
                }
                return cookieBitmap;
            }
            case 8: return drawFlowerShape(image, borderWidthDp, context);
            case 9: {
                int widthLocal2 = image.getWidth();
                int heightLocal2 = image.getHeight();
                Bitmap scallopBitmap = Bitmap.createBitmap(widthLocal2, heightLocal2, Bitmap.Config.ARGB_8888);
                Canvas scallopCanvas = new Canvas(scallopBitmap);

                Paint scallopPaint = WidgetIntents.newPaint(true, true, true);

                // Scalloped outline traced with absolute points. It shares the design space of the
                // other shapes, but it is drawn differently from drawScallopShape at index 2.
                Path scallopPath = new Path();
                float sx2 = (float) widthLocal2 / 389f;
                float sy2 = (float) heightLocal2 / 389f;

                scallopPath.moveTo(378.69f * sx2, 164.77f * sy2);
                scallopPath.lineTo(378.69f * sx2, 164.77f * sy2);
                scallopPath.cubicTo(370.53f * sx2, 154.43f * sy2, 366.99f * sx2, 141.18f * sy2, 368.88f * sx2, 128.15f * sy2);
                scallopPath.lineTo(368.88f * sx2, 128.15f * sy2);
                scallopPath.cubicTo(372.07f * sx2, 106.18f * sy2, 359.77f * sx2, 84.89f * sy2, 339.15f * sx2, 76.66f * sy2);
                scallopPath.lineTo(339.15f * sx2, 76.66f * sy2);
                scallopPath.cubicTo(334.55f * sx2, 74.83f * sy2, 330.32f * sx2, 72.31f * sy2, 326.56f * sx2, 69.24f * sy2);
                scallopPath.cubicTo(320.31f * sx2, 64.14f * sy2, 315.39f * sx2, 57.49f * sy2, 312.34f * sx2, 49.85f * sy2);
                scallopPath.lineTo(312.34f * sx2, 49.85f * sy2);
                scallopPath.cubicTo(304.11f * sx2, 29.23f * sy2, 282.82f * sx2, 16.93f * sy2, 260.85f * sx2, 20.12f * sy2);
                scallopPath.cubicTo(247.81f * sx2, 22.01f * sy2, 234.57f * sx2, 18.46f * sy2, 224.23f * sx2, 10.31f * sy2);
                scallopPath.lineTo(224.23f * sx2, 10.31f * sy2);
                scallopPath.cubicTo(206.79f * sx2, -3.44f * sy2, 182.21f * sx2, -3.44f * sy2, 164.77f * sx2, 10.31f * sy2);
                scallopPath.lineTo(164.77f * sx2, 10.31f * sy2);
                scallopPath.cubicTo(154.43f * sx2, 18.47f * sy2, 141.19f * sx2, 22.01f * sy2, 128.15f * sx2, 20.12f * sy2);
                scallopPath.lineTo(128.15f * sx2, 20.12f * sy2);
                scallopPath.cubicTo(106.18f * sx2, 16.93f * sy2, 84.89f * sx2, 29.23f * sy2, 76.66f * sx2, 49.85f * sy2);
                scallopPath.lineTo(76.66f * sx2, 49.85f * sy2);
                scallopPath.cubicTo(74.07f * sx2, 56.35f * sy2, 70.12f * sx2, 62.12f * sy2, 65.16f * sx2, 66.85f * sy2);
                scallopPath.cubicTo(60.77f * sx2, 71.02f * sy2, 55.59f * sx2, 74.37f * sy2, 49.85f * sx2, 76.66f * sy2);
                scallopPath.lineTo(49.85f * sx2, 76.66f * sy2);
                scallopPath.cubicTo(29.23f * sx2, 84.89f * sy2, 16.93f * sx2, 106.18f * sy2, 20.12f * sx2, 128.15f * sy2);
                scallopPath.cubicTo(22.01f * sx2, 141.19f * sy2, 18.46f * sx2, 154.43f * sy2, 10.31f * sx2, 164.77f * sy2);
                scallopPath.lineTo(10.31f * sx2, 164.77f * sy2);
                scallopPath.cubicTo(-3.44f * sx2, 182.21f * sy2, -3.44f * sx2, 206.79f * sy2, 10.31f * sx2, 224.23f * sy2);
                scallopPath.lineTo(10.31f * sx2, 224.23f * sy2);
                scallopPath.cubicTo(18.47f * sx2, 234.57f * sy2, 22.01f * sx2, 247.82f * sy2, 20.12f * sx2, 260.85f * sy2);
                scallopPath.lineTo(20.12f * sx2, 260.85f * sy2);
                scallopPath.cubicTo(16.93f * sx2, 282.82f * sy2, 29.23f * sx2, 304.11f * sy2, 49.85f * sx2, 312.34f * sy2);
                scallopPath.lineTo(49.85f * sx2, 312.34f * sy2);
                scallopPath.cubicTo(55.4f * sx2, 314.55f * sy2, 60.42f * sx2, 317.75f * sy2, 64.71f * sx2, 321.73f * sy2);
                scallopPath.cubicTo(69.89f * sx2, 326.53f * sy2, 73.99f * sx2, 332.46f * sy2, 76.66f * sx2, 339.15f * sy2);
                scallopPath.lineTo(76.66f * sx2, 339.15f * sy2);
                scallopPath.cubicTo(84.89f * sx2, 359.77f * sy2, 106.18f * sx2, 372.07f * sy2, 128.15f * sx2, 368.88f * sy2);
                scallopPath.cubicTo(141.19f * sx2, 366.99f * sy2, 154.43f * sx2, 370.54f * sy2, 164.77f * sx2, 378.69f * sy2);
                scallopPath.lineTo(164.77f * sx2, 378.69f * sy2);
                scallopPath.cubicTo(182.21f * sx2, 392.44f * sy2, 206.79f * sx2, 392.44f * sy2, 224.23f * sx2, 378.69f * sy2);
                scallopPath.lineTo(224.23f * sx2, 378.69f * sy2);
                scallopPath.cubicTo(234.57f * sx2, 370.53f * sy2, 247.81f * sx2, 366.99f * sy2, 260.85f * sx2, 368.88f * sy2);
                scallopPath.lineTo(260.85f * sx2, 368.88f * sy2);
                scallopPath.cubicTo(282.82f * sx2, 372.07f * sy2, 304.11f * sx2, 359.77f * sy2, 312.34f * sx2, 339.15f * sy2);
                scallopPath.lineTo(312.34f * sx2, 339.15f * sy2);
                scallopPath.cubicTo(314.73f * sx2, 333.15f * sy2, 318.29f * sx2, 327.76f * sy2, 322.73f * sx2, 323.25f * sy2);
                scallopPath.cubicTo(327.34f * sx2, 318.57f * sy2, 332.92f * sx2, 314.83f * sy2, 339.15f * sx2, 312.34f * sy2);
                scallopPath.lineTo(339.15f * sx2, 312.34f * sy2);
                scallopPath.cubicTo(359.77f * sx2, 304.11f * sy2, 372.07f * sx2, 282.82f * sy2, 368.88f * sx2, 260.85f * sy2);
                scallopPath.cubicTo(366.99f * sx2, 247.81f * sy2, 370.54f * sx2, 234.57f * sy2, 378.69f * sx2, 224.23f * sy2);
                scallopPath.lineTo(378.69f * sx2, 224.23f * sy2);
                scallopPath.cubicTo(392.44f * sx2, 206.79f * sy2, 392.44f * sx2, 182.21f * sy2, 378.69f * sx2, 164.77f * sy2);
                scallopPath.close();
                scallopCanvas.clipPath(scallopPath);
                scallopPaint.setStyle(Paint.Style.FILL);
                scallopCanvas.drawBitmap(image, 0, 0, scallopPaint);
                if (borderWidthDp > 0) {
                    Paint strokePaint = new Paint();
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeWidth(borderWidthDp);
                    strokePaint.setColor(context.getResources().getColor(R.color.bg_color));
                    strokePaint.setAntiAlias(true);
                    scallopCanvas.drawPath(scallopPath, strokePaint);
                }
                return scallopBitmap;
            }
            case 10: {
                int w = image.getWidth();
                int h = image.getHeight();
                Bitmap convertedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(convertedBitmap);

                Paint shapePaint = WidgetIntents.newPaint(true, true, true);

                Path myPath = new Path();
                float s = (float) w / 389f;
                float hs = (float) h / 389f;

                // Outline with pinched midpoints at the top and bottom centre (194.5, 15 and
                // 194.5, 374). Control points slightly outside 0..389 bulge toward the edges and
                // are clipped by the bitmap bounds.
                myPath.moveTo(384.52f * s, 98.71f * hs);
                myPath.cubicTo(381.69f * s, 88.06f * hs, 377.51f * s, 77.7f * hs, 372.0f * s, 67.89f * hs);
                myPath.cubicTo(366.18f * s, 57.53f * hs, 358.85f * s, 47.78f * hs, 350.04f * s, 38.96f * hs);
                myPath.lineTo(350.04f * s, 38.96f * hs);
                myPath.cubicTo(331.34f * s, 20.26f * hs, 308.45f * s, 8.29f * hs, 284.39f * s, 3.05f * hs);
                myPath.cubicTo(254.29f * s, -3.5f * hs, 222.37f * s, 0.5f * hs, 194.51f * s, 15.03f * hs);
                myPath.cubicTo(166.64f * s, 0.5f * hs, 134.71f * s, -3.5f * hs, 104.62f * s, 3.05f * hs);
                myPath.cubicTo(80.56f * s, 8.29f * hs, 57.67f * s, 20.26f * hs, 38.97f * s, 38.96f * hs);
                myPath.lineTo(38.97f * s, 38.96f * hs);
                myPath.cubicTo(21.8f * s, 56.13f * hs, 10.3f * s, 76.82f * hs, 4.48f * s, 98.71f * hs);
                myPath.cubicTo(-3.98f * s, 130.5f * hs, -0.46f * s, 164.81f * hs, 15.02f * s, 194.51f * hs);
                myPath.cubicTo(6.41f * s, 211.04f * hs, 1.5f * s, 228.99f * hs, 0.3f * s, 247.15f * hs);
                myPath.cubicTo(-1.0f * s, 266.73f * hs, 2.02f * s, 286.54f * hs, 9.35f * s, 305.04f * hs);
                myPath.cubicTo(15.84f * s, 321.43f * hs, 25.71f * s, 336.78f * hs, 38.97f * s, 350.04f * hs);
                myPath.lineTo(38.97f * s, 350.04f * hs);
                myPath.cubicTo(45.71f * s, 356.78f * hs, 53.0f * s, 362.65f * hs, 60.69f * s, 367.64f * hs);
                myPath.cubicTo(88.52f * s, 385.71f * hs, 121.62f * s, 392.32f * hs, 153.3f * s, 387.46f * hs);
                myPath.cubicTo(157.11f * s, 386.88f * hs, 160.89f * s, 386.13f * hs, 164.64f * s, 385.21f * hs);
                myPath.cubicTo(174.91f * s, 382.7f * hs, 184.95f * s, 378.95f * hs, 194.5f * s, 373.96f * hs);
                myPath.cubicTo(207.55f * s, 380.76f * hs, 221.48f * s, 385.28f * hs, 235.7f * s, 387.46f * hs);
                myPath.cubicTo(264.24f * s, 391.83f * hs, 293.94f * s, 386.91f * hs, 319.89f * s, 372.68f * hs);
                myPath.cubicTo(330.71f * s, 366.75f * hs, 340.87f * s, 359.2f * hs, 350.03f * s, 350.04f * hs);
                myPath.lineTo(350.03f * s, 350.04f * hs);
                myPath.cubicTo(363.29f * s, 336.78f * hs, 373.16f * s, 321.43f * hs, 379.65f * s, 305.04f * hs);
                myPath.cubicTo(390.51f * s, 277.62f * hs, 391.9f * s, 247.33f * hs, 383.82f * s, 219.18f * hs);
                myPath.cubicTo(381.39f * s, 210.72f * hs, 378.11f * s, 202.45f * hs, 373.97f * s, 194.51f * hs);
                myPath.cubicTo(389.45f * s, 164.81f * hs, 392.97f * s, 130.5f * hs, 384.52f * s, 98.71f * hs);
                myPath.close();

                canvas.clipPath(myPath);
                shapePaint.setStyle(Paint.Style.FILL);
                canvas.drawBitmap(image, 0, 0, shapePaint);

                if (borderWidthDp > 0) {
                    Paint strokePaint = new Paint();
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeWidth(borderWidthDp);
                    strokePaint.setColor(context.getResources().getColor(R.color.bg_color));
                    strokePaint.setAntiAlias(true);
                    canvas.drawPath(myPath, strokePaint);
                }
                return convertedBitmap;
            }
            case 11: {
                int w = image.getWidth();
                int h = image.getHeight();
                Bitmap convertedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(convertedBitmap);

                Paint shapePaint = WidgetIntents.newPaint(true, true, true);

                Path myPath = new Path();
                float s = (float) w / 389f;
                float hs = (float) h / 389f;

                // Rounded square with sharper corners at the top left and bottom right and a wide
                // curve on the other two sides. It starts and ends at the top centre.
                myPath.moveTo(194.5f * s, 0f * hs);
                myPath.lineTo(79.0f * s, 0f * hs);
                myPath.cubicTo(49.22f * s, 0f * hs, 23.28f * s, 16.48f * hs, 9.82f * s, 40.82f * hs);
                myPath.cubicTo(3.56f * s, 52.14f * hs, 0f * s, 65.15f * hs, 0f * s, 79.0f * hs);
                myPath.lineTo(0f * s, 194.5f * hs);
                myPath.lineTo(0f * s, 194.5f * hs);
                myPath.cubicTo(0f * s, 257.18f * hs, 29.65f * s, 312.93f * hs, 75.68f * s, 348.5f * hs);
                myPath.cubicTo(108.54f * s, 373.89f * hs, 149.76f * s, 389.0f * hs, 194.5f * s, 389.0f * hs);
                myPath.lineTo(310.0f * s, 389.0f * hs);
                myPath.cubicTo(339.33f * s, 389.0f * hs, 364.92f * s, 373.02f * hs, 378.55f * s, 349.29f * hs);
                myPath.cubicTo(385.2f * s, 337.72f * hs, 389.0f * s, 324.3f * hs, 389.0f * s, 310.0f * hs);
                myPath.lineTo(389.0f * s, 194.5f * hs);
                myPath.lineTo(389.0f * s, 194.5f * hs);
                myPath.cubicTo(389.0f * s, 124.07f * hs, 351.57f * s, 62.39f * hs, 295.51f * s, 28.26f * hs);
                myPath.cubicTo(266.07f * s, 10.33f * hs, 231.49f * s, 0f * hs, 194.5f * s, 0f * hs);
                myPath.close();

                canvas.clipPath(myPath);
                shapePaint.setStyle(Paint.Style.FILL);
                canvas.drawBitmap(image, 0, 0, shapePaint);

                if (borderWidthDp > 0) {
                    Paint strokePaint = new Paint();
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeWidth(borderWidthDp);
                    strokePaint.setColor(context.getResources().getColor(R.color.bg_color));
                    strokePaint.setAntiAlias(true);
                    canvas.drawPath(myPath, strokePaint);
                }
                return convertedBitmap;
            }
            case 12: {
                int widthLocal3 = image.getWidth();
                int heightLocal3 = image.getHeight();
                Bitmap octagonConvertedBitmap = Bitmap.createBitmap(widthLocal3, heightLocal3, Bitmap.Config.ARGB_8888);
                Canvas octagonCanvas = new Canvas(octagonConvertedBitmap);

                Paint octagonPaint = WidgetIntents.newPaint(true, true, true);

                Path octagonPath = new Path();
                float sx3 = (float) widthLocal3 / 389f;
                float sy3 = (float) heightLocal3 / 389f;

                // Octagon with rounded corners. The straight sides run between the curved
                // vertices.
                octagonPath.moveTo(383.75f * sx3, 168.09f * sy3);
                octagonPath.lineTo(347.00f * sx3, 79.37f * sy3);
                octagonPath.cubicTo(343.87f * sx3, 71.82f * sy3, 339.47f * sx3, 64.97f * sy3, 334.05f * sx3, 59.07f * sy3);
                octagonPath.cubicTo(327.32f * sx3, 51.74f * sy3, 319.02f * sx3, 45.89f * sy3, 309.65f * sx3, 42.01f * sy3);
                octagonPath.lineTo(220.93f * sx3, 5.26f * sy3);
                octagonPath.cubicTo(212.47f * sx3, 1.75f * sy3, 203.49f * sx3, 0f * sy3, 194.51f * sx3, 0f * sy3);
                octagonPath.cubicTo(185.53f * sx3, 0f * sy3, 176.55f * sx3, 1.75f * sy3, 168.09f * sx3, 5.25f * sy3);
                octagonPath.lineTo(122.59f * sx3, 24.10f * sy3);
                octagonPath.lineTo(79.37f * sx3, 42.00f * sy3);
                octagonPath.cubicTo(70.96f * sx3, 45.48f * sy3, 63.40f * sx3, 50.56f * sy3, 57.07f * sx3, 56.87f * sy3);
                octagonPath.cubicTo(50.68f * sx3, 63.24f * sy3, 45.53f * sx3, 70.86f * sy3, 42.01f * sx3, 79.36f * sy3);
                octagonPath.lineTo(5.26f * sx3, 168.07f * sy3);
                octagonPath.cubicTo(-1.75f * sx3, 184.98f * sy3, -1.75f * sx3, 203.99f * sy3, 5.26f * sx3, 220.90f * sy3);
                octagonPath.lineTo(42.01f * sx3, 309.62f * sy3);
                octagonPath.cubicTo(45.51f * sx3, 318.08f * sy3, 50.62f * sx3, 325.67f * sy3, 56.97f * sx3, 332.02f * sy3);
                octagonPath.cubicTo(63.32f * sx3, 338.37f * sy3, 70.91f * sx3, 343.48f * sy3, 79.36f * sx3, 346.98f * sy3);
                octagonPath.lineTo(168.08f * sx3, 383.73f * sy3);
                octagonPath.cubicTo(176.54f * sx3, 387.23f * sy3, 185.51f * sx3, 388.99f * sy3, 194.49f * sx3, 388.99f * sy3);
                octagonPath.cubicTo(203.47f * sx3, 388.99f * sy3, 212.45f * sx3, 387.24f * sy3, 220.91f * sx3, 383.74f * sy3);
                octagonPath.lineTo(309.63f * sx3, 347.00f * sy3);
                octagonPath.cubicTo(317.82f * sx3, 343.61f * sy3, 325.19f * sx3, 338.71f * sy3, 331.41f * sx3, 332.64f * sy3);
                octagonPath.cubicTo(338.04f * sx3, 326.17f * sy3, 343.37f * sx3, 318.37f * sy3, 346.99f * sx3, 309.64f * sy3);
                octagonPath.lineTo(383.74f * sx3, 220.92f * sy3);
                octagonPath.cubicTo(387.24f * sx3, 212.46f * sy3, 389.00f * sx3, 203.49f * sy3, 389.00f * sx3, 194.51f * sy3);
                octagonPath.cubicTo(389.00f * sx3, 185.53f * sy3, 387.25f * sx3, 176.55f * sy3, 383.75f * sx3, 168.09f * sy3);
                octagonPath.close();

                octagonCanvas.clipPath(octagonPath);
                octagonPaint.setStyle(Paint.Style.FILL);
                octagonCanvas.drawBitmap(image, 0, 0, octagonPaint);

                if (borderWidthDp > 0) {
                    Paint strokePaint = new Paint();
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeWidth(borderWidthDp);
                    strokePaint.setColor(context.getResources().getColor(R.color.bg_color));
                    strokePaint.setAntiAlias(true);
                    octagonCanvas.drawPath(octagonPath, strokePaint);
                }
                return octagonConvertedBitmap;
            }
            case 13: {
                int w = image.getWidth();
                int h = image.getHeight();
                Bitmap convertedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(convertedBitmap);

                Paint shapePaint = WidgetIntents.newPaint(true, true, true);

                Path myPath = new Path();
                float s = (float) w / 389f;
                float hs = (float) h / 389f;

                // Heart outline. Its bottom tip sits around y = 370, so the lowest band of the
                // image stays transparent.
                myPath.moveTo(357.28f * s, 223.13f * hs);
                myPath.cubicTo(336.08f * s, 248.87f * hs, 311.4f * s, 271.91f * hs, 286.93f * s, 294.8f * hs);
                myPath.cubicTo(263.2f * s, 317.06f * hs, 237.78f * s, 337.57f * hs, 212.99f * s, 358.72f * hs);
                myPath.cubicTo(199.22f * s, 370.43f * hs, 189.26f * s, 370.48f * hs, 175.7f * s, 358.46f * hs);
                myPath.cubicTo(133.67f * s, 321.12f * hs, 91.21f * s, 284.25f * hs, 50.28f * s, 245.7f * hs);
                myPath.cubicTo(27.07f * s, 223.81f * hs, 10.3f * s, 196.92f * hs, 3.03f * s, 164.95f * hs);
                myPath.cubicTo(-9.1f * s, 111.8f * hs, 16.11f * s, 55.21f * hs, 62.26f * s, 32.63f * hs);
                myPath.cubicTo(102.87f * s, 12.8f * hs, 147.54f * s, 19.76f * hs, 179.92f * s, 51.19f * hs);
                myPath.cubicTo(184.72f * s, 55.88f * hs, 189.04f * s, 61.0f * hs, 194.48f * s, 66.8f * hs);
                myPath.cubicTo(197.22f * s, 63.74f * hs, 199.6f * s, 61.21f * hs, 201.81f * s, 58.63f * hs);
                myPath.cubicTo(257.29f * s, -5.5f * hs, 353.96f * s, 18.13f * hs, 380.86f * s, 94.65f * hs);
                myPath.cubicTo(397.47f * s, 141.8f * hs, 388.19f * s, 185.47f * hs, 357.29f * s, 223.12f * hs);
                myPath.close();

                canvas.clipPath(myPath);
                shapePaint.setStyle(Paint.Style.FILL);
                canvas.drawBitmap(image, 0, 0, shapePaint);

                if (borderWidthDp > 0) {
                    Paint strokePaint = new Paint();
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeWidth(borderWidthDp);
                    strokePaint.setColor(context.getResources().getColor(R.color.bg_color));
                    strokePaint.setAntiAlias(true);
                    canvas.drawPath(myPath, strokePaint);
                }
                return convertedBitmap;
            }
            // Unknown and negative indexes fall back to the blob, so an out-of-range stored shape
            // still renders.
            default: return drawBlobShape(image, borderWidthDp, context);
        }
    }

    /**
     * Clips the image to a blob. It uses both a clip and an SRC_IN fill mask, so the edges are
     * antialiased by the mask as well as the clip.
     */
    public static Bitmap drawBlobShape(Bitmap image, int borderWidth, Context context) {
        int w = image.getWidth();
        int h = image.getHeight();
        Bitmap convertedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(convertedBitmap);

        Paint shapePaint = WidgetIntents.newPaint(true, true, true);

        Path myPath = new Path();
        float s = (float) w / 389f;
        float hs = (float) h / 389f;

        // Starts near the top centre and uses only relative curves, so each segment depends on
        // where the previous one ended. Changing one segment moves every later point.
        myPath.moveTo(193.4f * s, 0f * hs);
        myPath.rCubicTo(-56.53f * s, 0.31f * hs, -107.34f * s, 24.74f * hs, -142.68f * s, 63.51f * hs);
        myPath.rCubicTo(-31.28f * s, 34.32f * hs, -50.44f * s, 79.87f * hs, -50.72f * s, 129.89f * hs);
        myPath.rCubicTo(-0.22f * s, 38.83f * hs, 11.34f * s, 75.28f * hs, 31.26f * s, 105.95f * hs);
        myPath.rCubicTo(16.6f * s, 25.56f * hs, 39.01f * s, 47.1f * hs, 65.26f * s, 62.65f * hs);
        myPath.rCubicTo(29.18f * s, 17.29f * hs, 63.11f * s, 27.19f * hs, 99.08f * s, 26.99f * hs);
        myPath.rCubicTo(43.92f * s, -0.24f * hs, 84.39f * s, -15.04f * hs, 116.83f * s, -39.81f * hs);
        myPath.rCubicTo(46.27f * s, -35.33f * hs, 76.22f * s, -90.95f * hs, 76.57f * s, -153.58f * hs);
        myPath.rCubicTo(0.17f * s, -31.05f * hs, -7.18f * s, -60.58f * hs, -20.32f * s, -86.84f * hs);
        myPath.rCubicTo(-19.17f * s, -38.32f * hs, -50.64f * s, -69.7f * hs, -89.04f * s, -88.74f * hs);
        myPath.rCubicTo(-26.11f * s, -13.95f * hs, -55.42f * s, -21.19f * hs, -86.24f * s, -21.02f * hs);
        myPath.close();

        canvas.clipPath(myPath);
        shapePaint.setStyle(Paint.Style.FILL);
        // The filled path gives the shape alpha. SRC_IN then keeps image pixels only where that
        // alpha exists, which softens the hard clip edge.
        canvas.drawPath(myPath, shapePaint);
        shapePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, 0, 0, shapePaint);
        // The transfer mode is cleared so the paint does not carry SRC_IN into later use.
        shapePaint.setXfermode(null);

        if (borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(borderWidth);
            strokePaint.setColor(context.getResources().getColor(R.color.bg_color));
            strokePaint.setAntiAlias(true);
            canvas.drawPath(myPath, strokePaint);
        }

        return convertedBitmap;
    }

    /**
     * Rounded square with four equal corners. Each corner has radius 45.25 and each side has a
     * 298.5 straight run, and 45.25 * 2 + 298.5 = 389 fills the design box.
     */
    public static Bitmap drawRoundedRectShape(Bitmap image, int borderWidth, Context context) {
        int w = image.getWidth();
        int h = image.getHeight();
        Bitmap convertedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(convertedBitmap);

        Paint shapePaint = WidgetIntents.newPaint(true, true, true);

        Path myPath = new Path();
        float s = (float) w / 389f;
        float hs = (float) h / 389f;

        float radius = 45.25f;

        myPath.moveTo(radius * s, 0f * hs);
        myPath.rLineTo(298.5f * s, 0f);
        // The control offset 24.990887 is 45.25 * 0.552285. This is the usual cubic approximation
        // of a quarter circle, so the corners come out close to round.
        myPath.rCubicTo(24.990887f * s, 0f, radius * s, 20.259113f * hs, radius * s, radius * hs);
        // The helper adds the straight side and returns the next control value. This is why the
        // path is extended inside an argument.
        float controlY = PrefsHelper.rLineToAndScale(298.5f, hs, myPath, 0f, hs, 24.990887f);
        myPath.rCubicTo(0f, controlY, -20.259113f * s, radius * hs, -radius * s, radius * hs);
        myPath.rLineTo(-298.5f * s, 0f);
        myPath.rCubicTo(-24.990887f * s, 0f, -radius * s, -20.259113f * hs, -radius * s, -radius * hs);
        myPath.rCubicTo(0f, PrefsHelper.rLineToAndScale(-298.5f, hs, myPath, 0f, -24.990887f, hs),
                20.259113f * s, -radius * hs, radius * s, -radius * hs);
        myPath.close();

        canvas.clipPath(myPath);
        shapePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(myPath, shapePaint);
        shapePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, 0, 0, shapePaint);
        shapePaint.setXfermode(null);

        if (borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(borderWidth);
            strokePaint.setColor(context.getResources().getColor(R.color.bg_color));
            strokePaint.setAntiAlias(true);
            canvas.drawPath(myPath, strokePaint);
        }

        return convertedBitmap;
    }

    /**
     * Scalloped outline made only of relative segments. Several segments are added inside helper
     * arguments, with the innermost helper call running first.
     */
    public static Bitmap drawScallopShape(Bitmap image, int borderWidth, Context context) {
        int w = image.getWidth();
        int h = image.getHeight();
        Bitmap convertedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(convertedBitmap);

        Paint shapePaint = WidgetIntents.newPaint(true, true, true);

        Path myPath = new Path();
        float s = (float) w / 389f;
        float hs = (float) h / 389f;

        myPath.moveTo(388.99f * s, 293.32f * hs);
        myPath.rCubicTo(-0.82f * s, 52.21f * hs, -43.47f * s, 94.85f * hs, -95.68f * s, 95.67f * hs);
        myPath.rCubicTo(-15.6f * s, 0.25f * hs, -30.38f * s, -3.19f * hs, -43.52f * s, -9.49f * hs);
        float segmentX = PrefsHelper.rLineToAndScale(hs, -1.12f, myPath, -2.27f * s, s, -0.1f);
        myPath.rLineTo(segmentX, -0.05f * hs);
        myPath.rCubicTo(-16.01f * s, -7.72f * hs, -33.96f * s, -12.04f * hs, -52.92f * s, -12.04f * hs);
        myPath.rCubicTo(0f * s, 0f * hs, -36.73f * s, 4.28f * hs, -52.68f * s, 11.92f * hs);
        // The nested helpers run from the innermost outward, each appending its own line before
        // the outer curve is added. Reordering them changes the outline.
        myPath.rCubicTo(
                PrefsHelper.rLineToAndScale(hs, 0.14f, myPath,
                        PrefsHelper.rLineToAndScale(hs, 1.17f, myPath,
                                PrefsHelper.rLineToAndScale(hs, 0.12f, myPath, -0.24f * s, s, -2.36f),
                                s, -0.29f),
                        s, -13.07f),
                6.21f * hs, -27.74f * s, 9.59f * hs, -43.24f * s, 9.35f * hs);
        myPath.rCubicTo(-52.22f * s, -0.82f * hs, -94.87f * s, -43.46f * hs, -95.68f * s, -95.67f * hs);
        myPath.rCubicTo(-0.25f * s, -15.58f * hs, 3.17f * s, -30.35f * hs, 9.45f * s, -43.47f * hs);
        myPath.rLineTo(PrefsHelper.rLineToAndScale(hs, -0.06f, myPath, 0.03f * s, s, 0.02f), -0.05f * hs);
        float controlX = PrefsHelper.rLineToAndScale(hs, -0.1f, myPath,
                PrefsHelper.rLineToAndScale(hs, -2.22f, myPath, 1.11f * s, s, 0.04f), s, 7.73f);
        myPath.rCubicTo(controlX, -16.01f * hs, 12.04f * s, -33.96f * hs, 12.04f * s, -52.92f * hs);
        myPath.rCubicTo(0f * s, 0f * hs, -4.28f * s, -36.73f * hs, -11.91f * s, -52.68f * hs);
        myPath.rLineTo(-0.13f * s, -0.24f * hs);
        myPath.rCubicTo(PrefsHelper.rLineToAndScale(hs, -1.94f, myPath, -0.96f * s, s, -6.43f),
                -13.26f * hs, -9.94f * s, -28.19f * hs, -9.69f * s, -43.96f * hs);
        myPath.rCubicTo(0.24f * s, -15.26f * hs, 4.05f * s, -29.69f * hs, 10.62f * s, -42.51f * hs);
        myPath.rCubicTo(5.24f * s, -10.21f * hs, 12.22f * s, -19.38f * hs, 20.56f * s, -27.13f * hs);
        myPath.rCubicTo(17.03f * s, -15.81f * hs, 39.68f * s, -25.64f * hs, 64.49f * s, -26.03f * hs);
        myPath.rCubicTo(15.35f * s, -0.24f * hs, 29.9f * s, 3.07f * hs, 42.88f * s, 9.17f * hs);
        float curveControlX = PrefsHelper.rLineToAndScale(hs, 0.06f, myPath,
                PrefsHelper.rLineToAndScale(hs, 1.68f, myPath, 3.4f * s, s, 0.11f), s, 15.88f);
        myPath.rCubicTo(curveControlX, 7.57f * hs, 33.65f * s, 11.8f * hs, 52.42f * s, 11.8f * hs);
        myPath.rCubicTo(0f * s, 0f * hs, 36.61f * s, -4.25f * hs, 52.51f * s, -11.85f * hs);
        myPath.rLineTo(0.03f * s, 0f * hs);
        myPath.rCubicTo(PrefsHelper.rLineToAndScale(hs, -1.63f, myPath, 3.3f * s, s, 13.01f),
                -5.14f * hs, 27.58f * s, -8.47f * hs, 42.98f * s, -8.23f * hs);
        myPath.rCubicTo(52.21f * s, 0.81f * hs, 94.86f * s, 43.46f * hs, 95.68f * s, 95.67f * hs);
        myPath.rCubicTo(0.24f * s, 15.35f * hs, -3.07f * s, 29.9f * hs, -9.17f * s, 42.88f * hs);
        myPath.rCubicTo(
                PrefsHelper.rLineToAndScale(hs, 0.11f, myPath,
                        PrefsHelper.rLineToAndScale(hs, 3.37f, myPath,
                                PrefsHelper.rLineToAndScale(hs, 0.03f, myPath, 0f * s, s, -1.68f),
                                s, -0.05f),
                        s, -7.58f),
                15.88f * hs, -11.8f * s, 33.65f * hs, -11.81f * s, 52.42f * hs);
        myPath.rCubicTo(0f * s, 18.8f * hs, 4.25f * s, 36.61f * hs, 11.86f * s, 52.51f * hs);
        myPath.rCubicTo(
                PrefsHelper.rLineToAndScale(hs, 0.17f, myPath,
                        PrefsHelper.rLineToAndScale(hs, 3.3f, myPath,
                                PrefsHelper.rLineToAndScale(hs, 0.02f, myPath,
                                        PrefsHelper.rLineToAndScale(hs, 0.01f, myPath, -0.01f * s, s, 0.01f),
                                        s, 1.63f),
                                s, 0.09f),
                        s, 6.08f),
                12.96f * hs, 9.38f * s, 27.49f * hs, 9.14f * s, 42.81f * hs);
        myPath.close();

        canvas.clipPath(myPath);
        shapePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(myPath, shapePaint);
        shapePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, 0, 0, shapePaint);
        shapePaint.setXfermode(null);

        if (borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(borderWidth);
            strokePaint.setColor(context.getResources().getColor(R.color.bg_color));
            strokePaint.setAntiAlias(true);
            canvas.drawPath(myPath, strokePaint);
        }

        return convertedBitmap;
    }

    /**
     * Leaf-like outline with a square corner at the top left and round on the remaining sides. It
     * starts at the top centre.
     */
    public static Bitmap drawLeafShape(Bitmap image, int borderWidth, Context context) {
        int w = image.getWidth();
        int h = image.getHeight();
        Bitmap convertedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(convertedBitmap);

        Paint shapePaint = WidgetIntents.newPaint(true, true, true);

        Path myPath = new Path();
        float s = (float) w / 389f;
        float hs = (float) h / 389f;

        myPath.moveTo(194.5f * s, 0f * hs);
        myPath.rLineTo(-115.5f * s, 0f * hs);
        myPath.rCubicTo(-28.39f * s, 0f * hs, -53.28f * s, 14.98f * hs, -67.21f * s, 37.46f * hs);
        myPath.rCubicTo(-7.47f * s, 12.07f * hs, -11.79f * s, 26.3f * hs, -11.79f * s, 41.54f * hs);
        // The helper appends the left edge's straight run before this curve is added.
        myPath.rCubicTo(0f * s, PrefsHelper.rLineToAndScale(hs, 115.5f, myPath, 0f * s, hs, 47.32f),
                16.9f * s, 90.69f * hs, 44.99f * s, 124.41f * hs);
        myPath.rCubicTo(35.68f * s, 42.83f * hs, 89.41f * s, 70.09f * hs, 149.51f * s, 70.09f * hs);
        myPath.rLineTo(0f * s, 0f * hs);
        myPath.rCubicTo(45.40f * s, 0f * hs, 87.17f * s, -15.56f * hs, 120.27f * s, -41.63f * hs);
        myPath.rCubicTo(45.21f * s, -35.62f * hs, 74.23f * s, -90.85f * hs, 74.23f * s, -152.87f * hs);
        myPath.rLineTo(0f * s, 0f * hs);
        myPath.rCubicTo(0f * s, -53.71f * hs, -21.77f * s, -102.34f * hs, -56.97f * s, -137.53f * hs);
        myPath.rCubicTo(-35.20f * s, -35.20f * hs, -83.82f * s, -56.97f * hs, -137.53f * s, -56.97f * hs);
        myPath.close();

        canvas.clipPath(myPath);
        shapePaint.setStyle(Paint.Style.FILL);
        // Only the clip shapes the image here. No mask pass is made, so the edge quality depends
        // on the clip alone.
        canvas.drawBitmap(image, 0, 0, shapePaint);
        shapePaint.setXfermode(null);

        if (borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(borderWidth);
            strokePaint.setColor(context.getResources().getColor(R.color.bg_color));
            strokePaint.setAntiAlias(true);
            canvas.drawPath(myPath, strokePaint);
        }

        return convertedBitmap;
    }

    /**
     * Rounded diamond petal with straight 95.32-unit diagonal runs between the rounded tips.
     */
    public static Bitmap drawPetalShape(Bitmap image, int borderWidth, Context context) {
        int w = image.getWidth();
        int h = image.getHeight();
        Bitmap convertedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(convertedBitmap);

        Paint shapePaint = WidgetIntents.newPaint(true, true, true);

        Path myPath = new Path();
        float s = (float) w / 389f;
        float hs = (float) h / 389f;

        myPath.moveTo(359.95f * s, 124.37f * hs);
        myPath.rLineTo(-95.32f * s, -95.32f * hs);
        myPath.rCubicTo(-10.23f * s, -10.23f * hs, -22.13f * s, -17.75f * hs, -34.83f * s, -22.58f * hs);
        myPath.rCubicTo(-35.39f * s, -13.45f * hs, -76.93f * s, -5.93f * hs, -105.43f * s, 22.58f * hs);
        myPath.rLineTo(-95.32f * s, 95.32f * hs);
        myPath.rCubicTo(-29.82f * s, 29.82f * hs, -36.68f * s, 73.91f * hs, -20.58f * s, 110.29f * hs);
        myPath.rCubicTo(4.81f * s, 10.87f * hs, 11.67f * s, 21.06f * hs, 20.58f * s, 29.97f * hs);
        myPath.rLineTo(95.32f * s, 95.32f * hs);
        myPath.rCubicTo(30.54f * s, 30.54f * hs, 76.04f * s, 37f * hs, 112.91f * s, 19.38f * hs);
        myPath.rCubicTo(9.89f * s, -4.73f * hs, 19.16f * s, -11.19f * hs, 27.35f * s, -19.38f * hs);
        myPath.rLineTo(95.32f * s, -95.32f * hs);
        myPath.rCubicTo(26.90f * s, -26.90f * hs, 35.12f * s, -65.40f * hs, 24.65f * s, -99.39f * hs);
        myPath.rCubicTo(-4.60f * s, -14.95f * hs, -12.82f * s, -29.03f * hs, -24.65f * s, -40.87f * hs);
        myPath.close();

        canvas.clipPath(myPath);
        shapePaint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(image, 0, 0, shapePaint);
        shapePaint.setXfermode(null);

        if (borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(borderWidth);
            strokePaint.setColor(context.getResources().getColor(R.color.bg_color));
            strokePaint.setAntiAlias(true);
            canvas.drawPath(myPath, strokePaint);
        }

        return convertedBitmap;
    }

    /**
     * Hexagon-like shield with rounded vertices. Its flat sides are at x = 15.46 and 373.54, so
     * thin transparent strips remain at the left and right.
     */
    public static Bitmap drawShieldShape(Bitmap image, int borderWidth, Context context) {
        int w = image.getWidth();
        int h = image.getHeight();
        Bitmap convertedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(convertedBitmap);

        Paint shapePaint = WidgetIntents.newPaint(true, true, true);

        Path myPath = new Path();
        float s = (float) w / 389f;
        float hs = (float) h / 389f;

        myPath.moveTo(333.99f * s, 68.3f * hs);
        myPath.lineTo(234.05f * s, 10.6f * hs);
        myPath.cubicTo(221.81f * s, 3.53f * hs, 208.16f * s, 0f * hs, 194.5f * s, 0f * hs);
        myPath.cubicTo(180.84f * s, 0f * hs, 167.19f * s, 3.53f * hs, 154.95f * s, 10.6f * hs);
        myPath.lineTo(55.01f * s, 68.3f * hs);
        myPath.cubicTo(39.68f * s, 77.15f * hs, 28.03f * s, 90.71f * hs, 21.47f * s, 106.55f * hs);
        myPath.cubicTo(17.56f * s, 115.99f * hs, 15.46f * s, 126.25f * hs, 15.46f * s, 136.8f * hs);
        myPath.lineTo(15.46f * s, 252.2f * hs);
        myPath.cubicTo(15.46f * s, 264.78f * hs, 18.45f * s, 276.94f * hs, 23.92f * s, 287.8f * hs);
        myPath.cubicTo(30.74f * s, 301.34f * hs, 41.43f * s, 312.86f * hs, 55.01f * s, 320.7f * hs);
        myPath.lineTo(154.95f * s, 378.4f * hs);
        myPath.cubicTo(169.23f * s, 386.65f * hs, 185.45f * s, 390.08f * hs, 201.35f * s, 388.7f * hs);
        myPath.cubicTo(212.69f * s, 387.72f * hs, 223.86f * s, 384.28f * hs, 234.05f * s, 378.4f * hs);
        myPath.lineTo(333.99f * s, 320.7f * hs);
        myPath.cubicTo(346.23f * s, 313.63f * hs, 356.11f * s, 303.57f * hs, 362.94f * s, 291.75f * hs);
        myPath.cubicTo(369.77f * s, 279.92f * hs, 373.54f * s, 266.33f * hs, 373.54f * s, 252.2f * hs);
        myPath.lineTo(373.54f * s, 136.8f * hs);
        myPath.cubicTo(373.54f * s, 125.13f * hs, 370.97f * s, 113.83f * hs, 366.23f * s, 103.59f * hs);
        myPath.cubicTo(359.49f * s, 89.02f * hs, 348.36f * s, 76.6f * hs, 333.99f * s, 68.3f * hs);
        myPath.close();

        canvas.clipPath(myPath);
        shapePaint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(image, 0, 0, shapePaint);

        if (borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(borderWidth);
            strokePaint.setColor(context.getResources().getColor(R.color.bg_color));
            strokePaint.setAntiAlias(true);
            canvas.drawPath(myPath, strokePaint);
        }

        return convertedBitmap;
    }

    /**
     * Wavy flower outline. Points just past 0 or 389 are clipped by the bitmap edge.
     */
    public static Bitmap drawFlowerShape(Bitmap image, int borderWidth, Context context) {
        int w = image.getWidth();
        int h = image.getHeight();
        Bitmap convertedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(convertedBitmap);

        Paint shapePaint = WidgetIntents.newPaint(true, true, true);

        Path myPath = new Path();
        float s = (float) w / 389f;
        float hs = (float) h / 389f;

        myPath.moveTo(369.18f * s, 150.05f * hs);
        myPath.lineTo(369.18f * s, 150.05f * hs);
        myPath.cubicTo(363.83f * s, 145.25f * hs, 359.46f * s, 139.58f * hs, 356.2f * s, 133.37f * hs);
        myPath.cubicTo(351.26f * s, 123.96f * hs, 348.86f * s, 113.28f * hs, 349.44f * s, 102.41f * hs);
        myPath.lineTo(349.44f * s, 102.41f * hs);
        myPath.cubicTo(350.7f * s, 78.88f * hs, 338.24f * s, 58.08f * hs, 319.36f * s, 47.29f * hs);
        myPath.cubicTo(309.77f * s, 41.81f * hs, 298.53f * s, 38.92f * hs, 286.59f * s, 39.56f * hs);
        myPath.lineTo(286.59f * s, 39.56f * hs);
        myPath.cubicTo(277.77f * s, 40.03f * hs, 269.09f * s, 38.55f * hs, 261.10f * s, 35.33f * hs);
        myPath.cubicTo(252.73f * s, 31.96f * hs, 245.13f * s, 26.7f * hs, 238.95f * s, 19.82f * hs);
        myPath.lineTo(238.95f * s, 19.82f * hs);
        myPath.cubicTo(235.43f * s, 15.9f * hs, 231.53f * s, 12.57f * hs, 227.35f * s, 9.81f * hs);
        myPath.cubicTo(207.84f * s, -3.06f * hs, 182.37f * s, -3.27f * hs, 162.66f * s, 9.17f * hs);
        myPath.cubicTo(158.11f * s, 12.04f * hs, 153.86f * s, 15.59f * hs, 150.07f * s, 19.82f * hs);
        myPath.lineTo(150.07f * s, 19.82f * hs);
        myPath.cubicTo(145.55f * s, 24.86f * hs, 140.26f * s, 29.03f * hs, 134.46f * s, 32.22f * hs);
        myPath.cubicTo(124.79f * s, 37.55f * hs, 113.71f * s, 40.16f * hs, 102.42f * s, 39.56f * hs);
        myPath.lineTo(102.42f * s, 39.56f * hs);
        myPath.cubicTo(92.6f * s, 39.03f * hs, 83.26f * s, 40.9f * hs, 74.92f * s, 44.62f * hs);
        myPath.cubicTo(67.43f * s, 47.96f * hs, 60.75f * s, 52.81f * hs, 55.26f * s, 58.77f * hs);
        myPath.cubicTo(44.79f * s, 70.15f * hs, 38.67f * s, 85.58f * hs, 39.58f * s, 102.42f * hs);
        myPath.cubicTo(39.94f * s, 109.21f * hs, 39.15f * s, 115.92f * hs, 37.29f * s, 122.3f * hs);
        myPath.cubicTo(34.21f * s, 132.88f * hs, 28.23f * s, 142.53f * hs, 19.84f * s, 150.07f * hs);
        myPath.lineTo(19.84f * s, 150.07f * hs);
        myPath.cubicTo(14.13f * s, 155.2f * hs, 9.66f * s, 161.15f * hs, 6.42f * s, 167.56f * hs);
        myPath.cubicTo(-2.13f * s, 184.48f * hs, -2.11f * s, 204.65f * hs, 6.47f * s, 221.55f * hs);
        myPath.cubicTo(9.71f * s, 227.93f * hs, 14.17f * s, 233.85f * hs, 19.85f * s, 238.95f * hs);
        myPath.lineTo(19.85f * s, 238.95f * hs);
        myPath.cubicTo(26.26f * s, 244.71f * hs, 31.27f * s, 251.71f * hs, 34.65f * s, 259.41f * hs);
        myPath.cubicTo(38.35f * s, 267.86f * hs, 40.1f * s, 277.16f * hs, 39.59f * s, 286.6f * hs);
        myPath.lineTo(39.59f * s, 286.6f * hs);
        myPath.cubicTo(38.33f * s, 310.15f * hs, 50.82f * s, 330.98f * hs, 69.74f * s, 341.76f * hs);
        myPath.cubicTo(79.31f * s, 347.21f * hs, 90.53f * s, 350.09f * hs, 102.45f * s, 349.45f * hs);
        myPath.lineTo(102.45f * s, 349.45f * hs);
        myPath.cubicTo(111.48f * s, 348.96f * hs, 120.37f * s, 350.54f * hs, 128.51f * s, 353.91f * hs);
        myPath.cubicTo(136.66f * s, 357.28f * hs, 144.06f * s, 362.46f * hs, 150.09f * s, 369.18f * hs);
        myPath.lineTo(150.09f * s, 369.18f * hs);
        myPath.cubicTo(167.61f * s, 388.69f * hs, 194.76f * s, 393.79f * hs, 217.32f * s, 384.5f * hs);
        myPath.cubicTo(225.33f * s, 381.2f * hs, 232.76f * s, 376.09f * hs, 238.98f * s, 369.17f * hs);
        myPath.lineTo(238.98f * s, 369.17f * hs);
        myPath.cubicTo(244.76f * s, 362.74f * hs, 251.78f * s, 357.72f * hs, 259.51f * s, 354.34f * hs);
        myPath.cubicTo(267.94f * s, 350.66f * hs, 277.21f * s, 348.92f * hs, 286.63f * s, 349.43f * hs);
        myPath.lineTo(286.63f * s, 349.43f * hs);
        myPath.cubicTo(303.21f * s, 350.32f * hs, 318.44f * s, 344.39f * hs, 329.76f * s, 334.21f * hs);
        myPath.cubicTo(342.66f * s, 322.6f * hs, 350.49f * s, 305.47f * hs, 349.48f * s, 286.57f * hs);
        myPath.lineTo(349.48f * s, 286.57f * hs);
        myPath.cubicTo(348.99f * s, 277.54f * hs, 350.57f * s, 268.65f * hs, 353.94f * s, 260.51f * hs);
        myPath.cubicTo(357.31f * s, 252.36f * hs, 362.49f * s, 244.96f * hs, 369.21f * s, 238.93f * hs);
        myPath.lineTo(369.21f * s, 238.93f * hs);
        myPath.cubicTo(387.53f * s, 222.48f * hs, 393.15f * s, 197.53f * hs, 386.07f * s, 175.86f * hs);
        myPath.cubicTo(382.94f * s, 166.27f * hs, 377.31f * s, 157.32f * hs, 369.21f * s, 150.04f * hs);
        myPath.close();

        canvas.clipPath(myPath);
        shapePaint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(image, 0, 0, shapePaint);

        if (borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(borderWidth);
            strokePaint.setColor(context.getResources().getColor(R.color.bg_color));
            strokePaint.setAntiAlias(true);
            canvas.drawPath(myPath, strokePaint);
        }

        return convertedBitmap;
    }

}
