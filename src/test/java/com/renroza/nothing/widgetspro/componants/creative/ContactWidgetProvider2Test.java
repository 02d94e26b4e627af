package com.renroza.nothing.widgetspro.componants.creative;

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
import android.widget.RemoteViews;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivitySquare;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivitySquareR;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** The four-slot contact widgets: an empty slot opens the picker, the picked contact fills the slot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ContactWidgetProvider2Test.PartialUpdateHost.class)
public class ContactWidgetProvider2Test {
    /** The launcher also takes partial updates (Robolectric's shadow leaves them out): they change the shown views. */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdateHost extends ShadowWidgetHost {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // A partial update for a widget with no shown view is dropped. reapply merges the
            // partial actions into the existing view rather than replacing it, so the views the
            // update leaves untouched keep their state.
            View shown = getViewFor(appWidgetId);
            if (shown != null) {
                views.reapply(RuntimeEnvironment.getApplication(), shown);
            }
        }
    }

    private Application app;
    private WidgetHost host;

    /** The phone-contacts table as the picker queries it. */
    public static class Contacts extends ContentProvider {
        /**
         * This is set per test before a pick (a file URI or null). It is static so the provider
         * instance registered with the resolver sees it.
         */
        static String photo;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the picker's own projection, and the row fills it by position:
            // name, number, photo, id. MatrixCursor.addRow throws if the projection does not have
            // exactly four columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"Ada Lovelace", "555-1234", photo, 7L});
            return cursor;
        }
        /**
         * This provider is only queried, so the write methods do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = new WidgetHost(app);
        Contacts.photo = null;
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new Contacts());
    }

    private void unlock(Class<?> widget) {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget.getSimpleName(), true).commit();
    }

    /** Runs the picker the tap started until its list has loaded, then taps the first contact. */
    private Activity pick(Intent started, Class<? extends Activity> screen) throws Exception {
        // Granting the permission first keeps the picker from stopping to ask for access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, started).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        // This waits up to 250 × 20 ms = 5 s, longer than the other pickers, then lays out the
        // list so row 0 exists.
        for (int i = 0; i < 250 && (list.getAdapter() == null || list.getChildCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
        // The fake provider returns exactly one contact. Any other count means the picker filtered
        // or duplicated rows.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void lockedWidgetLinksToTheStorePage() throws Exception {
        // Without the unlock preference the widget shows its locked layout, which links to this
        // app's store page.
        int id = host.place(ContactWidgetProvider2.class);
        host.view(id).findViewById(R.id.unlicensedLayout).performClick();
        assertEquals("market://details?id=com.renroza.nothing.widgetspro", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void emptySlotOpensThePickerAndThePickedContactDialsFromIt() throws Exception {
        unlock(ContactWidgetProvider2.class);
        int id = host.place(ContactWidgetProvider2.class, new int[] {180, 110});
        host.view(id).findViewById(R.id.avatar_image3).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactPhotoActivitySquare.class.getName(), started.getComponent().getClassName());
        // The picker gets the widget id and the tapped slot: avatar_image3 is slot 3.
        assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(3, started.getIntExtra("slot", -1));

        Activity picker = pick(started, ContactPhotoActivitySquare.class);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The number is stored per widget and per slot under "contact_phone_<id>_<slot>".
        assertEquals("555-1234", app.getSharedPreferences("widget_prefs", 0).getString("contact_phone_" + id + "_3", null));

        host.view(id).findViewById(R.id.avatar_image3).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        // A tap on a filled slot opens the dialler (ACTION_DIAL) with the number rather than
        // calling it.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-1234", dial.getDataString());
    }

    @Test
    public void thePickedContactsPhotoReachesItsSlot() throws Exception {
        // This writes a real 64×64 solid red PNG and hands its file URI to the provider as the
        // contact photo.
        File png = new File(app.getCacheDir(), "ada.png");
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Contacts.photo = Uri.fromFile(png).toString();
        unlock(ContactWidgetProvider2R.class);
        int id = host.place(ContactWidgetProvider2R.class, new int[] {180, 110});
        host.view(id).findViewById(R.id.avatar_image1).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactPhotoActivitySquareR.class.getName(), started.getComponent().getClassName());
        pick(started, ContactPhotoActivitySquareR.class);

        // the avatar is decoded on its own thread and pushed into the slot on the main looper
        // (until then the slot shows the placeholder)
        Bitmap shown = null;
        // The centre pixel is tested, so scaling or cropping of the avatar still reads red. The
        // poll stops once it is red or after 250 × 20 ms = 5 s.
        for (int i = 0; i < 250 && (shown == null || shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) != Color.RED); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            ImageView avatar = host.view(id).findViewById(R.id.avatar_image1);
            if (avatar.getDrawable() instanceof BitmapDrawable) {
                shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
            }
        }
        assertNotNull(shown);
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void deniedContactsPermissionClosesThePicker() throws Exception {
        Intent intent = new Intent(app, ContactPhotoActivitySquare.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
        ContactPhotoActivitySquare picker = Robolectric.buildActivity(ContactPhotoActivitySquare.class, intent).setup().get();
        // An empty results array means the permission was not granted.
        picker.onRequestPermissionsResult(100, new String[] {Manifest.permission.READ_CONTACTS}, new int[0]);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
    }
}
