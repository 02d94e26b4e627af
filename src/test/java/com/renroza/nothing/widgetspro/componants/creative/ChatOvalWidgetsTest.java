package com.renroza.nothing.widgetspro.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.TelegramChatOvalActivityR;
import com.renroza.nothing.widgetspro.activities.WhatsappChatOvalActivityR;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** The chat ovals: a tap opens the contact picker, the picked contact is dialled and chatted from the widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class ChatOvalWidgetsTest {
    private Application app;
    private WidgetHost host;

    @Before
    public void setUp() {
        // Contacts.photo is static and outlives a test, so it is cleared here before the fake
        // contacts provider is registered under the "com.android.contacts" authority the pickers
        // query.
        app = RuntimeEnvironment.getApplication();
        host = new WidgetHost(app);
        ContactWidgetProvider2Test.Contacts.photo = null;
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContactWidgetProvider2Test.Contacts());
    }

    /** Places the widget unlocked (the test's own call), taps it and picks the first contact in the screen it opened. */
    private int placeAndPick(Class<?> widget, Class<? extends Activity> screen) throws Exception {
        // The unlock key is the widget's simple class name, so each oval is unlocked on its own.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget.getSimpleName(), true).commit();
        int id = host.place(widget, new int[] {160, 72});
        host.view(id).findViewById(R.id.root_view).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());

        // The permission is granted before the picker is built, so it loads the list instead of
        // asking for access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, started).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        // The list loads off the main thread. This polls for up to 100 × 20 ms = 2 s, idling the
        // main looper and forcing an 480×800 layout each pass. Without the layout the RecyclerView
        // creates no children and getChildAt(0) below is null.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getChildCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A pick ends the picker with RESULT_OK. That result is what the widget acts on.
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        return id;
    }

    @Test
    public void whatsappOvalDialsAndChatsWithThePickedContact() throws Exception {
        int id = placeAndPick(WhatsappChatOvalWidgetR.class, WhatsappChatOvalActivityR.class);
        // The picked name is kept per widget in "widget_prefs" under "contact_name_" + id.
        assertEquals("Ada Lovelace", app.getSharedPreferences("widget_prefs", 0).getString("contact_name_" + id, null));

        host.view(id).findViewById(R.id.call_icon).performClick();
        // The number is the one row the fake provider returns.
        assertEquals("tel:555-1234", shadowOf(app).getNextStartedActivity().getDataString());
        // WhatsApp is not installed here: the chat tap opens its store page
        host.view(id).findViewById(R.id.whatsapp_icon).performClick();
        assertEquals("market://details?id=com.whatsapp", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void telegramOvalTextsThePickedContact() throws Exception {
        int id = placeAndPick(TelegramChatOvalWidgetR.class, TelegramChatOvalActivityR.class);

        host.view(id).findViewById(R.id.message_icon).performClick();
        // The message icon texts the picked number through the smsto scheme.
        assertEquals("smsto:555-1234", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void deniedContactsPermissionClosesThePicker() {
        Intent intent = new Intent(app, WhatsappChatOvalActivityR.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 4);
        WhatsappChatOvalActivityR picker = Robolectric.buildActivity(WhatsappChatOvalActivityR.class, intent).setup().get();
        // An empty grant-results array for request 100 counts as a denial.
        picker.onRequestPermissionsResult(100, new String[] {Manifest.permission.READ_CONTACTS}, new int[0]);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
    }
}
