package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.componants.digital_clock.HybridClockMulti;
import androidx.core.content.ContextCompat;
import helpers.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Click handler for the photo clock setup screen: mode 0 picks an image, any other mode saves and
 * closes.
 */
public final class PhotoClockClickListener implements View.OnClickListener {
    public final int mode;
    public final PhotoActivityNameClock activity;

    public PhotoClockClickListener(PhotoActivityNameClock photoActivityNameClock, int mode) {
        this.mode = mode;
        this.activity = photoActivityNameClock;
    }

    @Override
    public final void onClick(View view) {
        PhotoActivityNameClock photoActivityNameClock = this.activity;
        switch (this.mode) {
            case 0:
                // From API 33 the picker runs without WRITE_EXTERNAL_STORAGE, so no check is made.
                if (Build.VERSION.SDK_INT >= 33) {
                    photoActivityNameClock.openImagePicker();
                    return;
                }
                String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                // Without the permission the picker opens only after the permission
                // launcher reports back.
                if (ContextCompat.checkSelfPermission(photoActivityNameClock, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    photoActivityNameClock.permissionLauncher.launch(permissions);
                    return;
                } else {
                    photoActivityNameClock.openImagePicker();
                    return;
                }
            default:
                SharedPreferences prefs = photoActivityNameClock.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
                String imagePath = PrefsHelper.getPrefString(new StringBuilder("imagePD_"), photoActivityNameClock.appWidgetId, prefs, null);
                Uri uri = photoActivityNameClock.selectedImageUri;
                // Saving needs either a newly picked photo or one already stored for this widget
                // id.
                if (uri == null && imagePath == null) {
                    Toast.makeText(photoActivityNameClock, "Please select a photo.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (uri != null) {
                    String savedPath = null;
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(photoActivityNameClock.getContentResolver(), uri);
                        // The file name includes the widget id, so each widget keeps its own copy
                        // and a re-save overwrites it.
                        File file = new File(photoActivityNameClock.getFilesDir(), "widget_imageph_" + photoActivityNameClock.appWidgetId + ".png");
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.close();
                        savedPath = file.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // On an IOException this becomes null, and the previously stored path is not
                    // written over.
                    imagePath = savedPath;
                }
                int widgetId = photoActivityNameClock.appWidgetId;
                SharedPreferences.Editor editor = photoActivityNameClock.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE).edit();
                // A null path is never stored, so a failed copy leaves preferences unchanged.
                if (imagePath != null) {
                    editor.putString("imagePD_" + widgetId, imagePath);
                }
                editor.apply();
                // Only this widget is redrawn, after the prefs write is queued.
                new HybridClockMulti().onUpdate(photoActivityNameClock, AppWidgetManager.getInstance(photoActivityNameClock), new int[]{photoActivityNameClock.appWidgetId});
                // RESULT_OK tells the host the widget configuration succeeded.
                photoActivityNameClock.setResult(Activity.RESULT_OK);
                photoActivityNameClock.finish();
                return;
        }
    }
}
