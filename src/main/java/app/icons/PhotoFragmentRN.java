package app.icons;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetCustomAppConfigActivityRN;
import com.google.android.material.button.MaterialButton;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


/**
 * Screen for picking, cropping and storing one image per widget; the widget id comes from the
 * hosting activity in onCreate.
 */
public class PhotoFragmentRN extends Fragment {
    public Uri croppedUri;
    /**
     * A single thread runs the load and save tasks in the order they were queued, so an initial
     * load always finishes before a later save starts.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Background tasks post their view updates through this handler because views may only be
     * touched on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ImageView preview;
    public MaterialButton selectButton;
    public int widgetId;

    public final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    permissions -> {
                        // An empty result map also counts as granted, since allMatch is true for
                        // no elements.
                        boolean allPermissionsGranted =
                                permissions.values().stream().allMatch(granted -> granted);

                        if (allPermissionsGranted) {
                            launchImagePicker();
                        } else {
                            Toast.makeText(
                                            requireContext(),
                                            "Permissions required to select images",
                                            Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

    public final ActivityResultLauncher<Intent> pickLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // A cancelled pick or one without result data is dropped silently.
                        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                            Uri sourceUri = result.getData().getData();
                            if (sourceUri != null) {
                                // The timestamp keeps each crop output in a new cache file, so an
                                // earlier crop is never overwritten in place.
                                String destinationFileName =
                                        "cropped_" + System.currentTimeMillis() + ".jpg";
                                Uri destinationUri =
                                        Uri.fromFile(new File(requireContext().getCacheDir(), destinationFileName));

                                UCrop.Options options = new UCrop.Options();
                                options.setCompressionQuality(100);
                                options.setCircleDimmedLayer(false);
                                options.setShowCropFrame(true);
                                options.setShowCropGrid(true);
                                options.setHideBottomControls(true);
                                options.setToolbarTitle("Edit Photo");

                                // The crop is forced to a square of at most 512 by 512 pixels, so
                                // a 4000 by 3000 photo yields at most a 512 by 512 result.
                                UCrop.of(sourceUri, destinationUri)
                                        .withAspectRatio(1, 1)
                                        .withMaxResultSize(512, 512)
                                        .withOptions(options)
                                        .start(requireContext(), this);
                            }
                        }
                    });

    public final void launchImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(intent, "Select Picture");
        pickLauncher.launch(chooser);
    }

    /**
     * Each widget owns one file named after its id, so saving again replaces its previous image;
     * for example widget 7 writes "widget_images_7.png". Returns null on any failure so the caller
     * can report it.
     */
    public final String saveBitmap(Bitmap bitmap) {
        File file = new File(requireContext().getFilesDir(), "widget_images_" + widgetId + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("PhotoFragmentRN", "Error saving bitmap", e);
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is checked so that results from other requests are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            if (data != null) {
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    croppedUri = resultUri;
                    // The preview is shown at once from the crop file, before the background copy
                    // is written.
                    preview.setImageURI(croppedUri);

                    // Save the cropped image in the background
                    if (croppedUri != null || preview.getDrawable() != null) {
                        ImageLoadTask loadTask = new ImageLoadTask(this, 1);
                        executor.execute(loadTask);
                    }
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            if (data != null) {
                Throwable error = UCrop.getError(data);
                if (error != null) {
                    Log.e("PhotoFragmentRN", "Crop error: " + error.getMessage());
                }
                Toast.makeText(requireContext(), "Image cropping failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment must be hosted by WidgetCustomAppConfigActivityRN, or the cast throws.
        widgetId =
                ((WidgetCustomAppConfigActivityRN) requireActivity()).widgetId;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_settings, container, false);

        preview = view.findViewById(R.id.image_preview_app);
        selectButton = view.findViewById(R.id.select_button);

        // Loads any image saved earlier for this widget into the preview, off the main thread.
        ImageLoadTask loadTask = new ImageLoadTask(this,0);
        executor.execute(loadTask);

        selectButton.setOnClickListener(
                new ClearSearchClickListener(0,this));
        return view;
    }
}
