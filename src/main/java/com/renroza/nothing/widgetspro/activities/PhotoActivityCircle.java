/*
 * Runs one configuration flow for a photo widget. onCreate reads the widget id and the stored
 * values into the views. The pick button goes through the permission launcher to a multi-select
 * picker. Each picked URI is queued and cropped one at a time, and each cropped file's path is
 * appended to imagePaths. Save writes the preferences on a background thread, then posts
 * finishConfigured back to the main thread, which redraws the widget through its provider class
 * and returns OK.
 */
package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.slider.Slider;
import com.google.gson.Gson;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom;
import com.renroza.nothing.widgetspro.helper.BackgroundPrefs;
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
 * and saves them (with the name, the two switches, the shape, border, interval and black-and-white)
 * under the widget's id in "WidgetPrefsc", where the PhotoCustom widgets read them. The numbered
 * screens PhotoActivityCircle2..28 are this screen opened from their own widget; the R, Rounded and
 * Duplicate screens bind the same views to their own handlers (bindControls).
 */
public class PhotoActivityCircle extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;
    /**
     * The same value as UCrop.REQUEST_CROP, the code onActivityResult filters on.
     */
    public static final int REQUEST_CODE = UCrop.REQUEST_CROP;
    public static final String PREFS_NAME = "WidgetPrefsc";

    /**
     * One worker thread, so saves run one after another; it is shut down in onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The main-thread handler through which the background save posts its outcome.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The same handler under the name ActionRunnable's saves post to. */
    public final Handler handler = mainHandler;

    /** Paths of the cropped images kept for this widget, in the order they were added. */
    public final List<String> imagePaths = new ArrayList<>();
    /** Picked images still waiting for their crop; the crop screen takes one at a time. */
    public final ArrayDeque<Uri> pendingCrops = new ArrayDeque<>();

    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the extra; the screen closes at once when no
     * id was given.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * The show-name switch state; when false, the save stores an empty name.
     */
    public boolean toggleEnabled;
    /**
     * The change-on-unlock switch state, which saveImages stores under change_on_unlock_.
     */
    public boolean secondToggleEnabled;
    /** What ActionRunnable's saves store as change_on_unlock_ (the screens copy their switch in). */
    public boolean changeOnUnlock;

    /** Photos picked through the shared crop task (ActionRunnable 15), shown by photoAdapter. */
    public final List<String> selectedPhotos = new ArrayList<>();
    public final PhotoListAdapter photoAdapter = new PhotoListAdapter();

    // Settings the shared save task (ActionRunnable 14) writes under the widget id; PhotoCustom
    // reads intervalc_ with 30 and text_size_ with 0.25 when unset, so those are the defaults here.
    public boolean blackAndWhite;
    /**
     * Border width; 12 matches the borderc_ default that onCreate reads.
     */
    public int borderWidth = 12;
    public int interval = 30;
    public int animationType;
    /**
     * The shape position saveImages passes to BackgroundPrefs, taken from selectedPosition when
     * save is pressed.
     */
    public int shapeIndex;
    /**
     * The shape the preview outline is drawn with, read by applyShape's outline provider each time
     * it builds the outline.
     */
    public int shapeType;
    public int textColor = Color.WHITE;
    public float textSize = 0.25f;

    /** The shape spinner's position (SpinnerSelectionListener). */
    public int selectedPosition;
    /** The user chose a shape on the spinner: it left the shape it opened on (SpinnerSelectionListener). */
    public boolean shapePicked;
    /** The preview's transition when the spinner redraws it: 0 fade, 1 slide, 2 scale, 3 rotate. */
    public int transitionType;
    /** The preview's black-and-white look, under the names the preview tasks re-apply it by. */
    public boolean imageStyle;
    public boolean currentState;
    /** Corner radius (dp) of the rounded-square preview. */
    public int cornerRadius = 24;

    public ImageView imageView;
    /** The preview under the name the rotate-in animation resets (TypedAnimatorListener 11, 13). */
    public ImageView rotatingIcon;
    public TextView countText;
    public EditText nameInput;
    /** The name field under the name ActionRunnable's saves read. */
    public EditText textInput;
    public Button pickButton;
    public Button saveButton;
    public View previewContainer;
    public View container;
    public Spinner shapeSpinner;
    public Slider borderSlider;
    public Slider intervalSlider;
    public Slider textSizeSlider;
    public Slider cornerSlider;
    public TextView borderLabel;
    public CompoundButton bwSwitch;

    /**
     * Both launchers are registered as field initialisers, because registerForActivityResult must
     * be called before the activity is started.
     */
    public final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), pickCallback(0));

    public final ActivityResultLauncher<Intent> pickLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), pickCallback(1));

    /** The picker results: mode 0 the permission answer, 1 the picked images. */
    protected ActivityResultCallback pickCallback(int mode) {
        // One PhotoPickCallback class serves both launchers; the mode tells it which result it
        // receives.
        return new PhotoPickCallback(this, mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before setContentView so the window is set up for drawing behind the system bars.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_circle);

        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without a valid id there is nothing to configure, and returning skips every view lookup
        // below.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        // Backing out leaves the widget unconfigured.
        setResult(RESULT_CANCELED);

        // imageView and rotatingIcon are the same view, as are nameInput and textInput, and
        // previewContainer and container.
        imageView = rotatingIcon = findViewById(R.id.previewImage);
        countText = findViewById(R.id.imageCount);
        nameInput = textInput = findViewById(R.id.nameInput);
        pickButton = findViewById(R.id.pickButton);
        saveButton = findViewById(R.id.saveButton);
        CompoundButton showNameSwitch = findViewById(R.id.showNameSwitch);
        CompoundButton unlockSwitch = findViewById(R.id.changeOnUnlockSwitch);
        previewContainer = container = findViewById(R.id.previewContainer);
        shapeSpinner = findViewById(R.id.shapeSpinner);
        shapeSpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.photo_shapes, android.R.layout.simple_spinner_item));
        borderSlider = findViewById(R.id.borderSlider);
        intervalSlider = findViewById(R.id.intervalSlider);
        textSizeSlider = findViewById(R.id.textSizeSlider);
        cornerSlider = findViewById(R.id.cornerSlider);
        borderLabel = findViewById(R.id.borderLabel);
        bwSwitch = findViewById(R.id.bwSwitch);

        // The screen opens on what this widget already holds.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Stored as a JSON string array of file paths. A missing key leaves imagePaths empty, and
        // a JSON null yields a null array, which is skipped.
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
        // The show-name switch starts on exactly when a non-empty name is stored.
        toggleEnabled = !name.isEmpty();
        secondToggleEnabled = prefs.getBoolean("change_on_unlock_" + appWidgetId, false);
        showNameSwitch.setChecked(toggleEnabled);
        unlockSwitch.setChecked(secondToggleEnabled);
        applyToggle(toggleEnabled);
        showImages();

        // Bound after the switches' setChecked calls above, so those starting states do not fire
        // the switch listeners.
        bindControls(showNameSwitch, unlockSwitch);
        // The controls then show what the widget holds; their listeners take the values in.
        selectedPosition = shapeIndex = Math.min(getSharedPreferences("WidgetBackgroundPrefs", MODE_PRIVATE)
                .getInt(providerName() + "_background_" + appWidgetId, 1), shapeSpinner.getCount() - 1);
        shapeSpinner.setSelection(selectedPosition);
        // The defaults match the field initialisers: border 12, interval 30, text size 0.25.
        setSlider(borderSlider, prefs.getInt("borderc_" + appWidgetId, 12));
        setSlider(intervalSlider, prefs.getInt("intervalc_" + appWidgetId, 30));
        setSlider(textSizeSlider, prefs.getFloat("text_size_" + appWidgetId, 0.25f));
        bwSwitch.setChecked(prefs.getBoolean("bwc_" + appWidgetId, false));
    }

    /** This screen's handlers on its views; the R, Rounded and Duplicate screens bind their own. */
    protected void bindControls(CompoundButton showNameSwitch, CompoundButton unlockSwitch) {
        showNameSwitch.setOnCheckedChangeListener(new PhotoCheckedChangeListener(this, 0));
        unlockSwitch.setOnCheckedChangeListener(new PhotoCheckedChangeListener(this, 1));
        shapeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(0, this));
        borderSlider.addOnChangeListener((slider, value, fromUser) -> {
            borderWidth = (int) value;
            borderLabel.setText(String.valueOf(borderWidth));
        });
        intervalSlider.addOnChangeListener((slider, value, fromUser) -> interval = (int) value);
        bwSwitch.setOnCheckedChangeListener((button, checked) -> applyImageStyle(checked));
        pickButton.setOnClickListener(v -> requestImages());
        saveButton.setOnClickListener(v -> saveImages());
    }

    /** Puts a saved value on a slider, kept within the slider's range. */
    static void setSlider(Slider slider, float value) {
        // Clamps to the range [valueFrom, valueTo], because Slider rejects values outside it; for
        // example, a range of 0..20 and a stored 35 give 20.
        slider.setValue(Math.max(slider.getValueFrom(), Math.min(slider.getValueTo(), value)));
    }

    /** The class name the widget's shape is kept under: the provider bound to this widget id. */
    public String providerName() {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
        // Falls back to PhotoCustom when the id is bound to no provider, so reads and writes still
        // use one key.
        return info != null ? info.provider.getClassName() : PhotoCustom.class.getName();
    }

    /** From API 33 the picker needs no storage permission; older versions ask to read storage. */
    public void requestImages() {
        String permission = "android.permission.READ_EXTERNAL_STORAGE";
        // On SDK 33 and above the check is skipped. Below that, a permission already held goes
        // straight to the picker, and otherwise the permission launcher asks first.
        if (Build.VERSION.SDK_INT >= 33 || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            openImagePicker();
        } else {
            permissionLauncher.launch(new String[]{permission});
        }
    }

    public void openImagePicker() {
        // GET_CONTENT with any image type, wrapped in a chooser; the result reaches pickLauncher's
        // callback.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Lets the user pick several images in one go.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        pickLauncher.launch(Intent.createChooser(intent, "Select Pictures"));
    }

    /** Queues a picked image for cropping; the crop starts at once when none is running. */
    public void addImageUri(Uri uri) {
        // The head of the queue is the image being cropped, and it stays there until its result
        // arrives; for example, picking A, B and C starts A's crop now while B and C wait.
        pendingCrops.add(uri);
        if (pendingCrops.size() == 1) {
            startCrop(uri);
        }
    }

    /** addImageUri under the name the R, Rounded and Duplicate screens' pick handlers call. */
    public void addImage(Uri uri) {
        addImageUri(uri);
    }

    /**
     * Crops one image into a new file; it is only called for the head of the queue.
     */
    public void startCrop(Uri sourceUri) {
        // A new time-stamped file for every crop under the app's files directory, so repeated
        // crops for one widget never overwrite each other.
        File out = new File(getFilesDir(), "photo_" + appWidgetId + "_" + System.currentTimeMillis() + ".jpg");
        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(90);
        options.setCircleDimmedLayer(true);
        options.setShowCropFrame(true);
        options.setShowCropGrid(true);
        options.setHideBottomControls(true);
        options.setToolbarTitle("Edit Photo");
        // Square output of at most 1024 by 1024 at JPEG quality 90; UCrop reports back through
        // onActivityResult with REQUEST_CROP.
        UCrop.of(sourceUri, Uri.fromFile(out))
                .withAspectRatio(1, 1)
                .withMaxResultSize(1024, 1024)
                .withOptions(options)
                .start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are left to super.
        if (requestCode != UCrop.REQUEST_CROP) {
            return;
        }
        if (resultCode == RESULT_OK && data != null) {
            Uri resultUri = UCrop.getOutput(data);
            // The stored value is the path of the file UCrop wrote, not the picked content URI, so
            // the widget reads the cropped copy.
            if (resultUri != null && resultUri.getPath() != null) {
                imagePaths.add(resultUri.getPath());
                showImages();
            }
        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {
            // The error is logged and the user is told; the failed image is not added.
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
        // For example, 1 gives "1 image", while 0 or 3 give "0 images" or "3 images".
        countText.setText(imagePaths.size() + (imagePaths.size() == 1 ? " image" : " images"));
        // Save is disabled while no image is held, so the button cannot store an empty list.
        saveButton.setEnabled(!imagePaths.isEmpty());
        if (!imagePaths.isEmpty()) {
            // The preview shows the most recently added image.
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
        // try-with-resources closes the stream even when writing fails; failures to open or close
        // the file reach the caller as IOException.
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
        // The radius is converted from dp to pixels once, when applyShape runs; a later change to
        // cornerRadius needs another applyShape call.
        final float radius = getResources().getDisplayMetrics().density * cornerRadius;
        imageView.setOutlineProvider(new android.view.ViewOutlineProvider() {
            @Override
            public void getOutline(View view, android.graphics.Outline outline) {
                // Reads the field each time the outline is built, so a change of shapeType shows
                // on the next outline update.
                if (shapeType == 0) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                } else {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            }
        });
        // Without clipToOutline the outline would shape only the shadow, not the drawn image.
        imageView.setClipToOutline(true);
    }

    /** Rounds the preview's corners by {@code radius} dp. */
    public void roundCorners(int radius) {
        cornerRadius = radius;
        // Forces rounded-square mode with the new radius.
        applyShape(1);
    }

    /** Shows the preview in black and white (or in colour) and keeps the choice for the save. */
    public void applyImageStyle(boolean blackAndWhite) {
        // All four flags are set together, so the save and the preview tasks see the same choice.
        this.blackAndWhite = imageStyle = currentState = blackAndWhite;
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns every pixel grey; passing null removes the filter and shows colour
        // again.
        matrix.setSaturation(0f);
        imageView.setColorFilter(blackAndWhite ? new ColorMatrixColorFilter(matrix) : null);
    }

    public void applyState(boolean blackAndWhite) {
        applyImageStyle(blackAndWhite);
    }

    /** A newly decoded preview image is in place. */
    public void onImageReady() {
        showPreview();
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
        // Disabled at once, so a second tap cannot queue a second save while the first is running.
        saveButton.setEnabled(false);
        // The name is read on the main thread before the task, since views belong to the UI
        // thread; a hidden name is saved as empty.
        final String name = toggleEnabled ? nameInput.getText().toString().trim() : "";
        final String provider = providerName();
        // an untouched spinner keeps the shape the widget draws (its own default when none is saved)
        final boolean shapePicked = this.shapePicked;
        shapeIndex = selectedPosition;
        executor.execute(() -> {
            try {
                SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                // Serialised as a JSON array, the form onCreate parses back.
                editor.putString("imagesc_list_" + appWidgetId, new Gson().toJson(imagePaths));
                editor.putInt("current_image_index_" + appWidgetId, 0);
                editor.putString("name_text_" + appWidgetId, name);
                editor.putBoolean("change_on_unlock_" + appWidgetId, secondToggleEnabled);
                // the keys ActionRunnable's circle save (case 14) writes, the shape under this widget's provider
                editor.putBoolean("bwc_" + appWidgetId, blackAndWhite);
                editor.putInt("borderc_" + appWidgetId, borderWidth);
                editor.putInt("intervalc_" + appWidgetId, interval);
                editor.putInt("animationc_" + appWidgetId, animationType);
                if (shapePicked) {
                    // The shape goes to its own preferences through BackgroundPrefs, keyed by the
                    // provider name read on the main thread.
                    BackgroundPrefs.saveSelectedShapeIndex(this, provider, appWidgetId, shapeIndex);
                }
                // commit rather than apply, so a failed write is seen here and takes the failure
                // path instead of closing the screen.
                if (!editor.commit()) {
                    throw new IllegalStateException("preferences not written");
                }
                // finishConfigured touches the activity's result and lifecycle, so it runs back on
                // the main thread.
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
                // The provider is created by class name through its no-argument constructor and
                // called directly, not by broadcast. A missing class or constructor is logged, and
                // the screen still returns OK.
                AppWidgetProvider provider = (AppWidgetProvider) Class.forName(info.provider.getClassName())
                        .getDeclaredConstructor().newInstance();
                provider.onUpdate(this, manager, new int[]{appWidgetId});
            } catch (ReflectiveOperationException e) {
                Log.e("PhotoActivityCircle", "Cannot redraw widget " + appWidgetId, e);
            }
        }
        // RESULT_OK with the id confirms placement, replacing the RESULT_CANCELED set in onCreate.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets an already queued save finish but accepts no new tasks.
        executor.shutdown();
    }
}
