package com.renroza.nothing.widgetspro.activities;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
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
import com.renroza.nothing.widgetspro.componants.personalization.PhotoLoveSquare;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.yalantis.ucrop.UCrop;

import androidx.activity.EdgeToEdge;
import listeners.SwitchChangeListener;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Configures a two-photo widget with an optional black-and-white filter, storing paths and the
 * filter flag per widget id in "WidgetPrefss".
 */
public class PhotoLoveActivity extends AppCompatActivity {

    public static final int defaultFlag = 0;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ImageView previewImage1;
    public ImageView previewImage2;
    public int widgetId;
    public Uri image1Uri;
    public Uri image2Uri;
    public MaterialButton pickButton1;
    public MaterialButton pickButton2;
    public MaterialButton saveButton;
    public MaterialSwitch bwSwitch;
    public boolean grayscale = false;
    /**
     * Which picture slot (1 or 2) the next crop result fills; 0 means none, and a result then only
     * refreshes the save button.
     */
    public int selectedSlot = defaultFlag;

    public final ActivityResultLauncher<Intent> pickLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PhotoLoveResultCallback(this, 0));

    /**
     * Does nothing when the view has no image yet, so call it again after each new image is set.
     */
    public static void setGrayscale(ImageView imageView, boolean enabled) {
        if (imageView.getDrawable() != null) {
            if (enabled) {
                ColorMatrix matrix = new ColorMatrix();
                // Saturation 0 turns the preview grayscale.
                matrix.setSaturation(defaultFlag);
                imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
            } else {
                imageView.clearColorFilter();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_love);

        previewImage1 = findViewById(R.id.previewImage1);
        previewImage2 = findViewById(R.id.previewImage2);
        bwSwitch = findViewById(R.id.bwSwitch);
        pickButton1 = findViewById(R.id.pickButton1);
        pickButton2 = findViewById(R.id.pickButton2);
        saveButton = findViewById(R.id.saveButton);
        saveButton.setEnabled(false);

        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        } else {
            setResult(RESULT_CANCELED);
        }

        SharedPreferences prefs = getSharedPreferences("WidgetPrefss", MODE_PRIVATE);
        // The filter flag is keyed by widget id, so each widget keeps its own setting.
        grayscale = prefs.getBoolean("bws_" + widgetId, false);
        bwSwitch.setChecked(grayscale);

        executor.execute(new PhotoLoadRunnable(this, 1));

        bwSwitch.setOnCheckedChangeListener(new SwitchChangeListener(this, 3));

        pickButton1.setOnClickListener(new PhotoLoveClickListener(this, 0));

        pickButton2.setOnClickListener(new PhotoLoveClickListener(this, 1));

        saveButton.setOnClickListener(new PhotoLoveClickListener(this, 2));
    }

    public final void pickImageWithPermission() {
        // From API 33 the picker is opened without asking for storage permission first.
        if (Build.VERSION.SDK_INT >= 33) {
            launchPicker();
        } else {
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(new String[]{permission});
            } else {
                launchPicker();
            }
        }
    }

    public final void launchPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(intent, "Select Picture");
        pickLauncher.launch(chooser);
    }

    public final void updateSaveButton() {
        // A slot also counts as filled when its preview already shows an image, which covers
        // images loaded before this session.
        boolean hasImage1 = image1Uri != null || previewImage1.getDrawable() != null;
        boolean hasImage2 = image2Uri != null || previewImage2.getDrawable() != null;
        // One filled slot is enough to enable saving.
        saveButton.setEnabled(hasImage1 || hasImage2);
    }

    public final void saveAndFinish(boolean success) {
        SharedPreferences prefs = getSharedPreferences("WidgetPrefss", MODE_PRIVATE);
        // The filter flag is written even when saving failed, so the switch state survives a
        // retry.
        prefs.edit()
                .putBoolean("bws_" + widgetId, grayscale)
                .apply();
        if (success) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            ComponentName widgetComponent = new ComponentName(this, PhotoLoveSquare.class);
            // Every widget of this provider is refreshed, not only the one being configured.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);

            if (appWidgetIds.length > 0) {
                Intent updateIntent = new Intent(this, PhotoLoveSquare.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                sendBroadcast(updateIntent);
            }

            Intent resultIntent = new Intent();
            resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            // On failure the activity stays open and the failure handling is posted to the main
            // thread, since this can be called from a background thread.
            mainHandler.post(new PhotoLoadRunnable(this, 0));
        }
    }

    public final String saveBitmapToFile(Bitmap bitmap, int slot) {
        // Example: slot 2 for widget 17 gives "widget_love_image2_17.png".
        File file = new File(getFilesDir(), "widget_love_image" + slot + "_" + widgetId + ".png");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("PhotoLoveActivity", "Error saving bitmap", e);
            return null;
        }
    }

    public final void putPrefString(int idx, String prefix, String value) {
        SharedPreferences prefs = getSharedPreferences("WidgetPrefss", MODE_PRIVATE);
        // The key is prefix plus index, e.g. "image1_" and widget id 17 give "image1_17".
        prefs.edit().putString(prefix + idx, value).apply();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            if (data != null) {
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    // A crop result with no slot selected is stored in neither slot.
                    if (selectedSlot == 1) {
                        image1Uri = resultUri;
                        previewImage1.setImageURI(image1Uri);
                        setGrayscale(previewImage1, grayscale);
                    } else if (selectedSlot == 2) {
                        image2Uri = resultUri;
                        previewImage2.setImageURI(image2Uri);
                        setGrayscale(previewImage2, grayscale);
                    }
                    updateSaveButton();
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {
            final Throwable cropError = UCrop.getError(data);
            if (cropError != null) {
                Log.e("PhotoLoveActivity", "Crop error: " + cropError.getMessage());
            }
            Toast.makeText(this, "Image cropping failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Declared last but still a field initializer, so it is registered during construction like
     * pickLauncher.
     */
    public final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new PhotoLoveResultCallback(this, 1));
}
