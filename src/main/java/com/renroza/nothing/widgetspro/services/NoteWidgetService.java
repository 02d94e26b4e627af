package com.renroza.nothing.widgetspro.services;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.renroza.nothing.widgetspro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Feeds the note widgets' list (NoteWidget, NoteWidgetR): the bullet lines the note screens save in
 * "ReminderPrefs_<id>" under "content_<id>", joined by newlines; a row tap opens the note screen through
 * the widget's template intent.
 */
public class NoteWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Without the extra, the id is INVALID_APPWIDGET_ID, and that id is the one put into the
        // preference file and key names.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // The factory keeps the application context rather than this service.
        return new NoteLinesFactory(getApplicationContext(), appWidgetId);
    }

    static final class NoteLinesFactory implements RemoteViewsFactory {
        private final Context context;
        private final int appWidgetId;
        private final List<String> lines = new ArrayList<>();

        NoteLinesFactory(Context context, int appWidgetId) {
            this.context = context;
            this.appWidgetId = appWidgetId;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            lines.clear();
            String content = context.getSharedPreferences("ReminderPrefs_" + appWidgetId, Context.MODE_PRIVATE)
                    .getString("content_" + appWidgetId, "");
            // Empty content gives no rows. Otherwise every line is a row, blank ones included,
            // unlike the clipboard list. "a\n\nb" gives three rows, while a trailing newline adds
            // none because split drops trailing empty strings.
            if (!content.isEmpty()) {
                lines.addAll(Arrays.asList(content.split("\n")));
            }
        }

        @Override
        public void onDestroy() {
            lines.clear();
        }

        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.item_note_line);
            // There is no bounds check here, so position must be below the count from the last
            // onDataSetChanged.
            row.setTextViewText(R.id.note_line_text, lines.get(position));
            // An empty fill-in intent still makes the row clickable. Every row then fires the
            // widget's template intent unchanged.
            row.setOnClickFillInIntent(R.id.note_line_text, new Intent());
            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
