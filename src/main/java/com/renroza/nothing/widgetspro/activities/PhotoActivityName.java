package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.renroza.nothing.widgetspro.R;
import com.yalantis.ucrop.UCrop;

/**
 * Configuration screen of the PhotoWidgetName widget (its tap opens it): pick a photo, crop it
 * square (PhotoPickerResultCallback), type a name, then save both (PhotoSaveClickListener: the
 * photo as "imagePD_" + id, the name as "namePD_" + id in "WidgetPrefsPD") and redraw the widget.
 *
 * Written from its callers (PhotoWidgetName, PhotoSaveClickListener, PhotoPickerResultCallback)
 * and its twin PhotoActivityNameClock: no file of it exists.
 */
public class PhotoActivityName extends AppCompatActivity {

    public static final int DEFAULT_MODE = 0;

    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public Uri imageUri;
    public ImageView imageView;
    public EditText nameInput;

    /**
     * Registered in field initializers, so before the activity starts, as the result registry
     * requires. One callback class serves both launchers: mode 0 takes the permission result, mode
     * 1 the picked file.
     */
    public final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new PhotoPickerResultCallback(this, 0));

    public final ActivityResultLauncher<Intent> pickLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PhotoPickerResultCallback(this, 1));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_name);
        // Backing out before saving leaves the widget as it was.
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a widget id there is nothing to configure. The screen closes with the canceled
        // result set above.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        imageView = findViewById(R.id.previewImage);
        nameInput = findViewById(R.id.nameInput);
        Button pickButton = findViewById(R.id.pickButton);
        Button saveButton = findViewById(R.id.saveButton);
        pickButton.setOnClickListener(new PhotoSaveClickListener(this, 0));
        saveButton.setOnClickListener(new PhotoSaveClickListener(this, 1));

        SharedPreferences prefs = getSharedPreferences("WidgetPrefsPD", MODE_PRIVATE);
        // Null when this widget has no saved photo yet, and the preview then stays empty.
        String imagePath = prefs.getString("imagePD_" + appWidgetId, null);
        if (imagePath != null) {
            // decodeFile returns null for a missing or unreadable file, which leaves the preview
            // blank.
            imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
        // The name field starts empty when no name was saved.
        nameInput.setText(prefs.getString("namePD_" + appWidgetId, ""));
    }

    public void openImagePicker() {
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream. The
        // chooser asks for an app each time.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        pickLauncher.launch(Intent.createChooser(intent, "Select Picture"));
    }

    /** Stores the widget's photo path (a null path keeps the stored one) and its name. */
    public void saveWidgetData(int widgetId, String imagePath, String name) {
        SharedPreferences.Editor editor = getSharedPreferences("WidgetPrefsPD", MODE_PRIVATE).edit();
        if (imagePath != null) {
            editor.putString("imagePD_" + widgetId, imagePath);
        }
        editor.putString("namePD_" + widgetId, name);
        // apply() writes to disk in the background, but reads in this process see the new values
        // at once.
        editor.apply();
    }

    /** The crop screen's result: the cropped photo becomes the one the save button stores. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of the launchers above are dispatched by super. Only the crop screen's result is
        // handled here.
        if (requestCode != UCrop.REQUEST_CROP) {
            return;
        }
        // A canceled crop matches neither branch and changes nothing.
        if (resultCode == RESULT_OK && data != null) {
            Uri resultUri = UCrop.getOutput(data);
            // A result without an output keeps the previous imageUri.
            if (resultUri != null) {
                imageUri = resultUri;
                imageView.setImageURI(resultUri);
            }
        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {
            Log.e("PhotoActivityName", "Crop error", UCrop.getError(data));
            Toast.makeText(this, "Image cropping failed", Toast.LENGTH_SHORT).show();
        }
    }
}
