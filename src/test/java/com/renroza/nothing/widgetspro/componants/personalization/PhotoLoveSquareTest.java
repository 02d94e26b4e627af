package com.renroza.nothing.widgetspro.componants.personalization;

import static org.junit.Assert.assertEquals;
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
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.PhotoLoveActivity;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/** The two-photo love widget: tapped to its screen, a picked and cropped photo saved and shown in its slot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoLoveSquareTest {
    /**
     * The resolver is told to serve the test PNG for this content URI.
     */
    private static final Uri PHOTO = Uri.parse("content://media/external/images/media/11");
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 400 times at 25 ms, about 10 seconds, idling the main looper each round; fails
     * if the condition never holds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean shows(ImageView slot, Bitmap expected) {
        return slot.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) slot.getDrawable()).getBitmap().sameAs(expected);
    }

    @Test
    public void aPickedPhotoIsSavedIntoItsSlotAndShown() throws Exception {
        // A solid red 300x300 PNG served for PHOTO, so the pick reads real image data.
        Bitmap red = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(PHOTO, new ByteArrayInputStream(png.toByteArray()));
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PhotoLoveSquare", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(PhotoLoveSquare.class);

        host.view(id).findViewById(R.id.love_root).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoLoveActivity.class.getName(), open.getComponent().getClassName());
        PhotoLoveActivity screen = Robolectric.buildActivity(PhotoLoveActivity.class, open).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        screen.pickButton1.performClick();
        // The pick button starts a chooser for a result; PHOTO is fed back as its data.
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(PHOTO));
        // A picked photo goes straight to the crop screen before it can be saved.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop activity runs only its create step; its result code and intent are handed back
        // unchanged.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        shadow.receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        // After the crop result the save button is enabled.
        assertTrue(screen.saveButton.isEnabled());

        screen.saveButton.performClick();
        // Saving completes asynchronously, so poll until the screen closes.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // the photo is copied to the widget's own file, which the widget shows (Robolectric's MediaStore
        // hands the copy a stand-in bitmap, so the shown bitmap is checked against the file)
        String saved = app.getSharedPreferences("WidgetPrefss", 0).getString("image1_" + id, "");
        assertTrue(saved.endsWith("/files/widget_love_image1_" + id + ".png"));
        await(() -> shows(host.view(id).findViewById(R.id.love_image1), BitmapFactory.decodeFile(saved)));
    }
}
