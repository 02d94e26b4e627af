package tasks;

import android.appwidget.AppWidgetManager;

import com.renroza.nothing.widgetspro.R;

/**
 * Follow-up the month calendar providers post a moment after a resize: the grid's remote adapter
 * reloads its cells, so the day cells are laid out again for the new size. The kind tells the
 * caller apart (0: CalendarWidgetProvider, 1: CalendarWidgetProviderR); both use the same grid.
 */
public class WidgetOptionsUpdateTask implements Runnable {
    private final AppWidgetManager appWidgetManager;
    private final int appWidgetId;
    private final int kind;

    public WidgetOptionsUpdateTask(AppWidgetManager appWidgetManager, int appWidgetId, int kind) {
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.kind = kind;
    }

    @Override
    public void run() {
        // This only tells the host that the collection changed; the grid's factory then reloads
        // and rebuilds its cells. Both kinds take this same step.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.calendar_grid);
    }
}
