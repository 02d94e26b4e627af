package com.renroza.nothing.widgetspro.activities;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import java.util.Objects;

import androidx.concurrent.futures.ResolvableFuture;
import androidx.core.content.ContextCompat;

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

        PhotoActivitySquare square = activity;

        switch (mode) {

            default: {

                // Disabled first so repeat taps can't start a second save; the failure runnable
                // turns it back on.
                square.saveButton.setEnabled(false);

                Toast.makeText(
                        square,
                        "Processing image, please wait...",
                        Toast.LENGTH_SHORT
                ).show();

                // With neither a URI nor a drawn preview, the button stays disabled and nothing is
                // saved.
                if (
                        square.selectedUri != null ||
                                square.previewImage.getDrawable() != null
                ) {

                    ResolvableFuture callback =
                            ResolvableFuture.create();

                    // Mode 1 does the save in the background and completes the callback; the mode
                    // 0 listener then handles the result on the main handler.
                    square.executor.execute(
                            new BitmapLoaderTask(
                                    square,
                                    callback,
                                    1
                            )
                    );

                    callback.addListener(
                            new BitmapLoaderTask(
                                    square,
                                    callback,
                                    0
                            ),
                            new HandlerExecutor(
                                    Objects.requireNonNull(
                                            square.mainHandler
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

                    square.openImagePicker();

                } else {

                    String permission =
                            "android.permission.WRITE_EXTERNAL_STORAGE";

                    // A nonzero result means the permission is not granted.
                    if (
                            ContextCompat.checkSelfPermission(
                                    square,
                                    permission
                            ) != PackageManager.PERMISSION_GRANTED
                    ) {

                        square.permissionLauncher.launch(
                                new String[]{permission}
                        );

                    } else {

                        square.openImagePicker();
                    }
                }

                break;
            }
        }
    }
}
