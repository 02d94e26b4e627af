package app.icons;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * Mode 0 handles the permission request result. Every other mode handles the image picker result,
 * which starts a square crop.
 */
public final class ImagePickerResultCallback implements ActivityResultCallback {
    public final int mode;
    public final PhotoFragmentRN fragment;

    public ImagePickerResultCallback(PhotoFragmentRN fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Object result) {
        boolean allGranted;
        switch (this.mode) {
            case 0:
                // Maps each requested permission to whether it was granted.
                Map map = (Map) result;
                PhotoFragmentRN photoFragmentRN = this.fragment;
                Iterator it = map.values().iterator();
                // The picker opens only if every permission was granted. An empty map counts as
                // all granted.
                while (true) {
                    if (!it.hasNext()) {
                        allGranted = true;
                        break;
                    } else if (!((Boolean) it.next()).booleanValue()) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    photoFragmentRN.launchImagePicker();
                    return;
                }
                Toast.makeText(photoFragmentRN.requireContext(), "Permissions required to select images", Toast.LENGTH_LONG).show();
                return;
            default:
                ActivityResult activityResult = (ActivityResult) result;
                Fragment fragment = this.fragment;
                // A cancelled pick, missing data or missing URI returns without
                // any message.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = activityResult.getData();
                    if (intent != null) {
                        Uri uri = intent.getData();
                        if (uri != null) {
                            // The timestamp in the name keeps each crop's output file separate in
                            // the cache directory.
                            String fileName = "cropped_" + System.currentTimeMillis() + ".jpg";
                            Uri destination = Uri.fromFile(new File(fragment.requireContext().getCacheDir(), fileName));
                            UCrop.Options options = new UCrop.Options();
                            options.setCompressionQuality(100);
                            options.setCircleDimmedLayer(false);
                            options.setShowCropFrame(true);
                            options.setShowCropGrid(true);
                            options.setHideBottomControls(true);
                            options.setToolbarTitle("Edit Photo");
                            UCrop uCrop = UCrop.of(uri, destination);
                            // The crop is locked to 1:1 and capped at 512 by 512 pixels, so a
                            // larger pick is scaled down. For example, 2000×2000 becomes 512×512.
                            uCrop.withAspectRatio(1.0F, 1.0F);
                            uCrop.withMaxResultSize(512, 512);
                            uCrop.withOptions(options);
                            // Started with the fragment, so the crop result is delivered to the
                            // fragment rather than to its activity.
                            uCrop.start(fragment.requireContext(), fragment);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
