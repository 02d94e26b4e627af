package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.renroza.nothing.widgetspro.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Configuration screen of the photo widgets: picks one or more images, crops each to a square,
 * and saves them (with the name and the two switches) under the widget's id in "WidgetPrefsc",
 * where the PhotoCustom widgets read them. The numbered screens PhotoActivityCircle2..28 are this
 * screen opened from their own widget.
 */
public class PhotoActivityCircle extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;
    public static final int REQUEST_CODE = UCrop.REQUEST_CROP;
    public static final String PREFS_NAME = "WidgetPrefsc";

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Paths of the cropped images kept for this widget, in the order they were added. */
    public final List<String> imagePaths = new ArrayList<>();
    /** Picked images still waiting for their crop; the crop screen takes one at a time. */
    public final ArrayDeque<Uri> pendingCrops = new ArrayDeque<>();

    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public boolean toggleEnabled;
    public boolean secondToggleEnabled;

    /** Photos picked through the shared crop task (ActionRunnable 15), shown by photoAdapter. */
    public final List<String> selectedPhotos = new ArrayList<>();
    public final PhotoListAdapter photoAdapter = new PhotoListAdapter();

    // Settings the shared save task (ActionRunnable 14) writes under the widget id; PhotoCustom
    // reads intervalc_ with 30 and text_size_ with 0.25 when unset, so those are the defaults here.
    public boolean blackAndWhite;
    public int borderWidth;
    public int interval = 30;
    public int animationType;
    public int shapeIndex;
    public int shapeType;
    public int textColor = Color.WHITE;
    public float textSize = 0.25f;

    public ImageView imageView;
    public TextView countText;
    public EditText nameInput;
    public Button pickButton;
    public Button saveButton;

    public final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new PhotoPickCallback(this, 0));

    public final ActivityResultLauncher<Intent> pickLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PhotoPickCallback(this, 1));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_circle);

        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        // Backing out leaves the widget unconfigured.
        setResult(RESULT_CANCELED);

        imageView = findViewById(R.id.previewImage);
        countText = findViewById(R.id.imageCount);
        nameInput = findViewById(R.id.nameInput);
        pickButton = findViewById(R.id.pickButton);
        saveButton = findViewById(R.id.saveButton);
        CompoundButton showNameSwitch = findViewById(R.id.showNameSwitch);
        CompoundButton unlockSwitch = findViewById(R.id.changeOnUnlockSwitch);

        // The screen opens on what this widget already holds.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String json = prefs.getString("imagesc_list_" + appWidgetId, null);
        if (json != null) {
            String[] saved = new Gson().fromJson(json, String[].class);
            if (saved != null) {
                for (String path : saved) {
                    imagePaths.add(path);
                }
            }
        }
        String name = prefs.getString("name_text_" + appWidgetId, "");
        nameInput.setText(name);
        toggleEnabled = !name.isEmpty();
        secondToggleEnabled = prefs.getBoolean("change_on_unlock_" + appWidgetId, false);
        showNameSwitch.setChecked(toggleEnabled);
        unlockSwitch.setChecked(secondToggleEnabled);
        applyToggle(toggleEnabled);
        showImages();

        showNameSwitch.setOnCheckedChangeListener(new PhotoCheckedChangeListener(this, 0));
        unlockSwitch.setOnCheckedChangeListener(new PhotoCheckedChangeListener(this, 1));
        pickButton.setOnClickListener(v -> requestImages());
        saveButton.setOnClickListener(v -> saveImages());
    }

    /** From API 33 the picker needs no storage permission; older versions ask to read storage. */
    public void requestImages() {
        String permission = "android.permission.READ_EXTERNAL_STORAGE";
        if (Build.VERSION.SDK_INT >= 33 || ContextCompat.checkSelfPermission(this, permission) == 0) {
            openImagePicker();
        } else {
            permissionLauncher.launch(new String[]{permission});
        }
    }

    public void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        pickLauncher.launch(Intent.createChooser(intent, "Select Pictures"));
    }

    /** Queues a picked image for cropping; the crop starts at once when none is running. */
    public void addImageUri(Uri uri) {
        pendingCrops.add(uri);
        if (pendingCrops.size() == 1) {
            startCrop(uri);
        }
    }

    public void startCrop(Uri sourceUri) {
        File out = new File(getFilesDir(), "photo_" + appWidgetId + "_" + System.currentTimeMillis() + ".jpg");
        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(90);
        options.setCircleDimmedLayer(true);
        options.setShowCropFrame(true);
        options.setShowCropGrid(true);
        options.setHideBottomControls(true);
        options.setToolbarTitle("Edit Photo");
        UCrop.of(sourceUri, Uri.fromFile(out))
                .withAspectRatio(1, 1)
                .withMaxResultSize(1024, 1024)
                .withOptions(options)
                .start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != UCrop.REQUEST_CROP) {
            return;
        }
        if (resultCode == RESULT_OK && data != null) {
            Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null && resultUri.getPath() != null) {
                imagePaths.add(resultUri.getPath());
                showImages();
            }
        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {
            Throwable error = UCrop.getError(data);
            Log.e("PhotoActivityCircle", "Crop error", error);
            Toast.makeText(this, "Image cropping failed", Toast.LENGTH_SHORT).show();
        }
        // The next picked image (if any) goes to the crop screen.
        pendingCrops.poll();
        if (!pendingCrops.isEmpty()) {
            startCrop(pendingCrops.peek());
        }
    }

    /** The first switch shows or hides the name field. */
    public void applyToggle(boolean enabled) {
        nameInput.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void showImages() {
        countText.setText(imagePaths.size() + (imagePaths.size() == 1 ? " image" : " images"));
        saveButton.setEnabled(!imagePaths.isEmpty());
        if (!imagePaths.isEmpty()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(imagePaths.size() - 1)));
        }
    }

    /** Writes the image list of a widget as saveImages does, starting the rotation at the first image. */
    public void saveImagePaths(int widgetId, List<String> paths) {
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                .putString("imagesc_list_" + widgetId, new Gson().toJson(paths))
                .putInt("current_image_index_" + widgetId, 0)
                .apply();
    }

    /** Stores a bitmap as a JPEG in the app's files and returns its path. */
    public String saveBitmap(Bitmap bitmap, String name) throws IOException {
        File file = new File(getFilesDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** The name shown on the widget, with its colour and size (a fraction of the widget). */
    public static void saveTextSettings(Context context, int widgetId, String text, int color, float size) {
        context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                .putString("name_text_" + widgetId, text)
                .putInt("text_color_" + widgetId, color)
                .putFloat("text_size_" + widgetId, size)
                .apply();
    }

    /** Clips the preview to the chosen shape: 0 a circle, any other a rounded square. */
    public void applyShape(int shape) {
        shapeType = shape;
        final float radius = getResources().getDisplayMetrics().density * 24;
        imageView.setOutlineProvider(new android.view.ViewOutlineProvider() {
            @Override
            public void getOutline(View view, android.graphics.Outline outline) {
                if (shapeType == 0) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                } else {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            }
        });
        imageView.setClipToOutline(true);
    }

    public void showPreview() {
        imageView.setVisibility(View.VISIBLE);
    }

    /** Redraws the preview after the name changed. */
    public void updatePreview() {
        applyToggle(toggleEnabled);
        showImages();
    }

    public void saveImages() {
        saveButton.setEnabled(false);
        final String name = toggleEnabled ? nameInput.getText().toString().trim() : "";
        executor.execute(() -> {
            try {
                SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                editor.putString("imagesc_list_" + appWidgetId, new Gson().toJson(imagePaths));
                editor.putInt("current_image_index_" + appWidgetId, 0);
                editor.putString("name_text_" + appWidgetId, name);
                editor.putBoolean("change_on_unlock_" + appWidgetId, secondToggleEnabled);
                if (!editor.commit()) {
                    throw new IllegalStateException("preferences not written");
                }
                mainHandler.post(this::finishConfigured);
            } catch (Exception e) {
                Log.e("PhotoActivityCircle", "Error saving images", e);
                mainHandler.post(new SaveFailureRunnable(this, 0));
            }
        });
    }

    /** Redraws the widget through its own provider, then returns the widget id to the launcher. */
    public void finishConfigured() {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        AppWidgetProviderInfo info = manager.getAppWidgetInfo(appWidgetId);
        if (info != null) {
            try {
                AppWidgetProvider provider = (AppWidgetProvider) Class.forName(info.provider.getClassName())
                        .getDeclaredConstructor().newInstance();
                provider.onUpdate(this, manager, new int[]{appWidgetId});
            } catch (ReflectiveOperationException e) {
                Log.e("PhotoActivityCircle", "Cannot redraw widget " + appWidgetId, e);
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }
}
