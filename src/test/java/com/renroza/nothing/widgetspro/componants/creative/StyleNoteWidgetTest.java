package com.renroza.nothing.widgetspro.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.NoteEditActivity;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A note written in NoteEditActivity is what the styled-note widget shows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class StyleNoteWidgetTest {

    @Test
    public void noteWrittenInTheEditorIsShownByTheWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("StyleNoteWidget", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(StyleNoteWidget.class);
        // With nothing saved the widget shows the two-line placeholder.
        assertEquals("What's on your mind?\nWrite here.", ((TextView) host.view(id).findViewById(R.id.note_text)).getText().toString());

        host.view(id).findViewById(R.id.cardView).performClick();
        // The card's intent is kept and used for both visits to the editor.
        Intent edit = shadowOf(app).getNextStartedActivity();
        NoteEditActivity screen = Robolectric.buildActivity(NoteEditActivity.class, edit).setup().get();
        EditText input = screen.findViewById(R.id.noteInput);
        input.setText("Buy milk");
        screen.findViewById(R.id.saveButton).performClick();
        // The widget is read only after the main looper has run what the save posted.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        // Saving finishes the screen with RESULT_OK and a "Note saved" toast.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Note saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Buy milk", ((TextView) host.view(id).findViewById(R.id.note_text)).getText().toString());
        // a second visit starts from the saved text
        NoteEditActivity again = Robolectric.buildActivity(NoteEditActivity.class, edit).setup().get();
        // The second visit starts from the saved text, not the placeholder.
        assertEquals("Buy milk", ((EditText) again.findViewById(R.id.noteInput)).getText().toString());
    }
}
