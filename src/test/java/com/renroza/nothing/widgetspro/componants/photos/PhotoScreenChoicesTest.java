package com.renroza.nothing.widgetspro.componants.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle2;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle7;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircleDuplicate;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircleR;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircleRounded;
import com.renroza.nothing.widgetspro.componants.personalization.PhotoCustomR;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Each photo screen family, opened from its widget: two photos picked, a shape, border, interval and
 * black-and-white chosen and saved; the widget draws grey in that shape and border and rotates on
 * that interval; with the spinner untouched it keeps its own shape. Also a save with no photo, on the
 * screens whose save checks for it, and the locked widgets' store link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScreenChoicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The grey photo cut to a shape with a border, as the widget's own shape code cuts it. */
    private interface Shapes {
        Bitmap cut(int shape, int border);
    }

    /**
     * Up to 400 rounds of 25 ms, about 10 seconds. It then asserts, so a timeout fails at the wait
     * and not at a later check.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Bitmap shown(WidgetHost host, int id, int imageId) {
        ImageView image = host.view(id).findViewById(imageId);
        Drawable drawable = image == null ? null : image.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * Opaque, red between 21 and 199, and green and blue within 7 of red. The served photos are
     * pure red, which fails this test, so it only passes once black-and-white has been applied.
     */
    private static boolean grey(int pixel) {
        return Color.alpha(pixel) == 255 && Color.red(pixel) < 200 && Color.red(pixel) > 20
                && Math.abs(Color.red(pixel) - Color.green(pixel)) < 8 && Math.abs(Color.red(pixel) - Color.blue(pixel)) < 8;
    }

    /** Transparent, border (white) or photo. */
    private static int kind(int pixel) {
        // The served red and the grey photos both count as 2, because their blue is not above 200.
        return Color.alpha(pixel) < 128 ? 0 : Color.red(pixel) > 200 && Color.blue(pixel) > 200 ? 1 : 2;
    }

    /** Where the chosen shape and border differ from the widget's default, the widget draws the chosen one. */
    private static void assertDrawn(Bitmap shown, Bitmap chosen, Bitmap defaults) {
        // Samples a 60 by 60 grid scaled to each bitmap, so bitmaps of different sizes are
        // compared by relative position. Only points where the chosen and default cuts disagree
        // count. There must be more than 20 of them, and at least 90% must match what is shown:
        // with 100 differing points, 90 must agree.
        int differ = 0;
        int agree = 0;
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 60; x++) {
                int expected = kind(chosen.getPixel(x * chosen.getWidth() / 60, y * chosen.getHeight() / 60));
                if (expected != kind(defaults.getPixel(x * defaults.getWidth() / 60, y * defaults.getHeight() / 60))) {
                    differ++;
                    agree += expected == kind(shown.getPixel(x * shown.getWidth() / 60, y * shown.getHeight() / 60)) ? 1 : 0;
                }
            }
        }
        assertTrue(agree + " of " + differ, differ > 20 && agree * 10 >= differ * 9);
    }

    /**
     * A ByteArrayInputStream can be read to its end only once, so each call to configure registers
     * fresh 400 by 300 red PNGs.
     */
    private void servePhotos() {
        for (int n = 1; n <= 2; n++) {
            Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://media/" + n), new ByteArrayInputStream(png.toByteArray()));
        }
    }

    /** Opens the widget's screen by tapping it, picks and crops two photos. */
    private PhotoActivityCircle openAndPick(WidgetHost host, int id, int tapId, Class<?> screenClass) {
        host.view(id).findViewById(tapId).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(screenClass.getName(), open.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        PhotoActivityCircle screen = Robolectric.buildActivity((Class<? extends PhotoActivityCircle>) screenClass, open).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        // The pick result carries both URIs in ClipData. The screen then starts one crop per
        // photo, and each crop is answered in turn.
        screen.pickButton.performClick();
        ClipData two = ClipData.newRawUri("photos", Uri.parse("content://media/1"));
        two.addItem(new ClipData.Item(Uri.parse("content://media/2")));
        Intent picked = new Intent();
        picked.setClipData(two);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        for (int n = 0; n < 2; n++) {
            Intent crop = shadow.getNextStartedActivityForResult().intent;
            // The crop screen is only created. Its result code and intent are passed back as they
            // stand.
            UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
            shadow.receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        }
        assertEquals(2, screen.imagePaths.size());
        return screen;
    }

    /**
     * Places the widget, configures it through its screen (shape pick, or the spinner untouched when
     * pick is -1; border 24, 45 minutes, black and white) and checks it draws the picked shape where
     * it differs from the widget's own shape, or its own shape where it differs from shape 1.
     */
    private void configure(Class<? extends AppWidgetProvider> provider, String unlockPref, int tapId, int imageId,
                           Class<?> screenClass, Shapes shapes, int pick, int ownShape) throws Exception {
        servePhotos();
        // The unlock flag's key is per family: the R, Rounded and Duplicate widgets all use
        // "PhotoCustom".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(unlockPref, true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(provider, new int[] {150, 150});
        // Waits for the first render, since the view to tap appears only with it.
        await(() -> shown(host, id, imageId) != null);

        PhotoActivityCircle screen = openAndPick(host, id, tapId, screenClass);
        if (pick >= 0) {
            // Selecting the position that is already selected fires no selection event, so the
            // spinner is moved to 4 first. That way a real pick of the chosen shape reaches the
            // screen.
            if (screen.selectedPosition == pick) { // the shape the spinner opens on: away and back
                screen.shapeSpinner.setSelection(4);
                await(() -> screen.selectedPosition == 4);
            }
            screen.shapeSpinner.setSelection(pick);
            await(() -> screen.selectedPosition == pick);
        }
        // Border 24 and interval 45 must match shapes.cut(..., 24) and the 44 to 45 minute alarm
        // check below.
        screen.borderSlider.setValue(24);
        screen.intervalSlider.setValue(45);
        screen.bwSwitch.setChecked(true);
        ((CompoundButton) screen.findViewById(R.id.borderSwitch)).setChecked(true);
        screen.saveButton.performClick();
        // Save finishes asynchronously, hence the wait.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // A grey centre shows the black-and-white choice reached the redraw.
        await(() -> {
            Bitmap bitmap = shown(host, id, imageId);
            return bitmap != null && grey(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        });
        // With a pick, the picked shape at border 24 is checked against the widget's own shape at
        // border 12. Without a pick, its own shape is checked against shape 1, the spinner's
        // opening shape, both at border 24.
        assertDrawn(shown(host, id, imageId), pick >= 0 ? shapes.cut(pick, 24) : shapes.cut(ownShape, 24),
                pick >= 0 ? shapes.cut(ownShape, 12) : shapes.cut(1, 24));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // armed at the save for 45 minutes; the host's clock has moved on a little since
        assertTrue(alarms.getScheduledAlarms().stream().map(alarm -> alarm.getTriggerAtMs() - SystemClock.elapsedRealtime())
                .anyMatch(left -> left > 44 * 60_000L && left <= 45 * 60_000L));
    }

    private Bitmap greyPhoto() {
        Bitmap grey = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Color.GRAY sorts as photo (2) in kind(), matching the widget's grey output.
        grey.eraseColor(Color.GRAY);
        return grey;
    }

    @Test
    public void numberedWidgetOnPhotoActivityCircle() throws Exception {
        configure(PhotoCustom2.class, "PhotoCustom2", R.id.widgetImage, R.id.widgetImage, PhotoActivityCircle2.class,
                (shape, border) -> shape == 3 ? PhotoCustom2.pillShape(greyPhoto(), border, app)
                        : PhotoCustom2.squircleShape(greyPhoto(), border, app), 3, 1);
    }

    @Test
    public void numberedWidgetKeepsItsOwnShapeUnlessOneIsPicked() throws Exception {
        // 5 is the drop, 3 the rounded rectangle, and any other value the sunburst (used for 1).
        Shapes shapes = (shape, border) -> shape == 5 ? PhotoCustom7.cropToDrop(greyPhoto(), border, app)
                : shape == 3 ? PhotoCustom7.cropToRoundedRect(greyPhoto(), border, app) : PhotoCustom7.cropToSunburst(greyPhoto(), border, app);
        // its drop (5), not the sunburst (1) the spinner opens on; then a picked rounded rectangle
        configure(PhotoCustom7.class, "PhotoCustom7", R.id.widgetImage, R.id.widgetImage, PhotoActivityCircle7.class, shapes, -1, 5);
        configure(PhotoCustom7.class, "PhotoCustom7", R.id.widgetImage, R.id.widgetImage, PhotoActivityCircle7.class, shapes, 3, 5);
        // Shape 2 (1), the one the spinner opens on, picked: 1 -> 4 -> 1
        configure(PhotoCustom7.class, "PhotoCustom7", R.id.widgetImage, R.id.widgetImage, PhotoActivityCircle7.class, shapes, 1, 5);
    }

    @Test
    public void resizableWidgetOnPhotoActivityCircleR() throws Exception {
        configure(PhotoCustomR.class, "PhotoCustom", R.id.main_circle_layout, R.id.image, PhotoActivityCircleR.class,
                (shape, border) -> PhotoCustom.applyShape(greyPhoto(), shape, border, app), 3, 1);
    }

    @Test
    public void roundedWidgetOnPhotoActivityCircleRounded() throws Exception {
        configure(PhotoCustomRounded.class, "PhotoCustom", R.id.main_circle_layout, R.id.image, PhotoActivityCircleRounded.class,
                (shape, border) -> PhotoCustom.applyShape(greyPhoto(), shape, border, app), 3, 1);
    }

    @Test
    public void duplicateWidgetOnPhotoActivityCircleDuplicate() throws Exception {
        configure(PhotoCustomDuplicate.class, "PhotoCustom", R.id.main_circle_layout, R.id.image, PhotoActivityCircleDuplicate.class,
                (shape, border) -> PhotoCustom.applyShape(greyPhoto(), shape, border, app), 3, 1);
    }

    @Test
    public void savingWithNoPhotoSavesNothingAndKeepsTheScreenOpen() {
        for (Class<? extends PhotoActivityCircle> screenClass : java.util.List.of(
                PhotoActivityCircleR.class, PhotoActivityCircleRounded.class, PhotoActivityCircleDuplicate.class)) {
            // Widget 9 is never placed; only the screen is driven.
            Intent open = new Intent(app, screenClass).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9);
            PhotoActivityCircle screen = Robolectric.buildActivity(screenClass, open).setup().get();
            assertTrue(screen.saveButton.isEnabled());
            screen.saveButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // This toast is what a save with no photo shows. The button staying enabled and the
            // screen staying open confirm nothing went ahead.
            assertEquals("Processing images, please wait...", ShadowToast.getTextOfLatestToast());
            assertTrue(screen.saveButton.isEnabled());
            assertFalse(screen.isFinishing());
            assertFalse(app.getSharedPreferences("WidgetPrefsc", 0).contains("imagesc_list_9"));
        }
    }

    @Test
    public void lockedWidgetsTapOpenTheStorePage() throws Exception {
        for (Class<? extends AppWidgetProvider> provider : java.util.List.of(
                PhotoCustom.class, PhotoCustomR.class, PhotoCustomRounded.class, PhotoCustomDuplicate.class)) {
            WidgetHost host = new WidgetHost(app);
            int id = host.place(provider, new int[] {150, 150});
            // No unlock flag is set in this test, so each widget renders locked. Its store link is
            // clickable only once the render lands.
            await(() -> host.view(id).findViewById(R.id.proLayout).hasOnClickListeners());
            host.view(id).findViewById(R.id.proLayout).performClick();
            Intent store = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The link is built from the app's own package name.
            assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        }
    }
}
