package app.icons;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Map;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Result callback for PhotoFragmentResp: mode 0 handles the permission request and any other mode
 * handles the picked image.
 */
public final class PhotoResultCallback implements ActivityResultCallback {
    public final PhotoFragmentResp fragment;

    public PhotoResultCallback(PhotoFragmentResp fragment, int getPhoto) {
        this.getPhoto = getPhoto;
        this.fragment = fragment;
    }

    public final int getPhoto;

    @Override
    public void onActivityResult(Object res) {
        switch (getPhoto) {
            case 0 -> {
                Map<String, Boolean> permissions = (Map<String, Boolean>) res;
                PhotoFragmentResp fragment = this.fragment;
                boolean allPermissionsGranted =
                        permissions.values().stream().allMatch(granted -> granted);

                if (allPermissionsGranted) {
                    fragment.launchImagePicker();
                } else {
                    Toast.makeText(
                                    fragment.requireContext(),
                                    "Permissions required to select images",
                                    Toast.LENGTH_LONG)
                            .show();
                }
            }
            default -> {
                ActivityResult result = (ActivityResult) res;
                Fragment fragment = this.fragment;
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Uri sourceUri = result.getData().getData();
                    if (sourceUri != null) {
                        // A timestamped file name gives every crop its own cache file.
                        String destinationFileName =
                                "cropped_" + System.currentTimeMillis() + ".jpg";
                        Uri destinationUri =
                                Uri.fromFile(new File(fragment.requireContext().getCacheDir(), destinationFileName));

                        UCrop.Options options = new UCrop.Options();
                        options.setCompressionQuality(100);
                        options.setCircleDimmedLayer(false);
                        options.setShowCropFrame(true);
                        options.setShowCropGrid(true);
                        options.setHideBottomControls(true);
                        options.setToolbarTitle("Edit Photo");

                        // The result is a square of at most 512 by 512 pixels, and it is delivered
                        // to the fragment's onActivityResult.
                        UCrop.of(sourceUri, destinationUri)
                                .withAspectRatio(1, 1)
                                .withMaxResultSize(512, 512)
                                .withOptions(options)
                                .start(fragment.requireContext(), fragment);
                    }
                }
            }
        }
    }
}
