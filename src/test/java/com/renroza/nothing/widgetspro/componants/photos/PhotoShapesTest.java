package com.renroza.nothing.widgetspro.componants.photos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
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

/** Every photo widget, unlocked and given a saved photo, draws that photo in its shape. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoShapesTest {

    private static Bitmap shown(WidgetHost host, int id) {
        ImageView image = host.view(id).findViewById(R.id.widgetImage);
        Drawable drawable = image == null ? null : image.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void eachPhotoWidgetDrawsItsSavedPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "blue.png");
        Bitmap blue = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WidgetHost host = new WidgetHost(app);
        // Class.forName throws for an absent class, which is why 12 is skipped.
        for (int n = 2; n <= 28; n++) {
            if (n == 12) {
                continue; // the code has no PhotoCustom12
            }
            Class<?> provider = Class.forName(PhotoCustom2.class.getPackage().getName() + ".PhotoCustom" + n);
            // The unlock flag is keyed by the provider's simple class name.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(provider.getSimpleName(), true).commit();
            int id = host.place(provider);
            // the first render (no photo yet: a placeholder) lands before the photo is given
            for (int i = 0; i < 500 && shown(host, id) == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            app.getSharedPreferences("WidgetPrefsc", 0).edit()
                    .putString("imagesc_list_" + id, "[\"" + photo.getAbsolutePath() + "\"]").commit();
            ((android.appwidget.AppWidgetProvider) provider.getDeclaredConstructor().newInstance())
                    .onUpdate(app, android.appwidget.AppWidgetManager.getInstance(app), new int[]{id});

            Bitmap bitmap = null;
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                bitmap = shown(host, id);
                // The centre is sampled because the shapes cut the edges; it must be exactly blue.
                if (bitmap != null && bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == Color.BLUE) {
                    break;
                }
                Thread.sleep(20);
            }
            // The class name in the message shows which widget failed.
            assertTrue(provider.getSimpleName() + " shows the photo",
                    bitmap != null && bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == Color.BLUE);
        }
    }
}
