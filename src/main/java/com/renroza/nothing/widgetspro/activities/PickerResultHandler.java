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

// Handles the permission and image picker results
public final class PickerResultHandler implements ActivityResultCallback {
    public final int action;
    public final PhotoActivityCircleRounded activity;

    public PickerResultHandler(PhotoActivityCircleRounded rounded, int action) {
        this.action = action;
        this.activity = rounded;
    }

    @Override
    public final void onActivityResult(Object output) {
        int i = 0;
        switch (this.action) {
            case 0:
                PhotoActivityCircleRounded activity = this.activity;
                boolean allGranted = true;
                // A single denied permission blocks the picker; an empty map counts as all
                // granted.
                Iterator it = ((java.util.Map) output).values().iterator();
                while (it.hasNext()) {
                    if (!((Boolean) it.next()).booleanValue()) {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    activity.openImagePicker();
                } else {
                    android.widget.Toast.makeText(activity, "Permissions required to select images", android.widget.Toast.LENGTH_LONG).show();
                }
                break;
            default:
                ActivityResult result = (ActivityResult) output;
                // Cancelled or failed picks are ignored without a message.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        if (data.getClipData() != null) {
                            ClipData clipData = data.getClipData();
                            // Caps the total at 1000; for example, with 990 already added only the
                            // first 10 picked items are taken.
                            int count = Math.min(clipData.getItemCount(), 1000 - this.activity.imageUris.size());
                            if (count > 0) {
                                while (i < count) {
                                    this.activity.addImage(clipData.getItemAt(i).getUri());
                                    i++;
                                }
                            } else {
                                Toast.makeText(this.activity, "Maximum 1000 images allowed", Toast.LENGTH_SHORT).show();
                            }
                        } else if (data.getData() != null) {
                            Uri imageUri = data.getData();
                            if (imageUri != null) {
                                this.activity.addImage(imageUri);
                            }
                        }
                    }
                }
        }
    }
}
