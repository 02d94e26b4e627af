package com.renroza.nothing.widgetspro.componants.personalization;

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
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.PhotoLoveActivityR;

/**
 * Two-photo widget configured by PhotoLoveActivityR: shows the images saved under "image1_"/"image2_" + id in
 * the "PhotoLoveSquareR" preferences, in black and white when "bws_" + id is set; a tap opens the screen.
 * Written from its screen (no twin in the code); locked behind its unlock pref like the others.
 */
public class PhotoLoveSquareR extends AppWidgetProvider {

    /**
     * Each id in the batch is drawn on its own; an empty array draws nothing.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // Until this widget's unlock flag is set in the default preferences, only the lock layout
        // is shown, its tap opens the store page, and no photo is read.
        if (!prefs.getBoolean("PhotoLoveSquareR", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_lock);
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), playStoreIntent);
            // Request code 0 is shared by every locked instance, so FLAG_UPDATE_CURRENT lets each
            // new store intent replace the one before.
            views.setOnClickPendingIntent(R.id.lockk, PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.photo_love_square);
            SharedPreferences widgetPrefs = context.getSharedPreferences("PhotoLoveSquareR", Context.MODE_PRIVATE);
            // One grayscale flag applies to both images of the same widget.
            boolean grayscale = widgetPrefs.getBoolean("bws_" + appWidgetId, false);
            setImage(views, R.id.love_image1, widgetPrefs.getString("image1_" + appWidgetId, null), grayscale);
            setImage(views, R.id.love_image2, widgetPrefs.getString("image2_" + appWidgetId, null), grayscale);
            Intent intent = new Intent(context, PhotoLoveActivityR.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The widget id as request code keeps one PendingIntent per instance. With a shared
            // code, FLAG_UPDATE_CURRENT would overwrite the id extra, and every tap would open the
            // screen for the last widget drawn.
            views.setOnClickPendingIntent(R.id.love_root, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /** A missing or unreadable file leaves the layout's placeholder. */
    public static void setImage(RemoteViews views, int viewId, String path, boolean grayscale) {
        Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
        if (bitmap == null) {
            return;
        }
        if (grayscale) {
            // The filtered copy goes into a new ARGB_8888 bitmap because the decoded bitmap may be
            // immutable and cannot be drawn on in place.
            Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
            bitmap = gray;
        }
        views.setImageViewBitmap(viewId, bitmap);
    }
}
