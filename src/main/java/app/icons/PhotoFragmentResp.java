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
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetCustomAppConfigActivityResp;
import com.google.android.material.button.MaterialButton;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


/**
 * Same flow as PhotoFragmentRN, but the launcher callbacks and background work live in
 * PhotoResultCallback and PhotoLoadTaskResp.
 */
public class PhotoFragmentResp extends Fragment {
    public Uri croppedUri;
    /**
     * A single thread runs the queued load and save tasks in order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ImageView preview;
    public MaterialButton selectButton;
    public int widgetId;

    /**
     * Both launchers are registered at field initialisation, because registration must happen
     * before the fragment is created.
     */
    public final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    new PhotoResultCallback(this,0));

    public final ActivityResultLauncher<Intent> pickLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new PhotoResultCallback(this,1));

    public final void launchImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(intent, "Select Picture");
        pickLauncher.launch(chooser);
    }

    /**
     * One file per widget id, so a new crop replaces the old image. Returns null on failure.
     */
    public final String saveBitmap(Bitmap bitmap) {
        File file = new File(requireContext().getFilesDir(), "widget_images_" + widgetId + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("PhotoFragmentResp", "Error saving bitmap", e);
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop request is handled here. An error result is matched by result
        // code alone.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            if (data != null) {
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    croppedUri = resultUri;
                    // The preview shows the crop straight away; the persistent copy is written
                    // afterwards on the executor.
                    preview.setImageURI(croppedUri);

                    // Save the cropped image in the background
                    if (croppedUri != null || preview.getDrawable() != null) {
                        PhotoLoadTaskResp loadTask = new PhotoLoadTaskResp(this, 1);
                        executor.execute(loadTask);
                    }
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            if (data != null) {
                Throwable error = UCrop.getError(data);
                if (error != null) {
                    Log.e("PhotoFragmentResp", "Crop error: " + error.getMessage());
                }
                Toast.makeText(requireContext(), "Image cropping failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment must be hosted by WidgetCustomAppConfigActivityResp, or the cast throws.
        widgetId =
                ((WidgetCustomAppConfigActivityResp) requireActivity()).widgetId;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_settings, container, false);

        preview = view.findViewById(R.id.image_preview_app);
        selectButton = view.findViewById(R.id.select_button);

        // Restores this widget's previously saved image into the preview, if there is one.
        PhotoLoadTaskResp loadTask = new PhotoLoadTaskResp(this,0);
        executor.execute(loadTask);

        selectButton.setOnClickListener(
                new ClearSearchClickListener(1,this));
        return view;
    }
}
