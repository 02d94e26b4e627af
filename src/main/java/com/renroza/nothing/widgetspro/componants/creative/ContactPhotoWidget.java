package com.renroza.nothing.widgetspro.componants.creative;

import widget.photo.BitmapCache;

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
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity3;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widget.photo.PhotoLoadTask;

import java.io.InputStream;

/**
 * App widget provider for the square contact card: draws the name as a bitmap, sizes the layout
 * from the host's reported size and wires call, message and configure taps.
 */
public class ContactPhotoWidget extends AppWidgetProvider {
    public static final BitmapCache bitmapCache;

    static {
        // maxMemory is in bytes, so dividing by 1024 gives KiB and the cache gets a quarter of
        // that; a 256 MiB heap gives 65536.
        int cacheSize = (int)(Runtime.getRuntime().maxMemory() / 1024) / 4; // 使用1/4的可用内存
        bitmapCache = new BitmapCache(cacheSize, 5);
    }

    /**
     * Rebuilds the whole RemoteViews for one widget id and pushes it; options may be null, in
     * which case no sizing or name bitmap is applied.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences widgetPrefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);

        String contactName = widgetPrefs.getString("contact_name_" + appWidgetId, "Tap to select a contact");

        // Names longer than 13 characters keep their first 13 plus "..", so the drawn text is at
        // most 15 characters wide.
        if (contactName.length() > 13) {
            contactName = contactName.substring(0, 13) + "..";
        }
        String contactPhone = widgetPrefs.getString("contact_phone_" + appWidgetId, null);
        String photoUriString = widgetPrefs.getString("contact_photo_" + appWidgetId, null);

        final SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);

        // The flag is keyed by this class's simple name; when false the locked layout is shown,
        // yet the later view calls still target ids from the full layout.
        boolean isPremium = sharedPreferences.getBoolean("ContactPhotoWidget", false);

        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        if (!isPremium){
            views = new RemoteViews(context.getPackageName(), R.layout.widget_locked);
            Intent secondaryIntent = new Intent(Intent.ACTION_VIEW);
            secondaryIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // Request code 0 is shared by every locked widget, which is fine because the store
            // intent is identical for all of them.
            PendingIntent secondaryPendingIntent = PendingIntent.getActivity
                    (context, 0, secondaryIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_image, secondaryPendingIntent);
        } else if (sharedPreferences.getBoolean("material_you",false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.contact_widget_container);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_container);
        }
        // The placeholder is set first so the card has an image until the background photo load
        // finishes and updates the widget itself.
        views.setImageViewResource(R.id.default_photo, R.drawable.default_profile_pic);

        if (photoUriString != null) {
            // The photo is decoded on a separate thread so this call, which may run on the main
            // thread inside a broadcast, returns without waiting on the content resolver.
            PhotoLoadTask task = new PhotoLoadTask(appWidgetManager,appWidgetId, context, photoUriString,5);
            Thread thread = new Thread(task);
            thread.start();

        }

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // 正方形区域控制
            float squareSize;
            // Short hosts cap the square at maxWidthForScaling dp; tall ones use the smaller of
            // width and height, e.g. 180x160 gives 160.
            if (minHeight < minHeightThreshold) {
                // 高度小于阈值时，限制最大边长
                squareSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                // 高度大于阈值时，直接取最小边作为边长
                squareSize = Math.min(minWidth, minHeight);
            }

            // 将值作为dp大小传递
            views.setViewLayoutHeight(R.id.root_layout, squareSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.root_layout, squareSize, TypedValue.COMPLEX_UNIT_DIP);



            // The name band is a quarter of the square, so 160 dp gives a 40 dp band.
            views.setViewLayoutHeight(R.id.widget_name_bg, squareSize / 4, TypedValue.COMPLEX_UNIT_DIP);

            // 设置照片视图
            views.setViewLayoutHeight(R.id.default_photo, squareSize,  TypedValue.COMPLEX_UNIT_DIP);
            // Both photo views share the same 45% width so the loaded photo replaces the
            // placeholder without a layout shift.
            views.setViewLayoutWidth(R.id.default_photo, squareSize * 0.45f,  TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.photo_image, squareSize,  TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_image, squareSize * 0.45f, TypedValue.COMPLEX_UNIT_DIP);

            // 设置按钮容器
            float buttonSize = squareSize * 0.5f;
            views.setViewLayoutHeight(R.id.callBtn, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.callBtn, buttonSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.messageBtn, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.messageBtn, buttonSize, TypedValue.COMPLEX_UNIT_DIP);

            // 计算联系人文字行数并动态调整字体大小
            float textSize = squareSize * 0.08f; // 基础字体大小
// 字体缩放逻辑
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The name is rendered into a bitmap rather than a TextView so the asset font can be used
        // inside RemoteViews.
        float density = metrics.density;
        int densityDpi = metrics.densityDpi;
        // widthDp is the screen width, not the widget width, and only feeds the size buckets
        // below.
        int widthDp = (int) (metrics.widthPixels / metrics.density);

        // 获取屏幕密度缩放因子
        float densityScale;
        // Buckets are upper bounds checked in order, so a 420 dpi screen falls into the xxhdpi
        // bucket at 1.1.
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) { // ldpi设备
            densityScale = 0.75f;
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) { // mdpi设备
            densityScale = 0.8f;
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) { // hdpi设备
            densityScale = 0.9f;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) { // xhdpi和xxhdpi设备
            densityScale = 1.1f;
        } else {
            densityScale = 1.2f; // xxxhdpi及以上
        }
        // 基于尺寸的缩放因子
        float sizeScale;
        // A 411 dp wide phone lands in the 0.95 bucket.
        if (widthDp <= 320) {
            sizeScale = 0.85f;
        } else if (widthDp <= 480) {
            sizeScale = 0.95f;
        } else if (widthDp <= 720) {
            sizeScale = 1.0f;
        } else {
            sizeScale = 1.1f;
        }

// 最终字体大小计算
        textSize = textSize * density * densityScale * sizeScale;

// 创建Paint对象
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setLinearText(true);


        int nightModeFlags = context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;


        // 动态设置文字颜色
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isMaterialYou = appPrefs.getBoolean("material_you", false);
        if (isMaterialYou) {
            textPaint.setColor(context.getColor(nightModeFlags == Configuration.UI_MODE_NIGHT_YES ?
                    R.color.widget_text_md3_dark :
                    R.color.widget_text_md3));
        } else {
            textPaint.setColor(context.getColor(nightModeFlags == Configuration.UI_MODE_NIGHT_YES ?
                    R.color.widget_text_color :
                    R.color.widget_text_color_black));
        }




        // 设置自定义字体
        try {
            // A missing or unreadable font asset falls back to the default typeface rather than
            // leaving the name undrawn.
            Typeface nothingFont = Typeface.createFromAsset(context.getAssets(), "fonts/nothing_5_7.ttf");
            textPaint.setTypeface(nothingFont);
        } catch (Exception e) {
            Log.e("ContactPhotoWidget", "Error loading font", e);
            textPaint.setTypeface(Typeface.DEFAULT);
        }

        // 分割文本为多行
        String[] lines = contactName.toUpperCase().split("\n");

        int padding = (int)(8 * metrics.density);


        int maxWidth = 0;
        int totalHeight = 0;


        for (String line : lines) {
            // Width is the widest line; height adds one full ascent-to-descent span per line.
            int lineWidth = (int) textPaint.measureText(line);
            maxWidth = Math.max(maxWidth, lineWidth);
            totalHeight += (int)(textPaint.descent() - textPaint.ascent());
        }

        // 调整总尺寸计算
        int bitmapWidth = maxWidth +padding * 2;
        int bitmapHeight = totalHeight + padding * 2;

        // 确保尺寸至少为1
        bitmapWidth = bitmapWidth > 0 ? bitmapWidth : 1;
        bitmapHeight = bitmapHeight > 0 ? bitmapHeight : 1;

        Bitmap textBitmap;
        try {
            textBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Log.e("ContactPhotoWidget", "OutOfMemoryError creating bitmap", e);
            // 如果内存不足，创建一个较小的位图
            textBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
        }

        Canvas canvas = new Canvas(textBitmap);

        // 绘制文本行
        float y = padding - textPaint.ascent();
        for (String line : lines) {
            canvas.drawText(line, padding, y, textPaint);
            y += textPaint.descent() - textPaint.ascent();
        }

        // Tagging the bitmap with the screen density keeps the host from rescaling the already
        // pixel-sized text.
        textBitmap.setDensity(densityDpi);
        views.setImageViewBitmap(R.id.contact_name, textBitmap);


        } else {
            Log.d("ContactPhotoWidget", "Options is null for ID: " + appWidgetId);
        }


        Intent appIntent = new Intent(context, ContactPhotoActivity3.class);
        appIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the widget id as the request code keeps each widget's PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT does not overwrite another widget's extra.
        PendingIntent appPendingIntent = PendingIntent.getActivity(context, appWidgetId, appIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.root_layout, appPendingIntent);

        // Without a stored phone number the call and message buttons keep no click action.
        if (contactPhone != null) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactPhone));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Call and SMS share the request code but differ in action and data, so they stay
            // separate PendingIntents.
            PendingIntent callPendingIntent = PendingIntent.getActivity(context, appWidgetId, callIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.callBtn, callPendingIntent);

            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + contactPhone));
            smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent smsPendingIntent = PendingIntent.getActivity(context, appWidgetId, smsIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.messageBtn, smsPendingIntent);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.d("ContactPhotoWidget", "onAppWidgetOptionsChanged triggered for ID: " + appWidgetId);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Removes every per-widget key so ids later reused by the host do not inherit a previous
        // contact.
        SharedPreferences widgetPrefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = widgetPrefs.edit();
        for (int appWidgetId : appWidgetIds) {
            editor.remove("contact_name_" + appWidgetId);
            editor.remove("contact_phone_" + appWidgetId);
            editor.remove("contact_photo_" + appWidgetId);
            editor.remove("contact_id_" + appWidgetId);
        }
        editor.apply();
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each update ensures the theme service is running before views are rebuilt.
        ServiceHelper.startServiceIfNotStarted(context, ContactPhotoWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {

            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Decodes the photo at a reduced sample size, then scales exactly to the target; returns null
     * if the stream cannot be opened or decoding fails.
     */
    public static Bitmap decodeScaledBitmap(Context context, Uri photoUri, int targetWidth, int targetHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only dimensions; the stream is spent afterwards, so it is reopened
            // for the real decode.
            options.inJustDecodeBounds = true;

            InputStream is = context.getContentResolver().openInputStream(photoUri);
            if (is == null) return null;
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            int scaleFactor = 1;
            // Sampling only starts when the image is over twice the target; e.g. 4000 px for a 500
            // px target doubles to 4, then halves to 2, decoding at 2000 px.
            if (options.outHeight > targetHeight * 2 || options.outWidth > targetWidth * 2) {
                final int halfHeight = options.outHeight / 2;
                final int halfWidth = options.outWidth / 2;
                while ((halfHeight / scaleFactor) >= targetHeight * 2 
                       && (halfWidth / scaleFactor) >= targetWidth * 2) {
                    scaleFactor *= 2;
                }
                if (scaleFactor > 1) {
                    scaleFactor = scaleFactor / 2;
                }
            }

            options.inSampleSize = scaleFactor;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;

            is = context.getContentResolver().openInputStream(photoUri);
            if (is == null) return null;
            
            Bitmap originalBitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();

            // The final resize forces exact target dimensions, which can distort an image whose
            // aspect ratio differs from the target.
            if (originalBitmap != null && 
                (originalBitmap.getWidth() != targetWidth || originalBitmap.getHeight() != targetHeight)) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, targetWidth, targetHeight, true);
                // createScaledBitmap may return the same instance, which must not be recycled
                // before being returned.
                if (originalBitmap != scaledBitmap) {
                    originalBitmap.recycle();
                }
                return scaledBitmap;
            }

            return originalBitmap;
        } catch (Exception e) {
            Log.e("ContactPhotoWidget", "Error decoding bitmap", e);
            return null;
        }
    }

    }
