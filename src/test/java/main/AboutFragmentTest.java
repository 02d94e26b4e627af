package main;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renroza.nothing.widgetspro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about screen shows the app's name and the version the manifest gives. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {
    @Test
    public void showsNameAndVersion() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The theme is set before the fragment is added, so its layout inflates with the app's
        // style.
        activity.setTheme(R.style.Theme_WidgetsPro);
        AboutFragment fragment = new AboutFragment();
        // commitNow attaches the fragment at once, so requireView works on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) fragment.requireView().findViewById(R.id.about_app_name)).getText().toString());
        // The expected string follows the manifest's version name and must change with it.
        assertEquals("Version 7.1.1", ((TextView) fragment.requireView().findViewById(R.id.about_version)).getText().toString());
    }
}
