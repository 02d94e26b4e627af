package com.renroza.nothing.widgetspro.activities;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.Map;


/**
 * Mode 0 handles a permission request result; anything else handles an image picker result.
 */
public final class PhotoPickResultCallback implements ActivityResultCallback {
    public final int mode;
    public final PhotoActivityCircleDuplicate activity;

    public PhotoPickResultCallback(PhotoActivityCircleDuplicate photoActivityCircleDuplicate, int mode) {
        this.mode = mode;
        this.activity = photoActivityCircleDuplicate;
    }

    @Override
    public final void onActivityResult(Object value) {
        PhotoActivityCircleDuplicate activity = this.activity;
        switch (this.mode) {
            case 0:
                {
                    // Opens the picker only when every requested permission was granted
                    Map<?, Boolean> permissions = (Map<?, Boolean>) value;
                    boolean allGranted = true;
                    // An empty permission map counts as fully granted.
                    for (Boolean granted : permissions.values()) {
                        allGranted = allGranted && granted;
                    }
                    if (allGranted) {
                        activity.launchPicker();
                    } else {
                        Toast.makeText(activity, "Permissions required to select images", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
            default:
                {
                    ActivityResult resultData = (ActivityResult) value;
                    // A cancelled pick does nothing.
                    if (resultData.getResultCode() == Activity.RESULT_OK) {
                        Intent data = resultData.getData();
                        if (data != null) {
                            // Multi-select returns ClipData, single-select returns only a data
                            // URI, so both shapes are checked.
                            if (data.getClipData() != null) {
                                ClipData clipData = data.getClipData();
                                // Keeps the total number of images at 1000 or fewer
                                int count = Math.min(clipData.getItemCount(), 1000 - activity.selectedImages.size());
                                if (count > 0) {
                                    for (int index = 0; index < count; index++) {
                                        activity.addImage(clipData.getItemAt(index).getUri());
                                    }
                                } else {
                                    Toast.makeText(activity, "Maximum 1000 images allowed", Toast.LENGTH_SHORT).show();
                                }
                            } else if (data.getData() != null) {
                                Uri uri = data.getData();
                                if (uri != null) {
                                    activity.addImage(uri);
                                }
                            }
                        }
                    }
                    return;
                }
        }
    }
}
