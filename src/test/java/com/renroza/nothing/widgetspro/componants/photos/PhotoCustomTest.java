/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels, place the first photo
 * widget in a test host, write a solid blue PNG into the app's files directory, store its path in
 * the widget's image list, and call onUpdate so the widget redraws. The widget draws on its own
 * thread, so each test polls the main looper in a bounded loop of 400 rounds of 20 ms (about 8
 * seconds) until the expected view or centre colour appears, then asserts. The first test also
 * checks the tap target. The second deletes the file and expects the placeholder colour.
 */
package com.renroza.nothing.widgetspro.componants.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The first photo widget (PhotoCustom): its tap opens PhotoActivityCircle, its saved photo is drawn. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCustomTest {

    /**
     * Returns the centre pixel of the bitmap in the widget's image view, or 0 when there is no
     * image view or no BitmapDrawable, so the polling loops keep waiting instead of failing on a
     * null or a bad cast; for the 400x400 photo it samples (200, 200).
     */
    private static int centre(WidgetHost host, int id) {
        ImageView image = host.view(id).findViewById(R.id.image);
        Drawable drawable = image == null ? null : image.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void tapOpensItsScreenAndTheSavedPhotoIsDrawn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "blue.png");
        // PNG is lossless, so the decoded centre is exactly Color.BLUE and the equality checks can
        // hold.
        Bitmap blue = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PhotoCustom", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(PhotoCustom.class, new int[] {200, 200});
        // the widget is pushed once its renderer thread has drawn the (placeholder) image
        for (int i = 0; i < 400 && host.view(id).findViewById(R.id.main_circle_layout) == null; i++) {
            // idle runs the main-thread work the renderer has posted, and the sleep gives that
            // thread time; if the layout never appears, the click below fails with a
            // NullPointerException instead of the test hanging.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        host.view(id).findViewById(R.id.main_circle_layout).performClick();
        // getNextStartedActivity returns the activity start the click recorded.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoActivityCircle.class.getName(), open.getComponent().getClassName());
        // The default of -1 cannot match a real id, so a missing extra fails the check.
        assertEquals(id, open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // what the screen's save stores (PhotoCustom2Test drives that screen through pick, crop and save)
        app.getSharedPreferences("WidgetPrefsc", 0).edit()
                .putString("imagesc_list_" + id, "[\"" + photo.getAbsolutePath() + "\"]").commit();
        // A fresh provider instance re-reads the stored list, a JSON array holding one absolute
        // path keyed by the widget id.
        new PhotoCustom().onUpdate(app, AppWidgetManager.getInstance(app), new int[] {id});
        // The loop ends once the centre is blue; centre gives 0 while nothing is drawn.
        for (int i = 0; i < 400 && centre(host, id) != Color.BLUE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Color.BLUE, centre(host, id));
    }

    @Test
    public void aSavedPhotoThatIsGoneShowsTheBlankShapeAsWithNoPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "blue.png");
        Bitmap blue = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PhotoCustom", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(PhotoCustom.class, new int[] {200, 200});
        // Here the list is stored before the first update, without waiting for the placeholder
        // layout.
        app.getSharedPreferences("WidgetPrefsc", 0).edit()
                .putString("imagesc_list_" + id, "[\"" + photo.getAbsolutePath() + "\"]").commit();
        new PhotoCustom().onUpdate(app, AppWidgetManager.getInstance(app), new int[] {id});
        for (int i = 0; i < 400 && centre(host, id) != Color.BLUE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Color.BLUE, centre(host, id));

        assertTrue(photo.delete()); // the photo is no longer on the phone
        new PhotoCustom().onUpdate(app, AppWidgetManager.getInstance(app), new int[] {id});
        // The loop waits while the old blue photo is still shown, up to the same 8-second bound.
        for (int i = 0; i < 400 && centre(host, id) == Color.BLUE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // the shape in the colour it has before any photo is saved
        assertEquals(PhotoCustom.colorPalette[1], centre(host, id));
    }
}
