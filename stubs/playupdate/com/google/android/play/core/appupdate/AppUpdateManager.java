package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Core's in-app update manager. There is no store on this host: every check
 * answers "no update available" (availability 1, no update intents), so no update flow starts.
 */
public class AppUpdateManager {
    private final Context context;
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    AppUpdateManager(Context context) {
        this.context = context;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo(context.getPackageName(), 1, null, null));
    }

    public synchronized void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public synchronized int listenerCount() {
        return listeners.size();
    }

    /** Starts the store's update screen when the info holds an intent for the type; false otherwise. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, Activity activity, AppUpdateOptions options, int requestCode)
            throws IntentSender.SendIntentException {
        if (info == null || info.intentFor(options) == null) {
            return false;
        }
        activity.startIntentSenderForResult(info.intentFor(options).getIntentSender(), requestCode, null, 0, 0, 0, null);
        return true;
    }

    /** Nothing was downloaded, so there is nothing to install. */
    public Task<Void> completeUpdate() {
        Log.i("PlayCore", "completeUpdate(" + context.getPackageName() + "): no downloaded update");
        return new Task<>(null);
    }
}
