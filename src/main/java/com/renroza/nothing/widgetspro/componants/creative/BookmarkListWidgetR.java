package com.renroza.nothing.widgetspro.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.BookmarkActivityR;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.BookmarkWidgetServiceR;

import prefs.PrefsAccess;

/**
 * Bookmark list widget: its rows come from BookmarkWidgetServiceR (the bookmarks BookmarkActivityR
 * saves for this widget) and a tap on a row opens that bookmark's URL; the pencil opens the editor.
 * Written after its twin ClipBoardListWidgetR.
 */
public class BookmarkListWidgetR extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, BookmarkListWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // While this flag is false or missing, an unlicensed layout with a store link is used. The
        // list adapter and the click intents are still attached to it.
        if (prefs.getBoolean("BookmarkListWidgetR", false)) {
            views = prefs.getBoolean("material_you", false)
                    ? new RemoteViews(context.getPackageName(), R.layout.bookmark_list_widget_r_you)
                    : new RemoteViews(context.getPackageName(), R.layout.bookmark_list_widget_r);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, market,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }

        Intent serviceIntent = PrefsAccess.createIntent(context, BookmarkWidgetServiceR.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Extras do not count when intents are compared, so the intent's own URI is set as its
        // data. This keeps each widget's service intent, and so its list data, separate.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.bookmark_list, serviceIntent);
        views.setEmptyView(R.id.bookmark_list, R.id.bookmark_list);

        // Each row fills in its URL as the data of this view intent.
        PendingIntent openUrl = PendingIntent.getActivity(context, appWidgetId, new Intent(Intent.ACTION_VIEW),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // The template must be mutable so that each row's fill-in intent can set its URL. It is
        // keyed by the widget id so that widgets do not share it.
        views.setPendingIntentTemplate(R.id.bookmark_list, openUrl);

        Intent editIntent = new Intent(context, BookmarkActivityR.class);
        editIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id is the request code because extras are not part of PendingIntent identity.
        // With a shared code, FLAG_UPDATE_CURRENT would give every pencil the last widget's id.
        views.setOnClickPendingIntent(R.id.note_pencil, PendingIntent.getActivity(context, appWidgetId, editIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        appWidgetManager.updateAppWidget(appWidgetId, views);
        // This makes the list reload its rows from the service on every update.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.bookmark_list);
    }
}
