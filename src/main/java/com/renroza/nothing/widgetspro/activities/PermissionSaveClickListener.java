package com.renroza.nothing.widgetspro.activities;

import androidx.concurrent.futures.ResolvableFuture;
import androidx.core.content.ContextCompat;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import java.util.Objects;

/**
 * Click handler for PhotoActivityCircleR: mode 0 checks storage permission before saving, any
 * other mode processes the selected images.
 */
public final class PermissionSaveClickListener implements View.OnClickListener {
    public final int mode;
    public final PhotoActivityCircleR activity;

    public PermissionSaveClickListener(PhotoActivityCircleR activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PhotoActivityCircleR photoActivityCircleR = this.activity;
        switch (mode) {
            case 0:
                int DEFAULT_VALUE42 = PhotoActivityCircleR.DEFAULT_VALUE;
                // From Android 13 on the write-storage permission is not requested, so the save
                // goes ahead at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    photoActivityCircleR.onPermissionGranted();
                } else {
                    String[] requiredPerm = {"android.permission.WRITE_EXTERNAL_STORAGE"};

                    if (ContextCompat.checkSelfPermission(photoActivityCircleR, requiredPerm[0]) != PackageManager.PERMISSION_GRANTED) {
                        // If not granted, the launcher asks for the permission and the save waits
                        // for its result.
                        photoActivityCircleR.permissionLauncher.launch(requiredPerm);
                    } else {
                        photoActivityCircleR.onPermissionGranted();
                    }
                }
                break;
            default:
                // The button is disabled so a second tap cannot start another run while one is
                // going.
                photoActivityCircleR.processButton.setEnabled(false);
                Toast.makeText(photoActivityCircleR, "Processing images, please wait...", Toast.LENGTH_SHORT).show();

                if (photoActivityCircleR.selectedImages.isEmpty()) {
                    // With nothing selected there is nothing to do, so the button is enabled again
                    // right away.
                    photoActivityCircleR.processButton.setEnabled(true);
                } else {
                    ResolvableFuture bitmapCallbackImpl = ResolvableFuture.create();
                    photoActivityCircleR.executor.execute(new CallbackSuccessRunnable(bitmapCallbackImpl, 2));
                    ActionRunnable actionRunnable = new ActionRunnable(18, photoActivityCircleR, bitmapCallbackImpl);
                    Handler handler = photoActivityCircleR.handler;
                    Objects.requireNonNull(handler);
                    // The completion action is posted on the activity's handler, so it runs on
                    // that handler's thread; the handler must not be null.
                    bitmapCallbackImpl.addListener(actionRunnable, new HandlerExecutor(handler));
                }
                break;
        }
    }
}
