package com.renroza.nothing.widgetspro.activities;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import java.util.Objects;

import androidx.concurrent.futures.ResolvableFuture;
import permissions.PermissionHelper;

/**
 * Click handler for PhotoActivitySquare; mode 0 opens the picker, and any other mode saves the
 * image.
 */
public final class PhotoSquareClickListener
        implements View.OnClickListener {

    public final int mode;
    public final PhotoActivitySquare activity;

    public PhotoSquareClickListener(
            PhotoActivitySquare activity,
            int mode
    ) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        PhotoActivitySquare a = activity;

        switch (mode) {

            default: {

                // Disabled first so repeat taps can't start a second save; the failure runnable
                // turns it back on.
                a.saveButton.setEnabled(false);

                Toast.makeText(
                        a,
                        "Processing image, please wait...",
                        Toast.LENGTH_SHORT
                ).show();

                // With neither a URI nor a drawn preview, the button stays disabled and nothing is
                // saved.
                if (
                        a.selectedUri != null ||
                                a.previewImage.getDrawable() != null
                ) {

                    ResolvableFuture callback =
                            ResolvableFuture.create();

                    // Mode 1 does the save in the background and completes the callback; the mode
                    // 0 listener then handles the result on the main handler.
                    a.executor.execute(
                            new BitmapLoaderTask(
                                    a,
                                    callback,
                                    1
                            )
                    );

                    callback.addListener(
                            new BitmapLoaderTask(
                                    a,
                                    callback,
                                    0
                            ),
                            new HandlerExecutor(
                                    Objects.requireNonNull(
                                            a.mainHandler
                                    )
                            )
                    );
                }

                break;
            }

            case 0: {

                // From API 33 the picker opens with no storage permission; older versions ask for
                // write access first.
                if (Build.VERSION.SDK_INT >= 33) {

                    a.openImagePicker();

                } else {

                    String permission =
                            "android.permission.WRITE_EXTERNAL_STORAGE";

                    // A nonzero result means the permission is not granted.
                    if (
                            PermissionHelper.check(
                                    a,
                                    permission
                            ) != PackageManager.PERMISSION_GRANTED
                    ) {

                        a.permissionLauncher.launch(
                                new String[]{permission}
                        );

                    } else {

                        a.openImagePicker();
                    }
                }

                break;
            }
        }
    }
}
