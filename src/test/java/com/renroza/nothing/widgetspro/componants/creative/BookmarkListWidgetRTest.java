package com.renroza.nothing.widgetspro.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.BookmarkActivityR;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;
import com.renroza.nothing.widgetspro.services.BookmarkWidgetServiceR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Bookmarks added in BookmarkActivityR are the widget's rows; a row carries its URL for the widget's view intent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class BookmarkListWidgetRTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private RemoteViewsService.RemoteViewsFactory rows(int id) {
        Intent bind = new Intent(app, BookmarkWidgetServiceR.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService service = Robolectric.buildService(BookmarkWidgetServiceR.class, bind).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(bind);
        // Rows load on onDataSetChanged, as when a host binds, so getCount would not reflect saved
        // bookmarks without it.
        factory.onDataSetChanged();
        return factory;
    }

    /** A row as the launcher's list shows it: marked as a collection child, so its fill-in intent is kept. */
    private View show(RemoteViews row) throws Exception {
        // addFlags is not public API, hence reflection. Without the flag, apply does not keep the
        // row's fill-in intent.
        RemoteViews.class.getMethod("addFlags", int.class).invoke(row, 2); // FLAG_WIDGET_IS_COLLECTION_CHILD
        return row.apply(app, new FrameLayout(app));
    }

    /** The URL a tap on the row fills into the widget's ACTION_VIEW template. */
    private static String urlOf(View row) throws Exception {
        // The tag id and the mFillIntent field are framework internals reached by reflection;
        // their names depend on the Android level Robolectric runs.
        int tag = Class.forName("com.android.internal.R$id").getField("fillInIntent").getInt(null);
        Object response = row.getTag(tag); // RemoteViews.RemoteResponse holding the fill-in intent
        java.lang.reflect.Field fill = response.getClass().getDeclaredField("mFillIntent");
        fill.setAccessible(true);
        return ((Intent) fill.get(response)).getDataString();
    }

    @Test
    public void bookmarkAddedInTheEditorIsARowThatOpensItsUrl() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("BookmarkListWidgetR", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(BookmarkListWidgetR.class);
        // A new widget starts with three bookmarks.
        assertEquals(3, rows(id).getCount());

        host.view(id).findViewById(R.id.note_pencil).performClick();
        BookmarkActivityR screen = Robolectric.buildActivity(BookmarkActivityR.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.nameEditText)).setText("News");
        screen.findViewById(R.id.addButton).performClick();
        // A name without a URL is refused with a toast and adds no row.
        assertEquals("Please enter both name and URL", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.urlEditText)).setText("example.org/news");
        screen.findViewById(R.id.addButton).performClick();

        RemoteViewsService.RemoteViewsFactory factory = rows(id);
        // The new bookmark is appended after the three defaults, at index 3.
        assertEquals(4, factory.getCount());
        View row = show(factory.getViewAt(3));
        assertEquals("News", ((TextView) row.findViewById(R.id.bookmark_item_text)).getText().toString());
        assertEquals("https://example.org/news", urlOf(row.findViewById(R.id.bookmark_item_text)));
        assertTrue(urlOf(show(factory.getViewAt(0)).findViewById(R.id.bookmark_item_text)).startsWith("https://www.google.com"));
    }
}
