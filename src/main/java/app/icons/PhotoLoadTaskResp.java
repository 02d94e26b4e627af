package app.icons;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import app.util2.DeferredScrollRunnable;

/**
 * Background work for PhotoFragmentResp: mode 0 loads the saved image, mode 1 stores the cropped
 * image, and any other mode shows a failure toast. The failure mode runs on the main thread,
 * because it is only posted to the main handler.
 */
public final class PhotoLoadTaskResp implements Runnable {
    public final PhotoFragmentResp fragment;

    public PhotoLoadTaskResp(PhotoFragmentResp fragment, int saveImage) {
        this.saveImage = saveImage;
        this.fragment = fragment;
    }

    public final int saveImage;

    @Override
    public void run() {
        switch (saveImage) {
            case 0 -> {
                SharedPreferences prefs =
                        fragment.requireContext().getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE);
                String savedPath =
                        prefs.getString("images_" + fragment.widgetId, null);

                // A widget with no saved path leaves the preview unchanged.
                if (savedPath != null) {
                    Bitmap existingBitmap = BitmapFactory.decodeFile(savedPath);
                    fragment.mainHandler.post(
                            new DeferredScrollRunnable(fragment, existingBitmap, savedPath, 10));
                }
            }
            case 1 -> {
                Handler handler = fragment.mainHandler;
                try {
                    Bitmap originalBitmap =
                            MediaStore.Images.Media.getBitmap(
                                    fragment.requireContext().getContentResolver(), fragment.croppedUri);
                    // The cropped image is decoded again and stored as PNG in app storage, so the
                    // widget keeps it after the cache file is removed.
                    String savedPath = fragment.saveBitmap(originalBitmap);

                    if (savedPath != null) {
                        int widgetId = fragment.widgetId;
                        SharedPreferences prefs =
                                fragment
                                        .requireContext()
                                        .getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE);
                        // The path is saved only after the file is written, so the preference
                        // never points at a failed write.
                        prefs.edit().putString("images_" + widgetId, savedPath).apply();
                        handler.post(new DeferredScrollRunnable(9, fragment, savedPath));

                    } else {
                        // The toast cannot be shown from this worker thread, so a mode 2 task is
                        // posted to the main thread to show it.
                        handler.post(new PhotoLoadTaskResp(fragment,2));
                    }
                } catch (Exception e) {
                    Log.e("PhotoFragmentResp", "Error processing image", e);
                    handler.post(new PhotoLoadTaskResp(fragment,2));
                }
            }
            default ->
                    Toast.makeText(
                                    fragment.requireContext(),
                                    "Failed to process image. Please try again.",
                                    Toast.LENGTH_SHORT)
                            .show();
        }
    }
}
