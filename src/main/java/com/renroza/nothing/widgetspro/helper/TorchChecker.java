package com.renroza.nothing.widgetspro.helper;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Reads and switches the flashlight of the first camera that has a flash unit, through
 * CameraManager. While listening, the torch callback keeps the state current when the torch is
 * switched elsewhere (quick settings, another app).
 */
public class TorchChecker {

    private static final String TAG = "TorchChecker";
    private final CameraManager cameraManager;
    /**
     * Null when the device has no camera with a flash; the torch then always reads as off.
     */
    private final String cameraId;
    private boolean torchOn;
    private boolean listening;

    /**
     * Events for other cameras are ignored. With no flash camera, cameraId is null, nothing
     * matches, and the state stays off.
     */
    private final CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback() {
        @Override
        public void onTorchModeChanged(String id, boolean enabled) {
            if (id.equals(cameraId)) {
                torchOn = enabled;
            }
        }
    };

    /**
     * The application context is kept, so the checker does not hold on to an activity.
     */
    public TorchChecker(Context context) {
        cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        cameraId = findFlashCamera();
    }

    /**
     * Returns the first camera that reports a flash. A missing FLASH_INFO_AVAILABLE value counts
     * as no flash. An access error ends the whole search with null.
     */
    private String findFlashCamera() {
        if (cameraManager == null) {
            return null;
        }
        try {
            for (String id : cameraManager.getCameraIdList()) {
                Boolean hasFlash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(hasFlash)) {
                    return id;
                }
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "Camera list not available", e);
        }
        return null;
    }

    /**
     * Starts false. Without listening, only this object's own toggles change it.
     */
    public boolean isTorchOn() {
        return torchOn;
    }

    /**
     * Switches the torch to the opposite of the last known state.
     */
    public void toggleTorch() {
        if (cameraId == null) {
            Log.w(TAG, "No camera with a flash unit");
            return;
        }
        try {
            // The callback may already report the new state from inside setTorchMode.
            boolean wanted = !torchOn;
            // torchOn changes only once setTorchMode returns; if it throws, the last known state
            // is kept.
            cameraManager.setTorchMode(cameraId, wanted);
            torchOn = wanted;
        } catch (CameraAccessException e) {
            Log.e(TAG, "Torch could not be switched", e);
        }
    }

    /**
     * The listening flag makes start and stop safe to call twice. The callback is delivered on the
     * main thread.
     */
    public void startListeningForTorchChanges() {
        if (cameraManager != null && !listening) {
            cameraManager.registerTorchCallback(torchCallback, new Handler(Looper.getMainLooper()));
            listening = true;
        }
    }

    public void stopListeningForTorchChanges() {
        if (cameraManager != null && listening) {
            cameraManager.unregisterTorchCallback(torchCallback);
            listening = false;
        }
    }
}
