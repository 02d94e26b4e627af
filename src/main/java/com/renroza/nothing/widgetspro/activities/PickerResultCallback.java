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
 * Mode 0 receives the picker result and starts the crop; any other mode receives the permission
 * result.
 */
public final class PickerResultCallback implements ActivityResultCallback {
    public final PhotoLoveActivityR activity;
    public final int mode;

    public PickerResultCallback(PhotoLoveActivityR activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object output) {
        int mode = this.mode;
        PhotoLoveActivityR activity = this.activity;
        switch (mode) {
            case 0:
                ActivityResult activityResult = (ActivityResult) output;
                if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null) {
                    Uri sourceUri = activityResult.getData().getData();
                    if (sourceUri != null) {
                        // A timestamped file name gives every crop its own file in the cache
                        // directory, so an earlier result is never overwritten.
                        Uri destinationUri = Uri.fromFile(new File(activity.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
                        UCrop.Options options = new UCrop.Options();
                        options.setCompressionQuality(90);
                        options.setCircleDimmedLayer(false);
                        options.setShowCropFrame(true);
                        options.setShowCropGrid(true);
                        options.setHideBottomControls(true);
                        options.setToolbarTitle("Edit Photo");
                        UCrop.of(sourceUri, destinationUri)
                                .withAspectRatio(1, 1)
                                .withMaxResultSize(300, 300)
                                .withOptions(options)
                                .start(activity);
                        break;
                    }
                }
                break;
            default:
                Map<String, Boolean> result = (Map<String, Boolean>) output;
                // An empty result map counts as all granted.
                boolean allGranted = true;
                Iterator<Boolean> it = result.values().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    } else if (!it.next()) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    activity.launchPicker();
                } else {
                    Toast.makeText(activity, "Permissions required to select images", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
