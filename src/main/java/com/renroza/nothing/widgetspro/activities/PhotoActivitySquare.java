package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import androidx.appcompat.app.AppCompatActivity;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.button.MaterialButton;
import com.yalantis.ucrop.UCrop;

import androidx.activity.EdgeToEdge;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Configuration screen that lets the user pick and crop one photo for a single widget instance,
 * then stores it under that widget's id.
 */
public class PhotoActivitySquare extends AppCompatActivity {

    public static final int defaultFlag = 0;

    /**
     * One background thread, so background jobs queued here run one at a time and in submission
     * order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageView previewImage;
    public MaterialButton pickButton;
    public MaterialButton saveButton;
    public int widgetId;
    public Uri selectedUri;

    /**
     * Launcher fields are built at construction because result launchers must be registered before
     * the activity is started.
     */
    public final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new PhotoSquareResultListener(this, 0));

    public final ActivityResultLauncher<Intent> pickLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PhotoSquareResultListener(this, 1));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_square);

        previewImage = findViewById(R.id.previewImage);
        pickButton = findViewById(R.id.pickButton);
        saveButton = findViewById(R.id.saveButton);
        // Saving stays disabled until a crop result arrives in onActivityResult.
        saveButton.setEnabled(false);

        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without a valid widget id there is nothing to configure, so the screen closes at once.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        } else {
            // Default result is cancel, so backing out leaves the host treating the widget as not
            // configured.
            setResult(RESULT_CANCELED);
        }

        executor.execute(new PhotoSquareRunnable(this, 0));

        pickButton.setOnClickListener(new PhotoSquareClickListener(this, 0));

        saveButton.setOnClickListener(new PhotoSquareClickListener(this, 1));
    }

    public final void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(intent, "Select Picture");
        pickLauncher.launch(chooser);
    }

    public final String saveBitmapToFile(Bitmap bitmap) {
        // One file per widget id, so saving again for the same widget overwrites its earlier
        // image.
        File file = new File(getFilesDir(), "widget_images_" + widgetId + ".png");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("PhotoActivitySquare", "Error saving bitmap", e);
            // Callers must treat null as a failed save.
            return null;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only crop results are handled here; picker and permission results arrive through the
        // registered launchers.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            if (data != null) {
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    selectedUri = resultUri;
                    previewImage.setImageURI(selectedUri);
                    saveButton.setEnabled(true);
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {
            final Throwable cropError = UCrop.getError(data);
            if (cropError != null) {
                Log.e("PhotoActivitySquare", "Crop error: " + cropError.getMessage());
            }
            Toast.makeText(this, "Image cropping failed", Toast.LENGTH_SHORT).show();
        }
    }
}
