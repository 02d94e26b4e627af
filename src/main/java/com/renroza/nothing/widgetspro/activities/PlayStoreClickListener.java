package com.renroza.nothing.widgetspro.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.Objects;

import androidx.concurrent.futures.ResolvableFuture;

import androidx.core.content.ContextCompat;

/**
 * Click handler for the photo screen; kind 0 asks for storage access, kind 1 saves the images, and
 * any other value opens the store page.
 */
public final class PlayStoreClickListener implements View.OnClickListener {
    public final int kind;
    public final PhotoActivityCircleDuplicate activity;

    public PlayStoreClickListener(PhotoActivityCircleDuplicate activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // From Android 13 onward WRITE_EXTERNAL_STORAGE is not requested, so the save path
                // goes on directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.onStoragePermissionGranted();
                } else {
                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (ContextCompat.checkSelfPermission(activity, permissions[0]) !=
                            PackageManager.PERMISSION_GRANTED) {
                        activity.permissionLauncher.launch(permissions);
                    } else {
                        activity.onStoragePermissionGranted();
                    }
                }
                break;
            case 1:
                // The button is disabled to block a second save and turned back on right away if
                // there are no images.
                activity.saveButton.setEnabled(false);
                Toast.makeText(activity, "Processing images, please wait...", Toast.LENGTH_SHORT).show();
                if (activity.images.isEmpty()) {
                    activity.saveButton.setEnabled(true);
                } else {
                    ResolvableFuture callback = ResolvableFuture.create();
                    CallbackSuccessRunnable saveTask = new CallbackSuccessRunnable(
                            callback,
                            1
                    );
                    // The work runs on the background executor, and the result listener runs on
                    // the main handler so it can touch views.
                    activity.executor.execute(saveTask);

                    ActionRunnable postExecuteTask = new ActionRunnable(
                            16,
                            activity,
                            callback
                    );

                    Handler mainHandler = activity.handler;
                    Objects.requireNonNull(mainHandler);

                    callback.addListener(postExecuteTask, new HandlerExecutor(mainHandler));
                }
                break;
            default:
                // Any failure to start the store intent is caught and shown as a toast.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.renroza.photo.widgetspro"));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Log.e("PhotoActivityCircleDuplicate", "Error opening Play Store", e);
                    Toast.makeText(activity, "Couldn't open Play Store", Toast.LENGTH_SHORT).show();
                }
        }
    }
}
