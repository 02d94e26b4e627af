package com.renroza.nothing.widgetspro.componants.personalization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.PersonalizeNameActivity;
import com.renroza.nothing.widgetspro.activities.PersonalizeNameActivityR;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The name widgets: placed, tapped to their name screen, a typed name saved and drawn by the widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NameWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Null when the slot holds no bitmap, so callers can assert that a name has been drawn.
     */
    private static Bitmap nameImage(View widget) {
        ImageView image = widget.findViewById(R.id.textImage);
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    /** Places the widget, taps it, saves {@code name} in the screen it opens; returns the widget id. */
    private int placeAndName(WidgetHost host, Class<?> widget, Class<? extends Activity> screenClass, String name) throws Exception {
        // Unlock flag keyed by the class's simple name.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget.getSimpleName(), true).commit();
        int id = host.place(widget, new int[] {200, 200});
        host.view(id).findViewById(R.id.namewidget).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(screenClass.getName(), open.getComponent().getClassName());
        // The screen learns which widget to name from this extra; the saved key below carries the
        // same id.
        assertEquals(id, open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        Activity screen = Robolectric.buildActivity(screenClass, open).setup().get();
        EditText input = screen.findViewById(R.id.nameInput);
        // "Your Name" is prefilled when nothing has been saved for this id.
        assertEquals("Your Name", input.getText().toString());
        input.setText(name);
        screen.findViewById(R.id.save_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Names are stored per widget as "nametext_" + id, so two placed widgets keep separate
        // names.
        assertEquals(name, app.getSharedPreferences("NameWidgetPrefs", 0).getString("nametext_" + id, null));
        return id;
    }

    @Test
    public void aTypedNameIsDrawnByTheWidget() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(NameWidget.class, new int[] {200, 200});
        // No purchase flag yet, so the locked layout has no name image but carries the lock view.
        assertNull(host.view(id).findViewById(R.id.textImage));   // locked: the store prompt, no name
        assertNotNull(host.view(id).findViewById(R.id.lockk));
        Bitmap before = nameImage(host.view(placeAndName(host, NameWidget.class, PersonalizeNameActivity.class, "Ada")));
        assertNotNull(before);
        // A second widget of the same class gets its own id and its own name.
        int other = placeAndName(host, NameWidget.class, PersonalizeNameActivity.class, "Ada Lovelace Byron King");
        // a longer name wraps onto more lines: a taller bitmap
        assertFalse(before.getHeight() >= nameImage(host.view(other)).getHeight());
    }

    @Test
    public void theRVariantSavesThroughItsOwnScreen() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = placeAndName(host, NameWidgetR.class, PersonalizeNameActivityR.class, "Grace");
        assertNotNull(nameImage(host.view(id)));
    }
}
