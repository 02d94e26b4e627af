package com.renroza.nothing.widgetspro.services;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.renroza.nothing.widgetspro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a clipboard widget: the lines saved under "content_<id>" in "ReminderPrefs_<id>". Each
 * row's fill-in intent carries its text as "item_text", which the widget copies on a tap. The
 * variant picks the row layout: 1 for ClipBoardListWidget (tinted with its "bgColor"), 0 for
 * ClipBoardListWidgetR.
 */
public final class ClipBoardRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Holds whatever context the caller passes in. Preferences and the row layouts' package are
     * resolved through it.
     */
    private final Context context;
    private final int appWidgetId;
    private final int bgColor;
    private final int variant;
    private final List<String> items = new ArrayList<>();

    public ClipBoardRemoteViewsFactory(Context context, Intent intent, int variant) {
        this.context = context;
        // Without the extra, the id is INVALID_APPWIDGET_ID, and that id is the one put into the
        // preference file and key names.
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // A value of 0 means no tint. getViewAt skips setBackgroundColor for 0, so a colour whose
        // int is 0 can never be applied.
        this.bgColor = intent.getIntExtra("bgColor", 0);
        this.variant = variant;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        String content = context.getSharedPreferences("ReminderPrefs_" + appWidgetId, Context.MODE_PRIVATE)
                .getString("content_" + appWidgetId, "");
        items.clear();
        // Blank and whitespace-only lines are dropped, but kept lines stay untrimmed. For example,
        // "a\n\n  \n b" gives two rows, "a" and " b". Empty content gives no rows.
        for (String line : content.split("\n")) {
            if (!line.trim().isEmpty()) {
                items.add(line);
            }
        }
    }

    @Override
    public void onDestroy() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // A position outside the current list returns null instead of throwing from items.get.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        RemoteViews row = new RemoteViews(context.getPackageName(),
                variant == 1 ? R.layout.clip_board_item : R.layout.clip_board_item_r);
        row.setTextViewText(R.id.clip_item_text, items.get(position));
        if (variant == 1 && bgColor != 0) {
            row.setInt(R.id.clip_item_text, "setBackgroundColor", bgColor);
        }
        // The extra is merged into the widget's template intent, so the tapped row's text reaches
        // it as "item_text".
        row.setOnClickFillInIntent(R.id.clip_item_text, new Intent().putExtra("item_text", items.get(position)));
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and not stable, so after any edit the rows are matched by index
        // only.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
