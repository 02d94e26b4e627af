package com.renroza.nothing.widgetspro.activities;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Completion listener passed to the media scanner, whose result is not used.
 */
public final class MediaScanNoopListener implements MediaScannerConnection.OnScanCompletedListener {

    // Nothing to do once the scan completes.
    @Override
    public void onScanCompleted(String path, Uri uri) {
    }
}
