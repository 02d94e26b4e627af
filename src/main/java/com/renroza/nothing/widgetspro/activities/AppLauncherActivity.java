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
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        String stringExtra = intent.getStringExtra("app_package");
        String stringExtra2 = intent.getStringExtra("play_store_url");
        // Both extras are required, even when the app is installed and the store link would go
        // unused.
        if (stringExtra == null || stringExtra2 == null) {
            Log.e("AppLauncherActivity", "Missing package name or Play Store URL in intent extras");
            finish();
            return;
        }
        Log.d("AppLauncherActivity", "Attempting to launch app: " + stringExtra);
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(stringExtra);
        try {
            if (launchIntentForPackage != null) {
                Log.d("AppLauncherActivity", stringExtra + " is installed, launching...");
                // FLAG_ACTIVITY_NEW_TASK makes each launch start in its own task.
                launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntentForPackage);
            } else {
                Log.d("AppLauncherActivity", stringExtra + " not installed, opening Play Store: " + stringExtra2);
                Intent intent2 = new Intent("android.intent.action.VIEW");
                intent2.setData(Uri.parse(stringExtra2));
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("Error launching app or Play Store: "), "AppLauncherActivity");
        }
        // Reached whether the launch worked or failed, so this activity never stays visible.
        finish();
    }
}
