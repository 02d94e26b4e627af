package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Map;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Callback for PhotoActivityNameR; mode 0 handles a permission request, and any other mode handles
 * a picked image.
 */
public final class PhotoActivityResultListener implements ActivityResultCallback {

    public final int mode;
    public final PhotoActivityNameR activity;

    public PhotoActivityResultListener(
            PhotoActivityNameR activity,
            int mode
    ) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object input) {
        PhotoActivityNameR activity = this.activity;

        switch (mode) {

            case 0: {
                Map<String, Boolean> result = (Map<String, Boolean>) input;

                // An empty result map counts as all granted and opens the picker.
                boolean allGranted = true;

                for (Boolean res : result.values()) {
                    allGranted = allGranted && res;
                }

                if (allGranted) {
                    activity.openImagePicker();
                } else {
                    Toast.makeText(
                            activity,
                            "Permissions required to select images",
                            Toast.LENGTH_LONG
                    ).show();
                }
                break;
            }

            default: {
                ActivityResult result =
                        (ActivityResult) input;

                // A cancelled pick or one with no data is ignored without a
                // message.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {

                    Uri sourceUri = result.getData().getData();

                    if (sourceUri != null) {

                        // A timestamp in the name keeps each crop from overwriting an earlier
                        // cached crop.
                        String cropFilename =
                                "cropped_" + System.currentTimeMillis() + ".jpg";

                        Uri destUri = Uri.fromFile(
                                new File(activity.getCacheDir(), cropFilename)
                        );

                        // A circular dimmed overlay with no frame or grid shows a round preview,
                        // while the output stays a 1:1 image of at most 512×512.
                        UCrop.Options options = new UCrop.Options();
                        options.setCompressionQuality(100);
                        options.setCircleDimmedLayer(true);
                        options.setShowCropFrame(false);
                        options.setShowCropGrid(false);
                        options.setHideBottomControls(false);
                        options.setToolbarTitle("Edit Photo");

                        UCrop.of(sourceUri, destUri)
                                .withAspectRatio(1, 1)
                                .withMaxResultSize(512, 512)
                                .withOptions(options)
                                .start(activity);
                    }
                }

                break;
            }
        }
    }
}
