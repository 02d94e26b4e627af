package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * mode 0 handles the result of the multi-permission request, and any other value handles the
 * picked image.
 */
public final class PhotoActivityResultCallback implements ActivityResultCallback {

    public final int mode;
    public final PhotoActivityNameClock activity;

    public PhotoActivityResultCallback(PhotoActivityNameClock activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object output) {
        PhotoActivityNameClock photoActivityNameClock = activity;
        switch (mode) {
            case 0:
                Map<String, Boolean> result = (Map<String, Boolean>) output;
                boolean allGranted = true;
                Iterator<Boolean> iterator = result.values().iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    Boolean isGranted = iterator.next();
                    // One denied permission makes allGranted false for good, and an empty map
                    // counts as all granted.
                    if (allGranted && isGranted) {
                        allGranted = true;
                    } else {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    photoActivityNameClock.openImagePicker();
                    return;
                } else {
                    Toast.makeText(photoActivityNameClock, "Permissions required to select images", Toast.LENGTH_LONG).show();
                    return;
                }
            default:
                ActivityResult activityResult = (ActivityResult) output;
                // Any other result or missing data ends without a crop.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent data = activityResult.getData();
                    if (data != null) {
                        Uri sourceUri = data.getData();
                        if (sourceUri != null) {
                            // The timestamp gives each crop its own cache file, so an earlier crop
                            // is never overwritten.
                            Uri destinationUri = Uri.fromFile(new File(photoActivityNameClock.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
                            UCrop.Options options = new UCrop.Options();
                            options.setCompressionQuality(100);
                            options.setCircleDimmedLayer(true);
                            options.setShowCropFrame(false);
                            options.setShowCropGrid(false);
                            options.setHideBottomControls(false);
                            options.setToolbarTitle("Edit Photo");
                            // The crop is square and at most 512 by 512 pixels, with a circular
                            // dim overlay.
                            UCrop.of(sourceUri, destinationUri).withAspectRatio(1.0f, 1.0f).withMaxResultSize(512, 512).withOptions(options).start(photoActivityNameClock);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
