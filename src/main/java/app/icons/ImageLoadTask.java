package app.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

/**
 * Mode 0 loads the saved image, mode 1 processes the cropped image, and any other mode shows the
 * failure toast. It runs off the main thread except for mode 2, which is posted to the main
 * handler.
 */
public final class ImageLoadTask implements Runnable {
    public final int mode;
    public final PhotoFragmentRN fragment;

    public ImageLoadTask(PhotoFragmentRN fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Handler handler;
        switch (this.mode) {
            case 0:
                PhotoFragmentRN photoFragmentRN = this.fragment;
                // Reads the same "images_" plus widget id key that mode 1 writes; with nothing
                // saved, nothing happens.
                String savedPath = helpers.PrefsHelper.getStringForId("images_", photoFragmentRN.widgetId, photoFragmentRN.requireContext().getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE), null);
                if (savedPath != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(savedPath);
                    handler = photoFragmentRN.mainHandler;
                    // Decoding happens on this thread, and only the view update is posted to the
                    // main handler. The bitmap can be null if the file cannot be decoded.
                    handler.post(new app.util2.DeferredScrollRunnable(photoFragmentRN, bitmap, savedPath, 8));
                    return;
                }
                return;
            case 1:
                PhotoFragmentRN photoFragmentRN2 = this.fragment;
                handler = photoFragmentRN2.mainHandler;
                try {
                    Bitmap loadedBitmap = MediaStore.Images.Media.getBitmap(photoFragmentRN2.requireContext().getContentResolver(), photoFragmentRN2.croppedUri);
                    String imagePath = photoFragmentRN2.saveBitmap(loadedBitmap);
                    if (imagePath != null) {
                        int widgetId = photoFragmentRN2.widgetId;
                        Context context = photoFragmentRN2.requireContext();
                        // The path is stored only after saveBitmap succeeds, so the key never
                        // points to a failed save.
                        context.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE).edit().putString("images_" + widgetId, imagePath).apply();
                        handler.post(new app.util2.DeferredScrollRunnable(7, photoFragmentRN2, imagePath));
                    } else {
                        // A null path counts as a failure and is reported the same way as an
                        // exception.
                        handler.post(new ImageLoadTask(photoFragmentRN2, 2));
                    }
                } catch (Exception processError) {
                    Log.e("PhotoFragmentRN", "Error processing image", processError);
                    // Any error while loading or saving the bitmap is logged and then shown as a
                    // toast on the main thread.
                    handler.post(new ImageLoadTask(photoFragmentRN2, 2));
                    return;
                }
                return;
            default:
                Toast.makeText(this.fragment.requireContext(), "Failed to process image. Please try again.", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
