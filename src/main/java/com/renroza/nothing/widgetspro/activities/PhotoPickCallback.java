package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.Iterator;
import java.util.Map;

/**
 * Callback shared by two pickers; mode 0 handles a permission-request result map, any other mode
 * handles an activity result from the image picker.
 */
public final class PhotoPickCallback
        implements ActivityResultCallback {

    public final int mode;
    public final PhotoActivityCircle activity;

    public PhotoPickCallback(PhotoActivityCircle activityCircle, int mode) {
        this.mode = mode;
        activity = activityCircle;
    }

    @Override
    public final void onActivityResult(Object output) {
        switch (mode) {
            case 0:
                PhotoActivityCircle circleActivity = activity;
                Map map = (Map) output;
                int ignoredI = PhotoActivityCircle.DEFAULT_VALUE;
                // Every requested permission has to be granted
                boolean allGranted = true;
                // An empty map leaves allGranted true, so no permissions requested still opens the
                // picker.
                for (Iterator iterator = map.values().iterator();
                     iterator.hasNext(); ) {
                    Boolean granted = (Boolean) iterator.next();
                    // Once one grant is false, allGranted stays false for the rest of the loop.
                    if (!allGranted || !granted.booleanValue()) {
                        allGranted = false;
                    }
                }

                if (allGranted) {
                    circleActivity.openImagePicker();
                    return;
                } else {
                    Toast.makeText(circleActivity, "Permissions required to select images", Toast.LENGTH_LONG).show();
                    return;
                }
        }

        ActivityResult activityResult = (ActivityResult) output;
        int ignoredI1 = PhotoActivityCircle.DEFAULT_VALUE;
        int resultCode = activityResult.getResultCode();
        Intent intent = activityResult.getData();
        // Cancelled or data-less results add nothing.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            if (intent.getClipData() != null) {
                ClipData clipData = intent.getClipData();
                // Caps the total at 1000 images; e.g. 990 already held and 20 picked adds only the
                // first 10.
                int count = Math.min(clipData.getItemCount(), 1000 - activity.imagePaths.size());
                // Zero or negative means the list is already full, so only the toast is shown.
                if (count > 0) {
                    for (int j = 0; j < count; j++) {
                        activity.addImageUri(clipData.getItemAt(j).getUri());
                    }

                } else {
                    Toast.makeText(activity, "Maximum 1000 images allowed", Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getData() != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    activity.addImageUri(uri);
                    return;
                }
            }
        }
    }
}
