package com.renroza.nothing.widgetspro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.renroza.nothing.widgetspro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The name screen the all-info widget opens: shows the saved name, saves the new one for its widget. */
@RunWith(RobolectricTestRunner.class)
public class PersonalizeNameActivityR2Test {
    private final Application app = RuntimeEnvironment.getApplication();

    private PersonalizeNameActivityR2 open(int widgetId) {
        // The screen reads the id from the plain "appWidgetId" extra. This is the same string as
        // AppWidgetManager.EXTRA_APPWIDGET_ID.
        Intent intent = new Intent(app, PersonalizeNameActivityR2.class).putExtra("appWidgetId", widgetId);
        return Robolectric.buildActivity(PersonalizeNameActivityR2.class, intent).setup().get();
    }

    @Test
    public void savesTheTypedNameForItsWidget() {
        // commit() writes the name before the screen is built. The key is "nametext_" plus the
        // widget id, here 4.
        app.getSharedPreferences("NameWidgetPrefs", 0).edit().putString("nametext_4", "Grace").commit();
        PersonalizeNameActivityR2 screen = open(4);
        EditText name = screen.findViewById(R.id.name_edit_text);
        assertEquals("Grace", name.getText().toString());

        name.setText("Ada");
        screen.findViewById(R.id.save_button).performClick();
        assertEquals("Ada", app.getSharedPreferences("NameWidgetPrefs", 0).getString("nametext_4", null));
        assertEquals("Name updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // -1 as the fallback makes a missing id in the result fail the check instead of matching.
        assertEquals(4, shadowOf(screen).getResultIntent().getIntExtra("appWidgetId", -1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyNameIsSavedAsTheDefault() {
        PersonalizeNameActivityR2 screen = open(9);
        ((EditText) screen.findViewById(R.id.name_edit_text)).setText("");
        screen.findViewById(R.id.save_button).performClick();
        // Saving an empty field stores "Your Name" under the widget's key, not an empty string.
        assertEquals("Your Name", app.getSharedPreferences("NameWidgetPrefs", 0).getString("nametext_9", null));
    }

    @Test
    public void withoutAWidgetIdTheScreenCloses() {
        // The intent has no widget id, so the screen toasts, cancels and closes.
        PersonalizeNameActivityR2 screen = Robolectric.buildActivity(PersonalizeNameActivityR2.class,
                new Intent(app, PersonalizeNameActivityR2.class)).setup().get();
        assertEquals("Widget ID not found", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
