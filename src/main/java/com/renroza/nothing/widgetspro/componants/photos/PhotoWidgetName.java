package com.renroza.nothing.widgetspro.componants.photos;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.PhotoActivityName;

import widgetids.WidgetUtils;

/**
 * Photo + name widget configured by PhotoActivityName: shows the photo saved under "imagePD_" + id
 * and the name saved under "namePD_" + id in the "WidgetPrefsPD" preferences; a tap opens the
 * screen. Written from its screen's save listener (PhotoSaveClickListener) and the catalogue: no
 * file of it exists. Locked behind its unlock pref like the others.
 */
public class PhotoWidgetName extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // The unlock key for this provider is its own class name.
            updateWidget(context, appWidgetManager, appWidgetId, "PhotoWidgetName", PhotoActivityName.class);
        }
    }

    /** Draws one widget; PhotoWidgetNameR passes its own unlock key and screen. */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String unlockKey, Class<?> screen) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // The unlock key selects which flag in the default preferences unlocks the widget. A
        // locked instance shows material_you_for_2 with a store link.
        if (!prefs.getBoolean(unlockKey, false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.applyPackageUri(context, new StringBuilder("market://details?id="), playStoreIntent);
            // Request code 0 is shared by every locked instance; FLAG_UPDATE_CURRENT lets the
            // latest store intent replace the earlier one.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.photo_widget_name);
            SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
            String imagePath = widgetPrefs.getString("imagePD_" + appWidgetId, null);
            // A missing or unreadable file leaves the layout's background showing.
            Bitmap bitmap = imagePath != null ? BitmapFactory.decodeFile(imagePath) : null;
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.photoNameImage, bitmap);
            }
            // With no saved name, the text view is set to an empty string.
            views.setTextViewText(R.id.photoNameText, widgetPrefs.getString("namePD_" + appWidgetId, ""));
            Intent intent = new Intent(context, screen);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The widget id as request code keeps one tap intent per instance, so each tap opens
            // the screen for its own widget id.
            views.setOnClickPendingIntent(R.id.photoNameRoot, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
