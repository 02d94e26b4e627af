package com.renroza.nothing.widgetspro.activities;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Map;

/**
 * Result callback for the photo screen, where mode 0 receives a permission map and any other mode
 * receives a picker result.
 */
public final class PhotoPickResultCallback2 implements ActivityResultCallback {

    public final int mode;

    public final PhotoActivityCircleR activity;

    public PhotoPickResultCallback2(final PhotoActivityCircleR activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object input) {
        PhotoActivityCircleR activity = this.activity;

        switch (mode) {
            case 0:
                Map<String, Boolean> permissions = (Map) input;
                boolean allGranted = true;
                Iterator<Boolean> iterator = permissions.values().iterator();

                // Every entry must be granted, so one denial makes allGranted false, while an
                // empty map leaves it true and opens the picker.
                while (iterator.hasNext()) {
                    // Directly unboxing Boolean value
                    final boolean value = iterator.next();
                    if (allGranted && value) {
                        allGranted = true;
                    } else {
                        allGranted = false;
                    }
                }

                if (allGranted) {
                    activity.openImagePicker();
                } else {
                    Toast.makeText(activity, "Permissions required to select images",
                            Toast.LENGTH_LONG).show();
                }
                break;
            default:
                ActivityResult result = (ActivityResult) input;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data == null) {
                        return;
                    }

                    if (data.getClipData() != null) {
                        ClipData clipData = data.getClipData();
                        // Total images are capped at 1000: with 998 already held and 5 picked,
                        // only 2 are added, and once the limit is reached nothing is added and a
                        // toast is shown.
                        final int count = Math.min(clipData.getItemCount(), 1000 - activity.imageUris.size());
                        if (count > 0) {
                            for (int i = 0; i < count; i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                Uri uri = item.getUri();
                                activity.addImage(uri);
                            }
                        } else {
                            Toast.makeText(activity, "Maximum 1000 images allowed", Toast.LENGTH_SHORT).show();
                        }
                    } else if (data.getData() != null) {
                        Uri singleUri = data.getData();
                        if (singleUri != null) {
                            activity.addImage(singleUri);
                        }
                    }
                }
                break;
        }
    }
}
