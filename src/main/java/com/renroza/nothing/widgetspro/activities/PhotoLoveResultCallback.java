package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * Mode 0 receives the image picker result and opens the crop screen; any other mode receives the
 * permission request results.
 */
public final class PhotoLoveResultCallback implements ActivityResultCallback {
    public final int mode;
    public final PhotoLoveActivity activity;

    public PhotoLoveResultCallback(PhotoLoveActivity activity, int mode) {

        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object output) {
        final PhotoLoveActivity photoLoveActivity = this.activity;
        switch (this.mode) {
            case 0:
                ActivityResult activityResult = (ActivityResult) output;
                int defaultFlag = PhotoLoveActivity.defaultFlag;
                // Cancelled or empty results do nothing.
                if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null) {
                    Uri sourceUri = activityResult.getData().getData();
                    if (sourceUri != null) {
                        // A timestamped name gives each crop its own file in the cache directory.
                        Uri destinationUri = Uri.fromFile(new File(photoLoveActivity.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
                        UCrop.Options options = new UCrop.Options();
                        options.setCompressionQuality(100);
                        options.setCircleDimmedLayer(false);
                        options.setShowCropFrame(true);
                        options.setShowCropGrid(true);
                        options.setHideBottomControls(true);
                        options.setToolbarTitle("Edit Photo");

                        // Crops to a square of at most 512x512, the size the widget images are
                        // made from.
                        UCrop.of(sourceUri, destinationUri)
                                .withAspectRatio(1f, 1f)
                                .withMaxResultSize(512, 512)
                                .withOptions(options)
                                .start(photoLoveActivity);
                    }
                }
                break;
            default:
                Map map = (Map) output;
                int flag = PhotoLoveActivity.defaultFlag;
                boolean allGranted = true;
                // After the first denial the rest of the iterator is only consumed, not checked;
                // any single denied permission blocks the picker.
                Iterator it = map.values().iterator();
                while (it.hasNext()) {
                    if (allGranted) {
                        if (!((Boolean) it.next()).booleanValue()) {
                            allGranted = false;
                        }
                    } else {
                        it.next();
                    }
                }

                // An empty map counts as all granted.
                if (allGranted) {
                    photoLoveActivity.launchPicker();
                } else {
                    Toast.makeText(photoLoveActivity, "Permissions required to select images", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
