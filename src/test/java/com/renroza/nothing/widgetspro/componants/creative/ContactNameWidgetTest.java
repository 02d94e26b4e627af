package com.renroza.nothing.widgetspro.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.ContactSelectionActivity;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

/** The contact name widget: a tap picks a contact in ContactSelectionActivity; then it shows the name and a tap dials it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class ContactNameWidgetTest {

    @Test
    public void pickedContactIsShownAndDialled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Contacts.photo is reset because the static field is shared with other tests, and the
        // one-row fake provider is registered for the picker to query.
        ContactWidgetProvider2Test.Contacts.photo = null;
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContactWidgetProvider2Test.Contacts());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ContactNameWidgetProvider", true).commit();
        WidgetHost host = new WidgetHost(app);
        // The expected name bitmap below uses a text size of 72 × 0.18 = 12.96, and that 72
        // matches the 72 in this placement size.
        int id = host.place(ContactNameWidgetProvider.class, new int[] {160, 72});

        host.view(id).findViewById(R.id.widget_container3).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactSelectionActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<ContactSelectionActivity> controller = Robolectric.buildActivity(ContactSelectionActivity.class, started).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        // This polls for up to 100 × 20 ms = 2 s for the list to load. The forced layout gives the
        // RecyclerView a child to tap.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getChildCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());

        ImageView name = host.view(id).findViewById(R.id.contact_name_image);
        // Native graphics mode makes both bitmaps real pixels, so sameAs compares the drawn name
        // against one rendered with the same arguments.
        assertTrue(((BitmapDrawable) name.getDrawable()).getBitmap().sameAs(TextBitmapCreator.createTextBitmap(app, "Ada Lovelace", 72 * 0.18f, 4, 3, false)));
        // Earlier starts are cleared, so the next read is the dial and not something queued from
        // the pick flow.
        shadowOf(app).clearNextStartedActivities();
        // The container that opened the picker now dials the picked number instead.
        host.view(id).findViewById(R.id.widget_container3).performClick();
        assertEquals("tel:555-1234", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
