package app.widget2;

import android.appwidget.AppWidgetProvider;

/**
 * Abstract and empty, so it cannot be registered as a widget itself.
 */
public abstract class Search5Widget extends AppWidgetProvider {
}
