package com.renroza.nothing.widgetspro.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.NoteActivity;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;
import com.renroza.nothing.widgetspro.services.NoteWidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Notes list: lines added in NoteActivity are the widget's rows, its title the widget's header. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class NoteWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Binds the widget's list service with the widget id in the intent, as a host does; each call
     * builds a fresh factory that reads what is stored now.
     */
    private RemoteViewsService.RemoteViewsFactory rows(int id) {
        Intent bind = new Intent(app, NoteWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService service = Robolectric.buildService(NoteWidgetService.class, bind).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(bind);
        // The factory loads its data before any row or count is read.
        factory.onDataSetChanged();
        return factory;
    }

    @Test
    public void linesWrittenInTheScreenAreTheWidgetsRows() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("NoteWidget", true).commit();
        WidgetHost host = new WidgetHost(app);
        // Placed at 180x180.
        int id = host.place(NoteWidget.class, new int[] {180, 180});
        assertEquals("Note", ((TextView) host.view(id).findViewById(R.id.tvLogo)).getText().toString());
        assertEquals(0, rows(id).getCount());

        host.view(id).findViewById(R.id.header).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        NoteActivity screen = Robolectric.buildActivity(NoteActivity.class, open).setup().get();
        screen.titleInput.setText("Shopping");
        // One character over the limit: the field keeps 50 and a toast says why.
        screen.contentInput.setText("x".repeat(51));
        assertEquals(50, screen.contentInput.length()); // the field keeps 50 characters
        assertEquals("Maximum 50 characters allowed", ShadowToast.getTextOfLatestToast());
        screen.contentInput.setText("milk");
        screen.findViewById(R.id.saveButton).performClick();
        // "milk" was saved without a bullet and "• eggs" with one; the rows read "• milk" and "•
        // eggs", so one bullet each.
        screen.contentInput.setText("• eggs");
        screen.findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Shopping", ((TextView) host.view(id).findViewById(R.id.tvLogo)).getText().toString());
        RemoteViewsService.RemoteViewsFactory factory = rows(id);
        assertEquals(2, factory.getCount());
        // Each row's RemoteViews is applied into a throwaway FrameLayout to read its text.
        assertEquals("• milk", ((TextView) factory.getViewAt(0).apply(app, new FrameLayout(app)).findViewById(R.id.note_line_text)).getText().toString());
        assertEquals("• eggs", ((TextView) factory.getViewAt(1).apply(app, new FrameLayout(app)).findViewById(R.id.note_line_text)).getText().toString());

        // a row removed in the screen leaves the widget's list; the next visit starts from what was saved
        androidx.recyclerview.widget.RecyclerView list = screen.recyclerView;
        // Measured and laid out so the holder at position 0 ("• milk") exists.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.note_row_delete).performClick();
        // The done action on the content field comes before the check that the widget's rows drop
        // to one.
        screen.contentInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1, rows(id).getCount());
        // The same intent opens a second screen, which reads back the saved title and the one
        // remaining item.
        NoteActivity again = Robolectric.buildActivity(NoteActivity.class, open).setup().get();
        assertEquals("Shopping", again.titleInput.getText().toString());
        assertEquals(1, again.items.size());
    }
}
