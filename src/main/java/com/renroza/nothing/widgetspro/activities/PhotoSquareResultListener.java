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
 * Result handler for PhotoActivitySquare; mode 0 handles a permission request, and any other mode
 * handles a picked image.
 */
public final class PhotoSquareResultListener
        implements ActivityResultCallback {

    public final int mode;
    public final PhotoActivitySquare activity;

    public PhotoSquareResultListener(
            PhotoActivitySquare activity,
            int mode
    ) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object input) {

        PhotoActivitySquare square = activity;

        switch (mode) {

            case 0: {

                Map<String, Boolean> permission =
                        (Map<String, Boolean>) input;

                // Starts true, so an empty result map counts as granted.
                boolean allGranted = true;

                for (Boolean granted : permission.values()) {

                    allGranted =
                            allGranted && granted;
                }

                if (allGranted) {

                    square.openImagePicker();

                } else {

                    Toast.makeText(
                            square,
                            "Permissions required to select images",
                            Toast.LENGTH_LONG
                    ).show();
                }

                break;
            }

            default: {

                ActivityResult result =
                        (ActivityResult) input;

                // A cancelled pick or one without data is ignored without any message.
                if (
                        result.getResultCode() ==
                                Activity.RESULT_OK &&
                                result.getData() != null
                ) {

                    Uri sourceUri =
                            result.getData().getData();

                    if (sourceUri != null) {

                        // A timestamp in the name keeps separate crops from overwriting each other
                        // in the cache.
                        String cropFilename =
                                "cropped_" +
                                        System
                                                .currentTimeMillis() +
                                        ".jpg";

                        Uri destUri =
                                Uri.fromFile(
                                        new File(
                                                square.getCacheDir(),
                                                cropFilename
                                        )
                                );

                        UCrop.Options options =
                                new UCrop.Options();

                        // A square crop with a visible frame and grid but no bottom controls,
                        // scaled to at most 512×512 at full JPEG quality.
                        options.setCompressionQuality(100);

                        options.setCircleDimmedLayer(false);

                        options.setShowCropFrame(true);

                        options.setShowCropGrid(true);

                        options.setHideBottomControls(true);

                        options.setToolbarTitle("Edit Photo");

                        UCrop.of(
                                        sourceUri,
                                        destUri
                                )
                                .withAspectRatio(1, 1)
                                .withMaxResultSize(512, 512)
                                .withOptions(options)
                                .start(square);
                    }
                }

                break;
            }
        }
    }
}
