package com.renroza.nothing.widgetspro.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.EventListActivity;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import data.EventRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Events: an event added, edited or deleted in EventListActivity is what the widget shows next. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class EventWidgetTest {
    /**
     * The application Robolectric builds for this test; the preferences and the event database are
     * reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the text a placed widget's view shows; the cast fails if the id names a view that is
     * not a TextView.
     */
    private String text(WidgetHost host, int id, int view) {
        return ((TextView) host.view(id).findViewById(view)).getText().toString();
    }

    @Test
    public void eventAddedInTheListIsShownByTheWidget() throws Exception {
        // The widget's preference key is turned on before the host places it, as each test here
        // does with its own widget class name.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("EventWidget", true).commit();
        // the repository is one per process: start from no events
        EventRepository.getInstance(app).getWritableDatabase().delete("events", null, null);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(EventWidget.class);
        assertEquals("No upcoming events", text(host, id, R.id.event_title));

        // The tap on the widget is what yields the list's intent, so the screen below starts from
        // the same intent the widget sends.
        host.view(id).findViewById(R.id.event_root).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        EventListActivity screen = Robolectric.buildActivity(EventListActivity.class, open).setup().get();
        screen.findViewById(R.id.fabAdd).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // an empty title adds nothing
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the empty save the dialog is gone and the list still has no rows.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.eventsList)).getAdapter().getItemCount());

        screen.findViewById(R.id.fabAdd).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.eventTitleInput)).setText("Dentist");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The widget is read only after the main looper has run what the save posted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.eventsList)).getAdapter().getItemCount());
        assertEquals("Dentist", text(host, id, R.id.event_title));
        // The date was left as the dialog opened it, and the widget counts that as Today.
        assertEquals("Today", text(host, id, R.id.event_days));

        // a tap on the row edits the event, and the dialog's Delete removes it
        RecyclerView list = screen.findViewById(R.id.eventsList);
        // A RecyclerView has no view holders until it is measured and laid out; 1000x2000 leaves
        // room for the one row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.eventTitleInput)).setText("Dentist 9:00");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dentist 9:00", text(host, id, R.id.event_title));

        // Laid out again after the edit so position 0 holds the current row.
        list = screen.findViewById(R.id.eventsList);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The edit dialog's neutral button is its Delete; with no event left the widget goes back
        // to its empty text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No upcoming events", text(host, id, R.id.event_title));
    }
}
