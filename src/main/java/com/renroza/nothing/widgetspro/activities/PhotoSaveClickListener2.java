package com.renroza.nothing.widgetspro.activities;

import android.Manifest;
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

import com.renroza.nothing.widgetspro.componants.personalization.PhotoWidgetNameR;

import androidx.core.content.ContextCompat;
import helpers.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Click handler for PhotoActivityNameR. Action 0 picks an image, and any other value saves and
 * closes.
 */
public final class PhotoSaveClickListener2 implements View.OnClickListener {
    public final PhotoActivityNameR host;
    public final int action;

    public PhotoSaveClickListener2(PhotoActivityNameR photoActivityNameR, int action) {
        this.action = action;
        this.host = photoActivityNameR;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PhotoActivityNameR photoActivityNameR = this.host;
        switch (this.action) {
            case 0:
                int requestCode = PhotoActivityNameR.REQUEST_CODE;
                // On API 33 and above the picker opens without a storage check. Below 33,
                // WRITE_EXTERNAL_STORAGE must be granted first, otherwise the launcher requests
                // it.
                if (Build.VERSION.SDK_INT >= 33) {
                    photoActivityNameR.openImagePicker();
                    return;
                }
                String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                if (ContextCompat.checkSelfPermission(photoActivityNameR, permission) == PackageManager.PERMISSION_GRANTED) {
                    photoActivityNameR.openImagePicker();
                    return;
                } else {
                    photoActivityNameR.permissionLauncher.launch(new String[]{permission});
                    return;
                }
            default:
                String customTitle = PrefsHelper.getText(photoActivityNameR.nameInput);
                SharedPreferences prefs = photoActivityNameR.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
                // Reads the path saved earlier under "imagePD_" plus the widget id, or null if
                // none exists.
                String storedPath = PrefsHelper.readPref(new StringBuilder("imagePD_"), photoActivityNameR.appWidgetId, prefs, null);
                Uri uri = photoActivityNameR.selectedImageUri;
                String copiedPath = null;
                // A newly picked image wins over the stored path. With neither, a non-empty name
                // alone is enough to save, and an empty name with no image stops with a toast and
                // leaves the activity open.
                if (uri != null || storedPath != null) {
                    if (uri != null) {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(photoActivityNameR.getContentResolver(), uri);
                            // The file name is keyed by widget id, so each widget gets its own
                            // copy and a resave overwrites it. For example, id 42 gives
                            // widget_imageph_42.png.
                            File file = new File(photoActivityNameR.getFilesDir(), "widget_imageph_" + photoActivityNameR.appWidgetId + ".png");
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.close();
                            copiedPath = file.getAbsolutePath();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        storedPath = copiedPath;
                    }
                    photoActivityNameR.saveWidgetData(photoActivityNameR.appWidgetId, storedPath, customTitle);
                } else if (!customTitle.isEmpty()) {
                    photoActivityNameR.saveWidgetData(photoActivityNameR.appWidgetId, copiedPath, customTitle);
                } else {
                    Toast.makeText(photoActivityNameR, "Please select a photo or enter a name.", Toast.LENGTH_SHORT).show();
                    return;
                }
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(photoActivityNameR);
                // Forces an immediate redraw of this widget before returning RESULT_OK to the
                // host.
                new PhotoWidgetNameR().onUpdate(photoActivityNameR, appWidgetManager, new int[]{photoActivityNameR.appWidgetId});
                photoActivityNameR.setResult(Activity.RESULT_OK);
                photoActivityNameR.finish();
                return;
        }
    }
}
