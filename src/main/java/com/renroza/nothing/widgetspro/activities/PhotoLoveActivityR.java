package com.renroza.nothing.widgetspro.activities;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.renroza.nothing.widgetspro.componants.personalization.PhotoLoveSquareR;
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
 * Same two-photo setup as PhotoLoveActivity, but its settings live in the "PhotoLoveSquareR"
 * preferences file and refresh the PhotoLoveSquareR provider.
 */
public class PhotoLoveActivityR extends AppCompatActivity {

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
    public int selectedSlot = defaultFlag;

    public final ActivityResultLauncher<Intent> pickLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PickerResultCallback(this, 0));

    public static void setGrayscale(ImageView imageView, boolean enabled) {
        if (imageView.getDrawable() != null) {
            if (enabled) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(defaultFlag);
                imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
            } else {
                imageView.clearColorFilter();
            }
        }
    }

    /**
     * Decodes at a power-of-two downscale so the shorter side stays at least 512 pixels, keeping
     * memory low.
     */
    public static Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        int requiredSize = 512;
        // Example: 4000x3000 halves to 2000x1500; the factor grows 1, 2, then stops at 4 because
        // 1500/4 is below 512, giving a 1000x750 bitmap.
        if (height > requiredSize || width > requiredSize) {
            // Double the sample size while both halved sides stay at or above the target size
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= requiredSize
                    && (halfWidth / inSampleSize) >= requiredSize) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // Returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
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

        // Center crop fills the square preview without letterboxing.
        previewImage1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        previewImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);

        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        } else {
            setResult(RESULT_CANCELED);
        }

        // The filter flag is read from a different file than the one PhotoLoveActivity uses, so
        // the two widget types never share settings.
        SharedPreferences prefs = getSharedPreferences("PhotoLoveSquareR", MODE_PRIVATE);
        grayscale = prefs.getBoolean("bws_" + widgetId, false);
        bwSwitch.setChecked(grayscale);

        executor.execute(new PhotoLoveRRunnable(this, 1));

        bwSwitch.setOnCheckedChangeListener(new SwitchChangeListener(this, 4));

        pickButton1.setOnClickListener(new PhotoLoveRClickListener(this, 0));

        pickButton2.setOnClickListener(new PhotoLoveRClickListener(this, 1));

        saveButton.setOnClickListener(new PhotoLoveRClickListener(this, 2));
    }

    public final void pickImageWithPermission() {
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
        boolean hasImage1 = image1Uri != null || previewImage1.getDrawable() != null;
        boolean hasImage2 = image2Uri != null || previewImage2.getDrawable() != null;
        saveButton.setEnabled(hasImage1 || hasImage2);
    }

    public final void saveAndFinish(boolean success) {
        SharedPreferences prefs = getSharedPreferences("PhotoLoveSquareR", MODE_PRIVATE);
        prefs.edit()
                .putBoolean("bws_" + widgetId, grayscale)
                .apply();
        if (success) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            ComponentName widgetComponent = new ComponentName(this, PhotoLoveSquareR.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);

            if (appWidgetIds.length > 0) {
                Intent updateIntent = new Intent(this, PhotoLoveSquareR.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                sendBroadcast(updateIntent);
            }

            Intent resultIntent = new Intent();
            resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            mainHandler.post(new PhotoLoveRRunnable(this, 0));
        }
    }

    public final String saveBitmapToFile(Bitmap bitmap, int slot) {
        File file = new File(getFilesDir(), "widget_love_image" + slot + "_" + widgetId + ".png");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // PNG ignores the quality value, so 90 still gives lossless output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("PhotoLoveActivityR", "Error saving bitmap", e);
            return null;
        }
    }

    public final void putPrefString(int idx, String prefix, String value) {
        SharedPreferences prefs = getSharedPreferences("PhotoLoveSquareR", MODE_PRIVATE);
        prefs.edit().putString(prefix + idx, value).apply();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            if (data != null) {
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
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
                Log.e("PhotoLoveActivityR", "Crop error: " + cropError.getMessage());
            }
            Toast.makeText(this, "Image cropping failed", Toast.LENGTH_SHORT).show();
        }
    }

    public final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new PickerResultCallback(this, 1));
}
