package com.renroza.nothing.widgetspro.services;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.Gson;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.BookmarkActivityR;
import com.renroza.nothing.widgetspro.activities.BookmarkListType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rows of BookmarkListWidgetR: the bookmarks saved as JSON under "bookmarks_json_<id>" in
 * "BookmarkPrefs_<id>" (BookmarkActivityR's defaults until it has saved any). A row shows the name
 * and fills in its URL, which the widget's template opens.
 */
public final class BookmarkRemoteViewsFactoryR implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private final int appWidgetId;
    private final List<model.Bookmark> bookmarks = new ArrayList<>();

    public BookmarkRemoteViewsFactoryR(Context context, Intent intent) {
        this.context = context;
        // If the extra is missing, the id is INVALID_APPWIDGET_ID, and the prefs of that id are
        // read.
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Example: widget 7 reads "bookmarks_json_7" from "BookmarkPrefs_7".
        String json = context.getSharedPreferences("BookmarkPrefs_" + appWidgetId, Context.MODE_PRIVATE)
                .getString("bookmarks_json_" + appWidgetId, "");
        bookmarks.clear();
        // Only a missing or empty value falls back to the defaults. A saved "[]" gives no rows,
        // and a saved "null" also gives none.
        if (json.isEmpty()) {
            bookmarks.addAll(Arrays.asList(BookmarkActivityR.DEFAULT_BOOKMARKS));
        } else {
            List<model.Bookmark> saved = new Gson().fromJson(json, new BookmarkListType().getType());
            if (saved != null) {
                bookmarks.addAll(saved);
            }
        }
    }

    @Override
    public void onDestroy() {
        bookmarks.clear();
    }

    @Override
    public int getCount() {
        return bookmarks.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Out-of-range positions give null, and the host shows its default loading view.
        if (position < 0 || position >= bookmarks.size()) {
            return null;
        }
        model.Bookmark bookmark = bookmarks.get(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.bookmark_item);
        row.setTextViewText(R.id.bookmark_item_text, bookmark.name);
        // The URL is merged into the template's PendingIntent as its data; Uri.parse does not
        // validate it.
        row.setOnClickFillInIntent(R.id.bookmark_item_text, new Intent().setData(Uri.parse(bookmark.url)));
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses bookmark_item; this count must rise if another row layout is added.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so rows keep no identity across reloads.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
