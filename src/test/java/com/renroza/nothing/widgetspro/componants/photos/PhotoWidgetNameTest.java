package com.renroza.nothing.widgetspro.componants.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.PhotoActivityName;
import com.renroza.nothing.widgetspro.activities.PhotoActivityNameR;
import com.renroza.nothing.widgetspro.componants.personalization.PhotoWidgetNameR;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The photo + name widgets: placed, their screen driven through pick, crop, name and save, the widget redrawn. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoWidgetNameTest {
    /**
     * The only URI served; pickAndCrop hands it back as the picked photo.
     */
    private static final Uri PHOTO = Uri.parse("content://media/external/images/media/9");
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void servePhoto(int color) {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(PHOTO, new ByteArrayInputStream(png.toByteArray()));
    }

    /**
     * Null while the image has no bitmap drawable. Throws if the widget has no photoNameImage
     * view.
     */
    private static Bitmap shownPhoto(View widget) {
        Drawable drawable = ((ImageView) widget.findViewById(R.id.photoNameImage)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static String shownName(View widget) {
        return ((TextView) widget.findViewById(R.id.photoNameText)).getText().toString();
    }

    /**
     * This family stores the photo path in its own file and key; "" when nothing is saved.
     */
    private String photoPath(int id) {
        return app.getSharedPreferences("WidgetPrefsPD", 0).getString("imagePD_" + id, "");
    }

    /** Picks PHOTO in the screen and runs the crop screen on it. */
    private static void pickAndCrop(Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        screen.findViewById(R.id.pickButton).performClick();
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        // The pick goes through a chooser, and its result carries one URI as data, not ClipData.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(PHOTO));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        // Unlike PhotoScreenChoicesTest, the crop's result code is asserted OK before it is
        // forwarded.
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
    }

    @Test
    public void aPickedPhotoAndATypedNameAreShownByTheWidget() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PhotoWidgetName", true).commit();
        servePhoto(Color.RED);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(PhotoWidgetName.class);
        // Before any save the widget shows no photo.
        assertNull(shownPhoto(host.view(id)));

        host.view(id).findViewById(R.id.photoNameRoot).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoActivityName.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        PhotoActivityName screen = Robolectric.buildActivity(PhotoActivityName.class, open).setup().get();
        pickAndCrop(screen);
        screen.nameInput.setText("Ada");
        screen.findViewById(R.id.saveButton).performClick();

        // No waiting here: this save finishes and redraws before performClick returns.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Ada", shownName(host.view(id)));
        // the photo is copied to the widget's own file, which the widget shows (Robolectric's MediaStore
        // hands the copy a stand-in bitmap, so only its presence is checked)
        assertTrue(photoPath(id).endsWith("/files/widget_imageph_" + id + ".png"));
        assertNotNull(shownPhoto(host.view(id)));
    }

    @Test
    public void savingWithNeitherPhotoNorNameKeepsTheScreenOpen() {
        // Widget 4 is never placed; with neither photo nor name, save must refuse.
        Intent open = new Intent(app, PhotoActivityName.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 4);
        PhotoActivityName screen = Robolectric.buildActivity(PhotoActivityName.class, open).setup().get();
        screen.findViewById(R.id.saveButton).performClick();
        assertEquals("Please select a photo or enter a name.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theRVariantSavesANameAloneAndKeepsTheStoredPhoto() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PhotoWidgetNameR", true).commit();
        servePhoto(Color.RED);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(PhotoWidgetNameR.class);
        host.view(id).findViewById(R.id.photoNameRoot).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoActivityNameR.class.getName(), open.getComponent().getClassName());

        PhotoActivityNameR screen = Robolectric.buildActivity(PhotoActivityNameR.class, open).setup().get();
        pickAndCrop(screen);
        screen.nameInput.setText("Grace");
        screen.findViewById(R.id.saveButton).performClick();
        assertEquals("Grace", shownName(host.view(id)));
        // Kept to show that the later name-only save leaves the photo path unchanged.
        String path = photoPath(id);

        // opened again: the stored name is shown; a new name alone keeps the stored photo
        PhotoActivityNameR again = Robolectric.buildActivity(PhotoActivityNameR.class, open).setup().get();
        assertEquals("Grace", again.nameInput.getText().toString());
        again.nameInput.setText("Hopper");
        again.findViewById(R.id.saveButton).performClick();
        assertTrue(again.isFinishing());
        assertEquals("Hopper", shownName(host.view(id)));
        assertEquals(path, photoPath(id));
        assertNotNull(shownPhoto(host.view(id)));
    }

    @Test
    public void eachVariantIsLockedUnderItsOwnName() throws Exception {
        // Only the plain variant's flag is set, so the R variant stays locked. Its locked layout
        // has no photoNameRoot, and its tap opens the store.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PhotoWidgetName", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(PhotoWidgetNameR.class);
        assertNull(host.view(id).findViewById(R.id.photoNameRoot));
        host.view(id).findViewById(R.id.unlicensedLayout).performClick();
        // Checked against the literal package name, not app.getPackageName().
        assertEquals("market://details?id=com.renroza.nothing.widgetspro", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
