package app.services;

import app.checks.Checks;

import app.components.ComponentFactory;
import app.components.QualifiedType;

import app.core.Task;

import app.encoding.EncodingException;

import app.firebase.AppInstance;

import app.icons.SettingsFragment;
import app.icons.WidgetPickerFragment;

import app.insets.InsetsListener;

import app.items.AppItem;

import app.json.JsonEncoderConfig;
import app.json.JsonObjectWriter;

import app.loader.UploadRescheduler;
import app.loader.WidgetDataLoader;

import app.logging.FeelsLikeCalculator;

import app.metrics.ClientMetrics;
import app.metrics.DropReason;

import app.payload.LogRequestBatch;
import app.payload.LogResponse;

import app.result.ResultCallback;

import app.runtime.ComponentContainer;
import app.runtime.WidgetState;

import app.search.CloseCallback;

import app.storage.ThreadPoolTaskRunner;

import app.tasks.CompletionListener;
import app.tasks.PendingResult;
import app.tasks.ResultContinuation;
import app.tasks.SuccessListener;
import app.tasks.TaskExecutionException;

import app.transport.TransportFactory;
import app.transport.TransportResponse;

import app.version.VersionInfo;

import app.viewmodel.helper.ContactItem;
import app.viewmodel.helper.CursorCallback;
import app.viewmodel.helper.MetricsBuilder;
import app.viewmodel.helper.PendingRequest;
import app.viewmodel.helper.SyncManager;

import app.widgets.ContactLoadTask;

import com.renroza.nothing.widgetspro.activities.AppSelectionActivity;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityR;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityRounded;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityRoundedWave;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityTriangle;
import com.renroza.nothing.widgetspro.activities.EventListActivity;
import com.renroza.nothing.widgetspro.activities.EventListActivityR;
import com.renroza.nothing.widgetspro.activities.WallpaperDetailActivity;
import com.renroza.nothing.widgetspro.activities.WidgetListActivity;
import com.renroza.nothing.widgetspro.helper.FilterableAdapter;
import com.renroza.nothing.widgetspro.helper.WidgetCategory;
import com.google.common.reflect.G_2;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal.Util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

/**
 * kind selects the branch inside the multi-case methods, and target is cast to whatever type that
 * branch expects. A kind paired with a target of another type throws ClassCastException. Default
 * branches catch every unlisted kind.
 */
public final class SearchCloseListener implements ComponentFactory, SuccessListener, CompletionListener, ResultContinuation, Task, ResultCallback, FilterableAdapter.OnItemClickListener, CloseCallback, ObjectConstructor, EventListener.Factory {
    // selects which of the callbacks this instance implements
    public final int kind;
    public final Object target;

    public SearchCloseListener(int i7, Object obj) {
        this.kind = i7;
        this.target = obj;
    }

    @Override
    public void resetAndRefresh() {
        // refreshCheckedItems runs synchronously, while post only queues the load task on the list
        // view's thread. So in every branch the checked items are refreshed before the posted task
        // runs.
        switch (kind) {
            case 18:
                AppSelectionActivity appSelectionActivity = (AppSelectionActivity) target;
                appSelectionActivity.appAdapter.getFilter().filter("");
                appSelectionActivity.appListView.post(new ContactLoadTask(17, appSelectionActivity));
                appSelectionActivity.refreshCheckedItems();
                return;
            case 19:
                AppSelectionActivityR appSelectionActivityR = (AppSelectionActivityR) target;
                appSelectionActivityR.appAdapter.getFilter().filter("");
                appSelectionActivityR.appListView.post(new ContactLoadTask(19, appSelectionActivityR));
                appSelectionActivityR.refreshCheckedItems();
                return;
            case 20:
                AppSelectionActivityRounded appSelectionActivityRounded = (AppSelectionActivityRounded) target;
                appSelectionActivityRounded.appAdapter.getFilter().filter("");
                appSelectionActivityRounded.refreshCheckedItems();
                appSelectionActivityRounded.appListView.post(new ContactLoadTask(21, appSelectionActivityRounded));
                return;
            case 21:
                AppSelectionActivityRoundedWave appSelectionActivityRoundedWave = (AppSelectionActivityRoundedWave) target;
                appSelectionActivityRoundedWave.appAdapter.getFilter().filter("");
                appSelectionActivityRoundedWave.refreshCheckedItems();
                appSelectionActivityRoundedWave.appListView.post(new ContactLoadTask(23, appSelectionActivityRoundedWave));
                return;
            default:
                AppSelectionActivityTriangle appSelectionActivityTriangle = (AppSelectionActivityTriangle) target;
                appSelectionActivityTriangle.appAdapter.getFilter().filter("");
                appSelectionActivityTriangle.refreshCheckedItems();
                appSelectionActivityTriangle.appListView.post(new ContactLoadTask(25, appSelectionActivityTriangle));
                return;
        }
    }

