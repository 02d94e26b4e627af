package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import logging.ErrorLogger;

public class AppLauncherActivity extends Activity {
    /**
     * Opens the given package, or its store page when the package has no launch activity, then
     * always finishes.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String packageName = intent.getStringExtra("app_package");
        String playStoreUrl = intent.getStringExtra("play_store_url");
        // Both extras are required, even when the app is installed and the store link would go
        // unused.
        if (packageName == null || playStoreUrl == null) {
            Log.e("AppLauncherActivity", "Missing package name or Play Store URL in intent extras");
            finish();
            return;
        }
        Log.d("AppLauncherActivity", "Attempting to launch app: " + packageName);
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        try {
            if (launchIntent != null) {
                Log.d("AppLauncherActivity", packageName + " is installed, launching...");
                // FLAG_ACTIVITY_NEW_TASK makes each launch start in its own task.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            } else {
                Log.d("AppLauncherActivity", packageName + " not installed, opening Play Store: " + playStoreUrl);
                Intent storeIntent = new Intent("android.intent.action.VIEW");
                storeIntent.setData(Uri.parse(playStoreUrl));
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(storeIntent);
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("Error launching app or Play Store: "), "AppLauncherActivity");
        }
        // Reached whether the launch worked or failed, so this activity never stays visible.
        finish();
    }
}
