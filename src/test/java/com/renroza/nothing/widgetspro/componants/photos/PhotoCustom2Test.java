package com.renroza.nothing.widgetspro.componants.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle2;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.function.BooleanSupplier;

/** The photo widget placed, its config screen driven through pick, crop and save, and the widget redrawn. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCustom2Test {
    private static final Uri PHOTO = Uri.parse("content://media/external/images/media/7");
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A static field outlives each test, so it is set back to null before every test.
        PhotoCustom2.unlockReceiver = null;
    }

    /** Runs the main looper until the condition holds; the widget renders on its own thread. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 seconds; the extra idle after the loop runs whatever
        // the last round posted before the final check.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private void servePhoto(int color, int width, int height) {
        // A solid-colour PNG of the given size served for PHOTO; the size lets tests check the
        // crop's output dimensions.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(PHOTO, new ByteArrayInputStream(png.toByteArray()));
    }

    private static Bitmap shown(View widget) {
        Drawable drawable = ((ImageView) widget.findViewById(R.id.widgetImage)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Red as the JPEG crop keeps it. */
    private static boolean isRed(int pixel) {
        // The thresholds leave room for JPEG rounding: red above 0xF0, green and blue below 0x10.
        return Color.red(pixel) > 0xF0 && Color.green(pixel) < 0x10 && Color.blue(pixel) < 0x10;
    }

    /** Picks PHOTO in the screen and runs the crop screen on it; returns the crop's result code. */
    private int pickAndCrop(PhotoActivityCircle screen) {
        ShadowActivity shadow = shadowOf(screen);
        screen.findViewById(R.id.pickButton).performClick();
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(PHOTO));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The screen must start the crop with UCrop.REQUEST_CROP for its result to be matched.
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // Only create() runs, so the result is whatever the crop activity set while creating, e.g.
        // RESULT_ERROR when the input cannot be decoded.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        int resultCode = shadowOf(cropScreen).getResultCode();
        shadow.receiveResult(crop.intent, resultCode, shadowOf(cropScreen).getResultIntent());
        return resultCode;
    }

    @Test
    public void lockedWidgetShowsTheStorePrompt() throws Exception {
        WidgetHost host = new WidgetHost(app);
        // Without the purchase flag the widget draws the locked layout; it renders on another
        // thread, so wait for it.
        int id = host.place(PhotoCustom2.class);
        await(() -> host.view(id).findViewById(R.id.unlicensedLayout) != null);

        host.view(id).findViewById(R.id.unlicensedLayout).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.renroza.nothing.widgetspro", store.getDataString());
    }

    @Test
    public void aPickedCroppedAndSavedPhotoIsShownByTheWidget() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PhotoCustom2", true).commit();
        // A 400x300 red photo; a square crop of it comes out 300x300.
        servePhoto(Color.RED, 400, 300);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(PhotoCustom2.class);
        await(() -> shown(host.view(id)) != null);
        // with no photo yet the widget shows a placeholder colour, not red
        Bitmap placeholder = shown(host.view(id));
        // Only the centre pixel is sampled.
        assertFalse(isRed(placeholder.getPixel(placeholder.getWidth() / 2, placeholder.getHeight() / 2)));

        host.view(id).findViewById(R.id.widgetImage).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoActivityCircle2.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // PhotoActivityCircle2 is a PhotoActivityCircle, so the shared helper and fields apply to
        // it.
        ActivityController<PhotoActivityCircle2> controller = Robolectric.buildActivity(PhotoActivityCircle2.class, open).setup();
        PhotoActivityCircle screen = controller.get();
        // Save stays disabled until a crop has produced a file.
        assertFalse(screen.saveButton.isEnabled());
        assertEquals(Activity.RESULT_OK, pickAndCrop(screen));

        // the crop is square: 300x300 out of the 400x300 photo
        assertEquals(1, screen.imagePaths.size());
        Bitmap cropped = BitmapFactory.decodeFile(screen.imagePaths.get(0));
        assertEquals(300, cropped.getWidth());
        assertEquals(300, cropped.getHeight());

        screen.saveButton.performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        await(() -> {
            Bitmap bitmap = shown(host.view(id));
            return bitmap != null && isRed(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        });
    }

    @Test
    public void anImageTheCropCannotReadLeavesNothingToSave() throws Exception {
        // Three bytes that are no image, so the crop fails.
        shadowOf(app.getContentResolver()).registerInputStream(PHOTO, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Opened directly with widget id 5, since without an id the screen closes at once; no
        // widget is placed.
        Intent open = new Intent(app, PhotoActivityCircle2.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
        PhotoActivityCircle screen = Robolectric.buildActivity(PhotoActivityCircle2.class, open).setup().get();

        assertEquals(UCrop.RESULT_ERROR, pickAndCrop(screen));
        assertEquals("Image cropping failed", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.imagePaths.isEmpty());
        assertFalse(screen.saveButton.isEnabled());
    }

    @Test
    public void aScreenOpenedWithoutAWidgetIdClosesAtOnce() {
        // No EXTRA_APPWIDGET_ID in the intent, so the screen finishes during setup.
        PhotoActivityCircle screen = Robolectric.buildActivity(PhotoActivityCircle2.class).setup().get();
        assertTrue(screen.isFinishing());
    }
}
