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
 * Activity-result callback; kind 0 handles the permission map, any other kind handles the picked
 * image.
 */
public final class PhotoPickerResultCallback implements ActivityResultCallback {
    public final int kind;
    public final PhotoActivityName activity;

    public PhotoPickerResultCallback(PhotoActivityName activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object value) {
        PhotoActivityName activity = this.activity;
        switch (kind) {
            case 0:
                int defaultMode = PhotoActivityName.DEFAULT_MODE;
                activity.getClass();
                Iterator it = ((Map) value).values().iterator();
                boolean allGranted = true;
                // Every permission must be granted. An empty map counts as all granted and opens
                // the picker.
                while (it.hasNext()) {
                    Boolean isGranted = (Boolean) it.next();
                    if (allGranted && isGranted) {
                        allGranted = true;
                    } else {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    activity.openImagePicker();
                    return;
                } else {
                    Toast.makeText(activity, "Permissions required to select images", Toast.LENGTH_LONG).show();
                    return;
                }
            default:
                ActivityResult result = (ActivityResult) value;
                int mode = PhotoActivityName.DEFAULT_MODE;
                activity.getClass();
                // Cancelled picks, or results with no intent or no data URI, are ignored without
                // any message.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        Uri uri = intent.getData();
                        if (uri != null) {
                            // The timestamp gives each crop its own cache file name, so an earlier
                            // crop is not overwritten.
                            String destinationFileName = "cropped_" + System.currentTimeMillis() + ".jpg";
                            File destinationFile = new File(activity.getCacheDir(), destinationFileName);
                            Uri destinationUri = Uri.fromFile(destinationFile);
                            UCrop.Options options = new UCrop.Options();
                            options.setCompressionQuality(100);
                            options.setCircleDimmedLayer(true);
                            options.setShowCropFrame(false);
                            options.setShowCropGrid(false);
                            options.setHideBottomControls(false);
                            options.setToolbarTitle("Edit Photo");
                            UCrop.of(uri, destinationUri)
                                    .withAspectRatio(1, 1)
                                    .withMaxResultSize(512, 512)
                                    .withOptions(options)
                                    .start(activity);
                        }
                    }
                }
        }
    }
}
