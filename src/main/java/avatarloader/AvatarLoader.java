package avatarloader;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.creative.ContactWidgetProvider2;
import com.renroza.nothing.widgetspro.componants.creative.ContactWidgetProvider2R;

/**
 * Loads one contact avatar of a four-slot contact widget off the main thread, caches it in that
 * widget's cache, and pushes it into the slot's avatar view on the main looper. variant 0 is
 * ContactWidgetProvider2, any other value ContactWidgetProvider2R.
 */
public final class AvatarLoader implements Runnable {
    public final AppWidgetManager appWidgetManager;
    public final int appWidgetId;
    public final Context context;
    public final String photoUri;
    public final int avatarViewId;
    public final int variant;

    public AvatarLoader(AppWidgetManager appWidgetManager, int appWidgetId, Context context, String photoUri, int avatarViewId, int variant) {
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.context = context;
        this.photoUri = photoUri;
        this.avatarViewId = avatarViewId;
        this.variant = variant;
    }

    @Override
    public final void run() {
        // A slot is a quarter of the widget's width; without options the slot falls back to 48 dp.
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // For example, a 320 dp wide widget gives 80 dp per slot. The > 0 test also sends a
        // missing width key to 48.
        int dp = options != null && options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) > 0
                ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) / 4 : 48;
        // Converted to pixels, because decoding and the cache key work in bitmap pixels. For
        // example, 80 dp at density 3 gives 240 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        // The key holds the size too, so a resized widget gets a bitmap of its new size.
        String cacheKey = photoUri + "_" + size;
        // Each variant has its own cache, and a bitmap is looked up and stored only in the cache
        // of this loader's variant.
        Bitmap bitmap = (Bitmap) (variant == 0 ? ContactWidgetProvider2.bitmapCache : ContactWidgetProvider2R.bitmapCache).get(cacheKey);
        if (bitmap == null) {
            Uri uri = Uri.parse(photoUri);
            // Decoding runs on this worker thread; only the finished bitmap goes to the main
            // looper.
            bitmap = variant == 0 ? ContactWidgetProvider2.decodeScaledBitmap(context, uri, size, size)
                    : ContactWidgetProvider2R.decodeScaledBitmap(context, uri, size, size);
            if (bitmap == null) {
                // The placeholder the provider set stays in the slot.
                return;
            }
            (variant == 0 ? ContactWidgetProvider2.bitmapCache : ContactWidgetProvider2R.bitmapCache).put(cacheKey, bitmap);
        }
        // bitmap is reassigned above, so the inner class cannot capture it; this final copy can.
        final Bitmap avatar = bitmap;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The layout must be the one the provider chose, as a partial update only adds
                    // this one change to the views the host already has.
                    RemoteViews views = new RemoteViews(context.getPackageName(),
                            PreferenceManager.getDefaultSharedPreferences(context).getBoolean("material_you", false)
                                    ? R.layout.contact_widget_provider2_r_you : R.layout.contact_widget_provider2_r);
                    views.setImageViewBitmap(avatarViewId, avatar);
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
                } catch (Exception e) {
                    Log.e("AvatarLoader", "Error updating widget with avatar", e);
                }
            }
        });
    }
}