    /**
     * Outcomes map as follows. Connection failures give 500, and failures while encoding or
     * writing the body give 400. A 301, 302 or 307 returns the Location URL, any other non-200
     * code is returned without reading the body, and a 200 yields the parsed wait time.
     */
    public TransportResponse sendTransportRequest(G_2 request) throws IOException {
        TransportFactory transportFactory = (TransportFactory) target;
        String requestTag = "TRuntime.".concat("CctTransportBackend");
        // Level 4 is Log.INFO, so the request URL is logged only when info logging is enabled for
        // this tag.
        boolean loggable = Log.isLoggable(requestTag, 4);
        URL url = (URL) request.i;
        if (loggable) {
            Log.i(requestTag, String.format("Making request to: %s", url));
        }
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // Connecting may take 30 seconds at most, while the read timeout comes from the factory.
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(transportFactory.readTimeout);
        httpURLConnection.setDoOutput(true);
        // Redirects are not followed here; the caller gets the code and the Location URL and
        // decides what to do.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("User-Agent", "datatransport/3.1.8 android/");
        // This header has to match the GZIPOutputStream wrapping below, or the server cannot
        // decode the body.
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        String str = (String) request.j_2;
        if (str != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", str);
        }
        try {
            OutputStream outputStream = httpURLConnection.getOutputStream();
            try {
                GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
                try {
                    AppItem appItem = transportFactory.dataEncoder;
                    LogRequestBatch requestBatch = (LogRequestBatch) request.k_2;
                    // The writer sits on top of the gzip stream, so JSON text reaches it only
                    // after this writer is flushed.
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gzipOutputStream));
                    JsonEncoderConfig encoderConfig = (JsonEncoderConfig) appItem.config;
                    JsonObjectWriter jsonObjectWriter = new JsonObjectWriter(bufferedWriter, encoderConfig.objectEncoders, encoderConfig.valueEncoders, encoderConfig.fallbackEncoder, encoderConfig.ignoreNullValues);
                    jsonObjectWriter.encode(requestBatch);
                    jsonObjectWriter.finish();
                    // Without this flush, characters still buffered in the writer would be lost
                    // when the gzip stream is closed beneath it.
                    jsonObjectWriter.writer.flush();
                } catch (Throwable th) {
                    try {
                        gzipOutputStream.close();
                    } catch (Throwable th2) {
                        // A failing close is attached as suppressed so the original exception is
                        // the one that propagates.
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                // Closing writes the gzip trailer, which must happen before the response code is
                // requested, or the body sent is truncated.
                gzipOutputStream.close();
            } catch (Throwable th3) {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable th4) {
                        th3.addSuppressed(th4);
                    }
                }
                throw th3;
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (ConnectException | UnknownHostException e) {
            // These two are IOException subclasses and must stay ahead of the IOException clause;
            // Java rejects a subclass catch after its superclass.
            FeelsLikeCalculator.logError("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new TransportResponse(500, null, 0L);
        } catch (EncodingException | IOException e) {
            FeelsLikeCalculator.logError("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new TransportResponse(400, null, 0L);
        }
        // Failures from here on are not caught and reach the caller as IOException.
        int responseCode = httpURLConnection.getResponseCode();
        String statusTag = "TRuntime.".concat("CctTransportBackend");
        if (Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode));
        }
        FeelsLikeCalculator.logDebug("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"));
        FeelsLikeCalculator.logDebug("CctTransportBackend", "Content-Encoding: %s", httpURLConnection.getHeaderField("Content-Encoding"));
        // Only 301, 302 and 307 count as redirects. 303 and 308 fall through and are returned as
        // plain non-200 codes.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                return new TransportResponse(responseCode, null, 0L);
            }
            InputStream inputStream = httpURLConnection.getInputStream();
            TransportResponse response;
            try {
                // The body is gunzipped only when the response declares gzip, even though gzip was
                // requested.
                InputStream responseStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream;
                try {
                    long waitMillis = LogResponse.parse(new BufferedReader(new InputStreamReader(responseStream))).waitMillis;
                    response = new TransportResponse(responseCode, null, waitMillis);
                } catch (Throwable th) {
                    if (responseStream != null) {
                        try {
                            responseStream.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                    }
                    throw th;
                }
                if (responseStream != null) {
                    responseStream.close();
                }
            } catch (Throwable th3) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable th4) {
                        th3.addSuppressed(th4);
                    }
                }
                throw th3;
            }
            if (inputStream != null) {
                inputStream.close();
            }
            return response;
        }
        // If Location is absent, getHeaderField returns null and new URL throws
        // MalformedURLException, an IOException, to the caller.
        String headerField = httpURLConnection.getHeaderField("Location");
        return new TransportResponse(responseCode, new URL(headerField), 0L);
    }

    @Override
    public void onPermissionResult(Object obj) {
        // For kinds 23, 24 and the default, obj must be a Boolean. Kind 15 ignores it.
        Object obj2 = this.target;
        switch (this.kind) {
            case 15:
                ((SettingsFragment) obj2).refreshBatteryOptimizationSwitch();
                return;
            case 23:
                EventListActivity eventListActivity = (EventListActivity) obj2;
                if (((Boolean) obj).booleanValue()) {
                    // Duration 0 is Toast.LENGTH_SHORT and 1 is Toast.LENGTH_LONG, so the denial
                    // message stays visible longer.
                    Toast.makeText(eventListActivity, "Notification permission granted", 0).show();
                    return;
                } else {
                    Toast.makeText(eventListActivity, "Notification permission is needed for event reminders", 1).show();
                    return;
                }
            case 24:
                EventListActivityR eventListActivityR = (EventListActivityR) obj2;
                if (((Boolean) obj).booleanValue()) {
                    Toast.makeText(eventListActivityR, "Notification permission granted", 0).show();
                    return;
                } else {
                    Toast.makeText(eventListActivityR, "Notification permission is needed for event reminders", 1).show();
                    return;
                }
            default:
                // Every kind not listed above is treated as the wallpaper screen, so target must
                // be a WallpaperDetailActivity.
                WallpaperDetailActivity wallpaperDetailActivity = (WallpaperDetailActivity) obj2;
                if (((Boolean) obj).booleanValue()) {
                    wallpaperDetailActivity.saveWallpaper();
                    return;
                } else {
                    wallpaperDetailActivity.showError("Storage permission required to download wallpaper");
                    return;
                }
        }
    }

    @Override
    public Object construct() {
        // Kind 27 expects target to be a Constructor. Every other kind expects a Class.
        switch (this.kind) {
            case 27:
                return ConstructorConstructor.s((Constructor) this.target);
            default:
                return ConstructorConstructor.e((Class) this.target);
        }
    }

    @Override
    public EventListener create(Call call) {
        return Util.a((EventListener) this.target, call);
    }

    @Override
    public Object createComponent(ComponentContainer container) {
        // target must be the QualifiedType of the Executor to inject. The other dependencies are
        // resolved by type, and the heartbeat consumers are collected as a set.
        return new HeartBeatController((Context) container.get(Context.class), ((AppInstance) container.get(AppInstance.class)).getPersistenceKey(), container.setOf(QualifiedType.of(HeartBeatConsumer.class)), container.getProvider(VersionInfo.class), (Executor) container.getQualified((QualifiedType) this.target));
    }

    @Override
    public Object execute() {
        switch (this.kind) {
            // The drop counts are read inside one transaction. The builder starts with an empty
            // entry list and a null time window and global metrics.
            case 7:
                ThreadPoolTaskRunner metricsStore = (ThreadPoolTaskRunner) target;
                MetricsBuilder metricsBuilder = new MetricsBuilder();
                metricsBuilder.timeWindow = null;
                metricsBuilder.entries = new ArrayList<>();
                metricsBuilder.globalMetrics = null;
                metricsBuilder.namespace = "";
                HashMap map = new HashMap<>();
                SQLiteDatabase metricsDatabase = metricsStore.getDatabase();
                metricsDatabase.beginTransaction();
                ClientMetrics clientMetrics;
                try {
                    clientMetrics = (ClientMetrics) ThreadPoolTaskRunner.readCursor(metricsDatabase.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new CursorCallback(metricsStore, map, metricsBuilder, 4));
                    metricsDatabase.setTransactionSuccessful();
                } finally {
                    metricsDatabase.endTransaction();
                }
                return clientMetrics;
            case 8:
                ThreadPoolTaskRunner eventStore = (ThreadPoolTaskRunner) target;
                // Example: clock time 10,000,000 with maxAgeMillis 3,600,000 gives a cutoff of
                // 6,400,000. Only rows strictly older are counted and deleted.
                long cutoff = eventStore.clock.getTime() - eventStore.config.maxAgeMillis;
                SQLiteDatabase eventsDatabase = eventStore.getDatabase();
                eventsDatabase.beginTransaction();
                int deleted;
                try {
                    String[] strArr = {String.valueOf(cutoff)};
                    // Counting before deleting inside the same transaction keeps each transport's
                    // recorded MESSAGE_TOO_OLD drops equal to the rows removed.
                    Cursor cursor = eventsDatabase.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", strArr);
                    try {
                        while (cursor.moveToNext()) {
                            eventStore.recordDroppedEvents(cursor.getInt(0), DropReason.MESSAGE_TOO_OLD, cursor.getString(1));
                        }
                    } finally {
                        cursor.close();
                    }
                    // This uses the same cutoff argument as the count, and the returned value is
                    // the number of rows deleted.
                    deleted = eventsDatabase.delete("events", "timestamp_ms < ?", strArr);
                    eventsDatabase.setTransactionSuccessful();
                } finally {
                    eventsDatabase.endTransaction();
                }
                return deleted;
            case 9:
                ThreadPoolTaskRunner dropStore = (ThreadPoolTaskRunner) ((WidgetDataLoader) target).eventStore;
                SQLiteDatabase dropDatabase = dropStore.getDatabase();
                dropDatabase.beginTransaction();
                try {
                    dropDatabase.compileStatement("DELETE FROM log_event_dropped").execute();
                    // Clearing the drop counters and stamping the upload time in one transaction
                    // means a failure leaves both unchanged.
                    dropDatabase.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + dropStore.clock.getTime()).execute();
                    dropDatabase.setTransactionSuccessful();
                } finally {
                    dropDatabase.endTransaction();
                }
                return null;
            default:
                UploadRescheduler uploadRescheduler = (UploadRescheduler) target;
                // Every WidgetState returned from the transaction is passed to the scheduler again
                // with the same arguments.
                for (WidgetState widgetState : (Iterable<WidgetState>) ((ThreadPoolTaskRunner) uploadRescheduler.eventStore).runInTransaction(new InsetsListener(13))) {
                    uploadRescheduler.scheduler.schedule(widgetState, 1, false);
                }
                return null;
        }
    }

    @Override
    public void checkAutoInit(Object obj) {
        FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
        SyncManager syncManager = (SyncManager) obj;
        // The manager's lock is held only to read syncing. A sync starts immediately with no delay
        // when one is not already running and an operation is queued.
        if (firebaseMessaging.e.c() && syncManager.pendingOperations.peek() != null) {
            boolean syncing;
            synchronized (syncManager) {
                syncing = syncManager.syncing;
            }
            if (!syncing) {
                syncManager.syncWithDelay(0L);
                return;
            }
        }
    }

    @Override
    public Object extractRegistrationId(PendingResult pendingResult) throws IOException {
        Object result;
        // The task outcome is read under its lock, and calling before completion fails the state
        // check. Checks run in this order: canceled, IOException rethrown as-is, other exceptions
        // wrapped, then the result.
        synchronized (pendingResult.lock) {
            Checks.checkState("Task is not yet complete", pendingResult.complete);
            if (pendingResult.canceled) {
                throw new CancellationException("Task is already canceled.");
            }
            if (IOException.class.isInstance(pendingResult.exception)) {
                throw IOException.class.cast(pendingResult.exception);
            }
            Exception exception = pendingResult.exception;
            if (exception != null) {
                throw new TaskExecutionException(exception);
            }
            result = pendingResult.result;
        }
        // A null bundle counts as SERVICE_NOT_AVAILABLE. Keys are checked in this order:
        // registration_id, unregistered, error; the unregistered value is returned just like an
        // id.
        Bundle bundle = (Bundle) result;
        if (bundle == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        String string = bundle.getString("registration_id");
        if (string != null) {
            return string;
        }
        String string2 = bundle.getString("unregistered");
        if (string2 != null) {
            return string2;
        }
        String string3 = bundle.getString("error");
        // The error "RST" maps to INSTANCE_ID_RESET. Any other error string becomes the exception
        // message, and a bundle with none of the keys is logged and treated as unavailable.
        if ("RST".equals(string3)) {
            throw new IOException("INSTANCE_ID_RESET");
        }
        if (string3 != null) {
            throw new IOException(string3);
        }
        Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    @Override
    public void cancelPending(PendingResult pendingResult) {
        // The pendingResult argument is not used. cancel(false) leaves an already running
        // scheduled task uninterrupted.
        switch (this.kind) {
            case 4:
                ContactItem.finishIntent((Intent) target);
                return;
            case 5:
                ((PendingRequest) target).resultSource.setResult(null);
                return;
            default:
                ((ScheduledFuture) target).cancel(false);
                return;
        }
    }

    @Override
    public void onItemClick(Object obj) {
        WidgetPickerFragment widgetPickerFragment = (WidgetPickerFragment) target;
        // Only WidgetCategory items open the list screen, with the category name passed under the
        // "category" extra. Other clicks are ignored.
        if (obj instanceof WidgetCategory) {
            WidgetCategory widgetCategory = (WidgetCategory) obj;
            Intent intent = new Intent(widgetPickerFragment.getContext(), (Class<?>) WidgetListActivity.class);
            intent.putExtra("category", widgetCategory.getName());
            widgetPickerFragment.startActivity(intent);
        }
    }
}
