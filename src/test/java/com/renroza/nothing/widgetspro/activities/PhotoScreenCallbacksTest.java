package com.renroza.nothing.widgetspro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;
import android.view.View;

import androidx.activity.result.ActivityResult;

import com.renroza.nothing.widgetspro.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The photo screens' own result callbacks and switches, on the screens they belong to. */
@RunWith(RobolectricTestRunner.class)
public class PhotoScreenCallbacksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private <T extends Activity> T open(Class<T> screen) {
        // Every screen gets widget id 3, so none of them finishes during setup for lack of an id.
        Intent intent = new Intent(app, screen).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void aPickedImageGoesToTheSquareCrop() {
        PhotoActivityCircleR screen = open(PhotoActivityCircleR.class);
        Uri picked = Uri.parse("content://media/external/images/1");
        new PhotoPickResultCallback2(screen, 1).onActivityResult(new ActivityResult(Activity.RESULT_OK, new Intent().setData(picked)));

        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop is started with UCrop.REQUEST_CROP so that the screen's result handling
        // recognises the crop's answer.
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
    }

    @Test
    public void noMoreThanAThousandImages() {
        PhotoActivityCircleDuplicate screen = open(PhotoActivityCircleDuplicate.class);
        // 1000 paths already fill the cap, so adding two more picks is refused as a whole. No crop
        // starts and the toast appears.
        screen.imagePaths.addAll(Collections.nCopies(1000, "/data/photo.jpg"));
        ClipData two = ClipData.newRawUri("a", Uri.parse("content://media/1"));
        two.addItem(new ClipData.Item(Uri.parse("content://media/2")));
        Intent data = new Intent();
        data.setClipData(two);
        new PhotoPickResultCallback(screen, 1).onActivityResult(new ActivityResult(Activity.RESULT_OK, data));

        assertEquals("Maximum 1000 images allowed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void aCancelledPickAndADeniedPermissionAddNothing() {
        PhotoActivityCircleRounded screen = open(PhotoActivityCircleRounded.class);
        // A cancelled pick is ignored even though its data carries a URI. Mode 0 handles the
        // permission result, and a denied permission only shows the toast.
        new PickerResultHandler(screen, 1).onActivityResult(new ActivityResult(Activity.RESULT_CANCELED, new Intent().setData(Uri.parse("content://media/1"))));
        new PickerResultHandler(screen, 0).onActivityResult(Collections.singletonMap("android.permission.READ_EXTERNAL_STORAGE", false));

        assertEquals("Permissions required to select images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void theFirstSwitchActsTheSecondIsOnlyKept() {
        PhotoActivityCircleRounded rounded = open(PhotoActivityCircleRounded.class);
        CompoundButton button = new android.widget.Switch(rounded);
        // On the rounded screen, mode 0 switched off hides the name input, while mode 1 only keeps
        // its flag.
        new CheckedChangeHandler(rounded, 0).onCheckedChanged(button, false);
        new CheckedChangeHandler(rounded, 1).onCheckedChanged(button, true);
        assertEquals(View.GONE, rounded.findViewById(R.id.nameInput).getVisibility());
        assertTrue(rounded.secondOptionEnabled);

        // PhotoActivityCircleR: mode 0 is the black-and-white (effect) switch
        PhotoActivityCircleR circleR = open(PhotoActivityCircleR.class);
        // On this screen both switches set flags, and the black-and-white one also puts a color
        // filter on the preview.
        new ToggleListener(circleR, 0).onCheckedChanged(button, true);
        new ToggleListener(circleR, 1).onCheckedChanged(button, true);
        assertTrue(circleR.effectEnabled && circleR.blackAndWhite && circleR.optionEnabled);
        assertNotNull(circleR.imageView.getColorFilter());
    }
}
