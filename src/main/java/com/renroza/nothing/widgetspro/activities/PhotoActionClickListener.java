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
                PhotoActivityCircleRounded activity2 = this.activity;
                // API 33 and above open the picker directly; older versions first need the storage
                // permission.
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    activity2.openImagePicker();
                    break;
                } else {
                    String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

                    if (ContextCompat.checkSelfPermission(activity2, PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
                        activity2.permissionLauncher.launch(PERMISSIONS);
                    } else {
                        activity2.openImagePicker();
                    }
                    break;
                }
            case 1:
                PhotoActivityCircleRounded activity3 = this.activity;
                // The button is disabled to block repeat saves and is re-enabled at once when
                // there is nothing to process.
                activity3.saveButton.setEnabled(false);
                Toast.makeText(activity3, "Processing images, please wait...", Toast.LENGTH_SHORT).show();
                if (activity3.imageUris.isEmpty()) {
                    activity3.saveButton.setEnabled(true);
                    break;
                } else {
                    ResolvableFuture future = ResolvableFuture.create();
                    activity3.executor.execute(new CallbackSuccessRunnable(future, 3));
                    // The completion task runs through the activity's handler, so it reaches the
                    // main thread.
                    future.addListener(new ActionRunnable(20, activity3, future), new HandlerExecutor(activity3.handler));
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
