package com.renroza.nothing.widgetspro.activities;

import androidx.concurrent.futures.ResolvableFuture;
import androidx.core.content.ContextCompat;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

/**
 * Click handler: 0 picks images, 1 processes them, any other action opens a Play Store page.
 */
public final class PhotoActionClickListener implements View.OnClickListener {
    public final int action;
    public final PhotoActivityCircleRounded activity;

    public PhotoActionClickListener(PhotoActivityCircleRounded rounded, int action) {
        this.action = action;
        this.activity = rounded;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                // API 33 and above open the picker directly; older versions first need the storage
                // permission.
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    activity.openImagePicker();
                    break;
                } else {
                    String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

                    if (ContextCompat.checkSelfPermission(activity, PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
                        activity.permissionLauncher.launch(PERMISSIONS);
                    } else {
                        activity.openImagePicker();
                    }
                    break;
                }
            case 1:
                // The button is disabled to block repeat saves and is re-enabled at once when
                // there is nothing to process.
                activity.saveButton.setEnabled(false);
                Toast.makeText(activity, "Processing images, please wait...", Toast.LENGTH_SHORT).show();
                if (activity.imageUris.isEmpty()) {
                    activity.saveButton.setEnabled(true);
                    break;
                } else {
                    ResolvableFuture future = ResolvableFuture.create();
                    activity.executor.execute(new CallbackSuccessRunnable(future, 3));
                    // The completion task runs through the activity's handler, so it reaches the
                    // main thread.
                    future.addListener(new ActionRunnable(20, activity, future), new HandlerExecutor(activity.handler));
                    break;
                }
            default:
                PhotoActivityCircleRounded activity = this.activity;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.galleryapp"));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Log.e("PhotoActivityCircleRounded", "Error opening Play Store", e);
                    Toast.makeText(activity, "Couldn't open Play Store", Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
        }
    }
}
