package com.renroza.nothing.widgetspro.componants.contact_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.ContactMassegePhotoWidgetRoundedRActivity;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity2R;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity3R;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity4;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.componants.creative.ContactWidgetProvider2Test;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** The single-contact photo widgets: a tap opens the picker, the picked contact's name, call and message reach the widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ContactWidgetProvider2Test.PartialUpdateHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactPhotoWidgetsRTest {
    private Application app;
    private WidgetHost host;
    /** The picked contact's photo in the picker's row. */
    private ImageView rowPhoto;

    /** The phone-contacts table as the pickers query it. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so each test can set it before the picker queries; null means the contact has no
         * photo.
         */
        static String photo;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // MatrixCursor rejects a row whose length differs from the projection. The picker must
            // therefore ask for exactly four columns, in the order name, number, photo, id.
            cursor.addRow(new Object[] {"Ada Lovelace", "555-1234", photo, 7L});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = new WidgetHost(app);
        // Reset here because a previous test may have left its photo URI.
        Contacts.photo = null;
        // Registered under the contacts authority so the pickers' queries reach this provider
        // instead of an empty one.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new Contacts());
    }

    /** Places the unlocked widget, taps {@code tapId}, checks the picker it opens and picks the one contact. */
    private int placeAndPick(Class<?> widget, int tapId, Class<? extends Activity> screen) throws Exception {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget.getSimpleName(), true).commit();
        int id = host.place(widget, new int[] {200, 200});
        host.view(id).findViewById(tapId).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // A default of -1 makes a missing widget id fail the check.
        assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // Granted before the picker starts, so it loads contacts instead of asking for the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, started).setup();
        RecyclerView list = controller.get().findViewById(R.id.photo_list);
        // Polls for up to 250 * 20 ms = 5 s while the list fills off the main thread. Without a
        // window nothing lays the list out, so it is measured and laid out by hand for rows to
        // appear.
        for (int i = 0; i < 250 && (list.getAdapter() == null || list.getChildCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
        // The provider returns one row, so the list must hold exactly one.
        assertEquals(1, list.getAdapter().getItemCount());
        rowPhoto = list.getChildAt(0).findViewById(R.id.photo);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        // Picking a contact saves its number under "contact_phone_" plus the widget id.
        assertEquals("555-1234", app.getSharedPreferences("widget_prefs", 0).getString("contact_phone_" + id, null));
        return id;
    }

    private Intent tap(int id, int viewId) {
        host.view(id).findViewById(viewId).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void photoWidgetShowsThePickedNameAndCallsOrMessages() throws Exception {
        int id = placeAndPick(ContactPhotoWidgetR.class, R.id.bg_holder, ContactPhotoActivity3R.class);
        ImageView name = host.view(id).findViewById(R.id.contact_name_bitmap);
        assertTrue(name.getDrawable() instanceof BitmapDrawable);
        assertEquals("tel:555-1234", tap(id, R.id.call_button).getDataString());
        assertEquals("sms:555-1234", tap(id, R.id.msg_button).getDataString());
    }

    @Test
    public void thePickedContactsPhotoIsShown() throws Exception {
        File png = new File(app.getCacheDir(), "ada.png");
        // A solid red image is written to a file URI for the provider to report as the contact's
        // photo.
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Contacts.photo = Uri.fromFile(png).toString();
        int id = placeAndPick(ContactPhotoWidgetR.class, R.id.bg_holder, ContactPhotoActivity3R.class);
        // the photo is decoded on its own thread and merged into the widget by a partial update
        Bitmap shown = null;
        // Polls for up to 5 s until the centre pixel is red, since the decoded photo arrives some
        // time after the pick.
        for (int i = 0; i < 250 && (shown == null || shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) != Color.RED); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            ImageView photo = host.view(id).findViewById(R.id.photo);
            if (photo.getDrawable() instanceof BitmapDrawable) {
                shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
            }
        }
        assertNotNull(shown);
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void roundedWidgetDialsThePickedContact() throws Exception {
        int id = placeAndPick(ContactPhotoWidgetRoundedR.class, R.id.bg_holder, ContactPhotoActivity2R.class);
        // at 200x200 the code sizes its spacer to a quarter: 50dp
        assertEquals(Math.round(50 * app.getResources().getDisplayMetrics().density),
                host.view(id).findViewById(R.id.spacer).getLayoutParams().height);
        Intent dial = tap(id, R.id.bg_holder);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-1234", dial.getDataString());
    }

    @Test
    public void messageWidgetMessagesThePickedContact() throws Exception {
        int id = placeAndPick(ContactMassegePhotoWidgetRoundedR.class, R.id.root_layout, ContactMassegePhotoWidgetRoundedRActivity.class);
        // the contact has no photo: its row shows the contact placeholder
        int placeholder = app.getResources().getIdentifier("ic_contact_placeholder", "drawable", app.getPackageName());
        // Drawables from separate lookups are separate objects; equal constant states show they
        // come from the same resource.
        assertEquals(app.getDrawable(placeholder).getConstantState(), rowPhoto.getDrawable().getConstantState());
        Intent message = tap(id, R.id.root_layout);
        assertEquals(Intent.ACTION_VIEW, message.getAction());
        // Only the number is checked, not the exact form of the message URI.
        assertTrue(message.getDataString().contains("555-1234"));
    }

    @Test
    public void nameWidgetShowsThePickedNameAndCallsOrMessages() throws Exception {
        int id = placeAndPick(ContactWidgetProviderR.class, R.id.widget_container3, ContactPhotoActivity4.class);
        assertNotNull(((ImageView) host.view(id).findViewById(R.id.contact_name_image)).getDrawable());
        assertEquals("tel:555-1234", tap(id, R.id.call_button).getDataString());
        assertEquals("sms:555-1234", tap(id, R.id.sms_button).getDataString());
    }

    @Test
    public void deniedContactsPermissionClosesThePicker() {
        Intent intent = new Intent(app, ContactPhotoActivity3R.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
        ContactPhotoActivity3R picker = Robolectric.buildActivity(ContactPhotoActivity3R.class, intent).setup().get();
        // An empty grant array counts as a denial.
        picker.onRequestPermissionsResult(100, new String[] {Manifest.permission.READ_CONTACTS}, new int[0]);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
    }
}
