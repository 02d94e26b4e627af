package com.renroza.nothing.widgetspro.activities;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.renroza.nothing.widgetspro.componants.photos.PhotoWidgetName;
import helpers.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * mode 0 opens the picker, and any other value saves the photo and name and then finishes.
 */
public final class PhotoSaveClickListener implements View.OnClickListener {

    public final int mode;
    public final PhotoActivityName activity;

    public PhotoSaveClickListener(PhotoActivityName activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PhotoActivityName photoActivityName = activity;
        switch (mode) {
            case 0:
                // On Android 13 and later the picker opens with no storage permission request,
                // while older versions need WRITE_EXTERNAL_STORAGE granted first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    photoActivityName.openImagePicker();
                } else {
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (ContextCompat.checkSelfPermission(photoActivityName, perms[0]) != PackageManager.PERMISSION_GRANTED) {
                        photoActivityName.permissionLauncher.launch(perms);
                    } else {
                        photoActivityName.openImagePicker();
                    }
                }
                return;
            default:
                String nameText = PrefsHelper.getText(photoActivityName.nameInput);
                SharedPreferences prefsPD = photoActivityName.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
                // This is the image path saved earlier for the widget, used when no new image has
                // been picked.
                String pathPD = PrefsHelper.getStringPref(new StringBuilder("imagePD_"), photoActivityName.appWidgetId, prefsPD, null);
                String imagePath = null;
                // A newly picked image wins over the stored path, and having neither with an empty
                // name blocks the save.
                if (photoActivityName.imageUri != null || pathPD != null) {
                    if (photoActivityName.imageUri != null) {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(photoActivityName.getContentResolver(), photoActivityName.imageUri);
                            File filePD = new File(photoActivityName.getFilesDir(), "widget_imageph_" + photoActivityName.appWidgetId + ".png");
                            // The image is written as a PNG named by the widget id, so saving
                            // again for the same widget overwrites the old file.
                            FileOutputStream fos = new FileOutputStream(filePD);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.close();
                            imagePath = filePD.getAbsolutePath();
                        } catch (IOException e) {
                            // If the copy fails, imagePath stays null and the data is still saved
                            // with no image.
                            e.printStackTrace();
                        }
                    } else {
                        imagePath = pathPD;
                    }
                    photoActivityName.saveWidgetData(photoActivityName.appWidgetId, imagePath, nameText);
                } else if (nameText.isEmpty()) {
                    Toast.makeText(photoActivityName, "Please select a photo or enter a name.", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    photoActivityName.saveWidgetData(photoActivityName.appWidgetId, null, nameText);
                }
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(photoActivityName);
                PhotoWidgetName widgetProvider = new PhotoWidgetName();
                // The provider is called directly so the widget redraws before the activity
                // returns.
                widgetProvider.onUpdate(photoActivityName, appWidgetManager, new int[]{photoActivityName.appWidgetId});
                photoActivityName.setResult(Activity.RESULT_OK);
                photoActivityName.finish();
                return;
        }
    }
}
