package com.renroza.nothing.widgetspro.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.EditNameActivity;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The owner-name widget opens EditNameActivity; the saved name is what it shows, an empty one is not saved. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class OwnerWidgetRTest {

    @Test
    public void nameSavedInTheEditorIsShownByTheWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("OwnerWidgetR", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(OwnerWidgetR.class);
        // Until a name is saved the widget shows the loading string.
        assertEquals(app.getString(R.string.loading), ((TextView) host.view(id).findViewById(R.id.owner_name)).getText().toString());

        host.view(id).findViewById(R.id.owner_widget_root).performClick();
        EditNameActivity screen = Robolectric.buildActivity(EditNameActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        EditText name = screen.findViewById(R.id.editTextName);
        // The editor opens with the default owner name filled in.
        assertEquals(app.getString(R.string.default_owner), name.getText().toString());
        name.setText("");
        screen.findViewById(R.id.btnSave).performClick();
        // An empty name is not saved and the screen stays open.
        assertFalse(screen.isFinishing());

        name.setText("Ada");
        screen.findViewById(R.id.btnSave).performClick();
        // A non-empty name finishes the screen, and the widget shows it with no idling of the main
        // looper.
        assertTrue(screen.isFinishing());
        assertEquals("Ada", ((TextView) host.view(id).findViewById(R.id.owner_name)).getText().toString());
    }
}
