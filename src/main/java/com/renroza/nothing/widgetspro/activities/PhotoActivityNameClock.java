package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.renroza.nothing.widgetspro.R;
import com.yalantis.ucrop.UCrop;

/**
 * Configuration screen of the HybridClockMulti widget (its photo tap opens it): pick a photo, crop
 * it square (PhotoActivityResultCallback), then save it as the widget's photo
 * (PhotoClockClickListener: "imagePD_" + id in "WidgetPrefsPD") and redraw the clock.
 *
 * Written from its callers (HybridClockMulti, PhotoClockClickListener, PhotoActivityResultCallback):
 * no file of it exists.
 */
public class PhotoActivityNameClock extends AppCompatActivity {

    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public Uri selectedImageUri;
    public ImageView imageView;

    /**
     * Registered in a field initializer, before the activity starts. Mode 0 of the callback takes
     * the permission result and mode 1 the picked file.
     */
    public final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new PhotoActivityResultCallback(this, 0));

    public final ActivityResultLauncher<Intent> pickLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PhotoActivityResultCallback(this, 1));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_name_clock);
        // Backing out before saving leaves the widget as it was.
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // With no widget id the screen closes at once, and the launcher gets the canceled result.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        imageView = findViewById(R.id.previewImage);
        Button pickButton = findViewById(R.id.pickButton);
        Button saveButton = findViewById(R.id.saveButton);
        pickButton.setOnClickListener(new PhotoClockClickListener(this, 0));
        saveButton.setOnClickListener(new PhotoClockClickListener(this, 1));

        SharedPreferences prefs = getSharedPreferences("WidgetPrefsPD", MODE_PRIVATE);
        // Null until a photo has been saved for this widget.
        String imagePath = prefs.getString("imagePD_" + appWidgetId, null);
        if (imagePath != null) {
            // A file that no longer decodes gives a null bitmap and an empty preview.
            imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
    }

    public void openImagePicker() {
        // Only openable image content is offered, through a fresh chooser each time.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        pickLauncher.launch(Intent.createChooser(intent, "Select Picture"));
    }

    /** The crop screen's result: the cropped photo becomes the one the save button stores. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Launcher results are dispatched by super. Only the crop code is handled below.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != UCrop.REQUEST_CROP) {
            return;
        }
        // A canceled crop falls through both branches, and the earlier selection stays.
        if (resultCode == RESULT_OK && data != null) {
            Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                // Replaced only when the crop produced an output.
                selectedImageUri = resultUri;
                imageView.setImageURI(resultUri);
            }
        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {
            Log.e("PhotoActivityNameClock", "Crop error", UCrop.getError(data));
            Toast.makeText(this, "Image cropping failed", Toast.LENGTH_SHORT).show();
        }
    }
}
