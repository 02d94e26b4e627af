package app.viewmodel.helper;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.work.impl.WorkDatabase;

import backends.TransportBackend;
import billing.PurchaseCallback;
import callback.InsetsListener;
import com.renroza.nothing.widgetspro.activities.AppSelectActivity;
import com.renroza.nothing.widgetspro.activities.AppSelectLoadRunnable;
import com.renroza.nothing.widgetspro.activities.CalcSelectActivity;
import com.renroza.nothing.widgetspro.activities.CalcSelectUpdater;
import com.renroza.nothing.widgetspro.activities.CalendarSelectActivity;
import com.renroza.nothing.widgetspro.activities.CalendarTaskRunnable;
import com.renroza.nothing.widgetspro.activities.GallerySelectActivity;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircleDuplicate;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircleR;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircleRounded;
import com.renroza.nothing.widgetspro.activities.TikTokSelectActivity;
import com.renroza.nothing.widgetspro.activities.WeatherAppSelectActivity;
import com.renroza.nothing.widgetspro.activities.WeatherConfigActivity;
import com.renroza.nothing.widgetspro.activities.WeatherConfigActivityR;
import com.renroza.nothing.widgetspro.activities.TikTokLoadRunnable;
import com.renroza.nothing.widgetspro.activities.GalleryUiRunnable;
import com.renroza.nothing.widgetspro.activities.WeatherAppLoader;
import com.renroza.nothing.widgetspro.componants.weather.VisibilityWidget;
import com.renroza.nothing.widgetspro.componants.weather.VisibilityWidgetR;
import com.renroza.nothing.widgetspro.helper.BillingManager;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.onesignal.core.activities.PermissionsActivity;
import concurrent.AbstractSafeCallbackExecutor;
import concurrent.ListenableFutureWrapper;
import core.EventPayload;
import core.FontRequestLoader;
import core.WidgetState;
import emoji.FontRequestResult;
import emoji.FontRequestRunnable;
import emoji.TaskRequestCallback;
import functions.TransformListener;
import lambdas.LambdaFunction;
import loader.RequestQueueProvider;
import remote.AutoValue_EventInternal;
import scheduling.EventScheduler;
import store.ThreadPoolTaskRunner;
import tasks.IterableSnapshotArrayList;
import utils.FeelsLikeCalculator;
import worklog.LogManager;
import workmodel.WorkSpecDaoHolder;
import workmodel.WorkSpecIdentifier;
import workmodel.WorkSpecIds;
import workmodel.WorkerHolder;
import workruntime.ExecutionRecord;
import workruntime.ExecutionRequest;
import workruntime.ProcessingListener;
import workruntime.WorkCompletion;
import workruntime.WorkerScheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

/** Runs one of several deferred actions, chosen by {@link #type}. */
public final class FilterResultRunnable implements Runnable {
    /**
     * Selects the branch in run(); each value expects target, arg1 and arg2 to hold specific
     * types, and a mismatch fails with ClassCastException only when run() executes.
     */
    public final int type;
    public final Object target;

    public final Object arg1;

    public final Object arg2;

    /**
     * Always builds a type 1 task. The insets listener argument is not stored, so only the
     * scheduler, the widget state and the payload reach run().
     */
    public FilterResultRunnable(EventScheduler scheduler, WidgetState widgetState, InsetsListener insetsCallback, EventPayload encodedPayload) {
        this.type = 1;
        this.target = scheduler;
        this.arg1 = widgetState;
        this.arg2 = encodedPayload;
    }


    /**
     * General constructor: the caller picks the type and must pass target and args in the order
     * and types that branch casts them to.
     */
    public FilterResultRunnable(Object target, Object arg1, Object arg2, int type) {
        this.type = type;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }


    /**
     * Always builds a type 3 task. The delegate is stored as a LambdaFunction, and run() casts it
     * back to TransformListener before invoking it.
     */
    public FilterResultRunnable(AtomicBoolean atomicBoolean, AbstractSafeCallbackExecutor resultCompleter, TransformListener delegate) {
        this.type = 3;
        this.target = atomicBoolean;
        this.arg1 = resultCompleter;
        this.arg2 = (LambdaFunction) delegate;
    }

    @Override
    public final void run() {
        // Loop index that only the type 4 listener loop uses.
        int i = 0;
        switch (type) {
            case 0:
                Intent intent = (Intent) this.arg1;
                IterableSnapshotArrayList completer = (IterableSnapshotArrayList) this.arg2;
                IntentHandlingService service = (IntentHandlingService) this.target;
                // Dereferences the service first, so a null target throws before the intent is
                // handled.
                service.getClass();
                try {
                    service.handleIntent(intent);
                    return;
                } finally {
                    completer.complete(null);
                }
            case 1:
                WidgetState widgetState = (WidgetState) this.arg1;
                String widgetStateName = widgetState.backendName;
                EventPayload encodedPayload = (EventPayload) this.arg2;
                EventScheduler scheduler = (EventScheduler) this.target;
                scheduler.getClass();
                Logger logger = EventScheduler.logger;
                try {
                    // An unknown backend name is logged and the event is dropped, not retried.
                    TransportBackend backend = scheduler.backendRegistry.getBackend(widgetStateName);
                    if (backend == null) {
                        String re = "Transport backend '" + widgetStateName + "' is not registered";
                        logger.warning(re);
                        // The error is only created, not thrown or passed on.
                        new IllegalArgumentException(re);
                        return;
                    }
                    // The payload is decorated by the backend before it is queued, and the queued
                    // task receives only the decorated payload.
                    EventPayload decoratedPayload = ((AutoValue_EventInternal) backend).create(encodedPayload);
                    ((ThreadPoolTaskRunner) scheduler.executor).execute(new ScheduledEventRunnable(scheduler, widgetState, decoratedPayload, 1));
                    return;
                } catch (Exception e) {
                    logger.warning("Error scheduling event " + e.getMessage());
                    return;
                }
            case 2:
                AbstractSafeCallbackExecutor resultCompleter = (AbstractSafeCallbackExecutor) this.arg1;
                TransformListener delegate = (TransformListener) this.arg2;
                // A set flag means the work was cancelled; the delegate is skipped and neither
                // completer callback fires.
                if (!((AtomicBoolean) this.target).get()) {
                    try {
                        // Failures from the delegate, including Errors, go to onFailure instead of
                        // escaping run().
                        resultCompleter.onSuccess(delegate.invoke());
                        return;
                    } catch (Throwable t) {
                        resultCompleter.onFailure(t);
                        return;
                    }
                }
                return;
            case 3:
                AbstractSafeCallbackExecutor resultCompleter2 = (AbstractSafeCallbackExecutor) this.arg1;
                LambdaFunction delegate2 = (LambdaFunction) this.arg2;
                // Same as type 2, except the delegate is stored as a LambdaFunction and cast to
                // TransformListener here.
                if (!((AtomicBoolean) this.target).get()) {
                    try {
                        resultCompleter2.onSuccess(((TransformListener) delegate2).invoke());
                        return;
                    } catch (Throwable t) {
                        resultCompleter2.onFailure(t);
                        return;
                    }
                }
                return;
            case 4:
                WorkerScheduler workerScheduler = (WorkerScheduler) this.target;
                ListenableFutureWrapper futureWrapper = (ListenableFutureWrapper) this.arg1;
                ExecutionRecord record = (ExecutionRecord) this.arg2;
                workerScheduler.getClass();
                // Defaults to true, so an interrupted or failed future still reports that the work
                // needs rescheduling.
                boolean needsReschedule = true;
                try {
                    // Blocks until the future completes, so this branch must not run on a thread
                    // that the future depends on.
                    needsReschedule = (Boolean) futureWrapper.sFuture.get();
                } catch (InterruptedException | ExecutionException e) {
                }
                // Removing the record and notifying listeners happen under the scheduler lock, so
                // listeners see a consistent record table.
                synchronized (workerScheduler.lock) {
                    WorkSpecIdentifier identity = WorkSpecIds.identifierOf(record.workSpecId);
                    String logIdentity = identity.id;
                    // The record is removed only if it is still the one stored for this id; a
                    // newer record under the same id is left alone.
                    if (workerScheduler.findRecord(logIdentity) == record) {
                        workerScheduler.removeRecord(logIdentity);
                    }
                    LogManager.getLogger().log(WorkerScheduler.TAG, WorkerScheduler.class.getSimpleName() + " " + logIdentity + " executed; reschedule = " + needsReschedule);
                    ArrayList arrayList = workerScheduler.listeners;
                    int size = arrayList.size();
                    // Listeners are indexed by a size read once before the loop, so listeners
                    // added during a callback are not notified in this pass.
                    while (i < size) {
                        Object obj = arrayList.get(i);
                        i++;
                        ((ProcessingListener) obj).onExecuted(identity, needsReschedule);
                    }
                }
                return;
            case 5:
                WorkerHolder task = (WorkerHolder) this.target;
                ((WorkerScheduler) task.scheduler).schedule((ExecutionRequest) this.arg1, (com.google.common.reflect.G_2) this.arg2);
                return;
            case 6:
                PermissionsActivity.a((PermissionsActivity) this.target, (String[]) this.arg1, (int[]) this.arg2);
                return;
            case 7:
                WorkDatabase workDatabase = (WorkDatabase) this.target;
                String name = (String) this.arg1;
                WorkSpecDaoHolder workSpecDao = workDatabase.workSpecDao();
                workSpecDao.getClass();
                // Selects ids of work specs linked to the given name that are not in states 2, 3
                // or 5; those states come from the stored state column.
                RoomSQLiteQuery query = RoomSQLiteQuery.a(1, "SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM workname WHERE name=?)");
                query.bindString(1, name);
                RoomDatabase database = workSpecDao.database;
                // Room throws here if called inside a suspending transaction, so this branch must
                // run off such a transaction.
                database.assertNotSuspendingTransaction();
                Cursor cursor = database.query(query, null);
                List list;
                try {
                    list = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        list.add(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                Iterator arrayListIterator = list.iterator();
                // Each matching id is cancelled separately. An empty result cancels nothing.
                while (arrayListIterator.hasNext()) {
                    FeelsLikeCalculator.cancelWorkSpec((WorkCompletion) this.arg2, (String) arrayListIterator.next());
                }
                return;
            case 8:
                FontRequestLoader loader = (FontRequestLoader) this.target;
                RequestQueueProvider callback = (RequestQueueProvider) this.arg1;
                ThreadPoolExecutor threadPool = (ThreadPoolExecutor) this.arg2;
                loader.getClass();
                try {
                    // A null result means no font provider, which is turned into an exception so
                    // it follows the same error path.
                    FontRequestResult providerResult = FeelsLikeCalculator.fetchProvider(loader.context);
                    if (providerResult != null) {
                        TaskRequestCallback taskCallback = (TaskRequestCallback) providerResult.value;
                        // The executor is set under the callback's lock so that other threads
                        // reading it see the new pool.
                        synchronized (taskCallback.lock) {
                            taskCallback.executor = threadPool;
                        }
                        providerResult.value.start(new FontRequestRunnable(callback, threadPool));
                        return;
                    }
                    throw new RuntimeException("EmojiCompat font provider not available on this device.");
                } catch (Throwable e) {
                    callback.onError(e);
                    threadPool.shutdown();
                    return;
                }
            case 9:
                AppSelectActivity repositoryCallback = (AppSelectActivity) this.target;
                // Clearing and refilling in place keeps the adapter bound to the same list object
                // before it is notified.
                repositoryCallback.filteredApps.clear();
                repositoryCallback.filteredApps.addAll((ArrayList) this.arg1);
                repositoryCallback.appAdapter.notifyDataSetChanged();
                repositoryCallback.updateResultCount();
                // The variant 2 runnable is posted only when there are no results and the query
                // has non-blank text. A blank query with no results falls through to variant 1. A
                // null query throws.
                if (repositoryCallback.filteredApps.isEmpty() && !((String) this.arg2).trim().isEmpty()) {
                    repositoryCallback.runOnUiThread(new AppSelectLoadRunnable(repositoryCallback, 2));
                    return;
                } else {
                    repositoryCallback.runOnUiThread(new AppSelectLoadRunnable(repositoryCallback, 1));
                    return;
                }
            case 10:
                CalcSelectActivity repositoryCallback2 = (CalcSelectActivity) this.target;
                repositoryCallback2.filteredApps.clear();
                repositoryCallback2.filteredApps.addAll((ArrayList) this.arg1);
                repositoryCallback2.appAdapter.notifyDataSetChanged();
                repositoryCallback2.updateResultCount();
                // Same rule as type 9: no results with a non-blank query selects variant 2.
                if (repositoryCallback2.filteredApps.isEmpty() && !((String) this.arg2).trim().isEmpty()) {
                    repositoryCallback2.runOnUiThread(new CalcSelectUpdater(repositoryCallback2, 2));
                    return;
                } else {
                    repositoryCallback2.runOnUiThread(new CalcSelectUpdater(repositoryCallback2, 1));
                    return;
                }
            case 11:
                CalendarSelectActivity repositoryCallback3 = (CalendarSelectActivity) this.target;
                repositoryCallback3.filteredApps.clear();
                repositoryCallback3.filteredApps.addAll((ArrayList) this.arg1);
                repositoryCallback3.appAdapter.notifyDataSetChanged();
                repositoryCallback3.updateResultCount();
                // Same rule as type 9: no results with a non-blank query selects variant 2.
                if (repositoryCallback3.filteredApps.isEmpty() && !((String) this.arg2).trim().isEmpty()) {
                    repositoryCallback3.runOnUiThread(new CalendarTaskRunnable(repositoryCallback3, 2));
                    return;
                } else {
                    repositoryCallback3.runOnUiThread(new CalendarTaskRunnable(repositoryCallback3, 1));
                    return;
                }
            case 12:
                GallerySelectActivity repositoryCallback4 = (GallerySelectActivity) this.target;
                repositoryCallback4.filteredApps.clear();
                repositoryCallback4.filteredApps.addAll((ArrayList) this.arg1);
                repositoryCallback4.appAdapter.notifyDataSetChanged();
                repositoryCallback4.updateCountText();
                // Same rule as type 9: no results with a non-blank query selects variant 2.
                if (repositoryCallback4.filteredApps.isEmpty() && !((String) this.arg2).trim().isEmpty()) {
                    repositoryCallback4.runOnUiThread(new GalleryUiRunnable(repositoryCallback4, 2));
                    return;
                } else {
                    repositoryCallback4.runOnUiThread(new GalleryUiRunnable(repositoryCallback4, 1));
                    return;
                }
            case 13:
                PhotoActivityCircle circleActivity = (PhotoActivityCircle) this.target;
                String callback5 = (String) this.arg1;
                // A null path means nothing was picked; the photo list and save button stay
                // unchanged.
                if (callback5 != null) {
                    // Only the first selected photo sets the preview image and shape, because the
                    // check runs before the new path is added.
                    if (circleActivity.selectedPhotos.isEmpty()) {
                        circleActivity.imageView.setImageBitmap((Bitmap) this.arg2);
                        circleActivity.applyShape(circleActivity.shapeType);
                        circleActivity.showPreview();
                    }
                    // The whole list is resubmitted after every addition. Duplicate paths are not
                    // filtered out here.
                    circleActivity.selectedPhotos.add(callback5);
                    circleActivity.photoAdapter.submit(circleActivity.selectedPhotos);
                    circleActivity.saveButton.setEnabled(true);
                    return;
                }
                int circleDefault = PhotoActivityCircle.DEFAULT_VALUE;
                return;
            case 14:
                PhotoActivityCircleDuplicate duplicateActivity = (PhotoActivityCircleDuplicate) this.target;
                String callback6 = (String) this.arg1;
                if (callback6 != null) {
                    // Unlike type 13, this variant applies the shape without calling showPreview.
                    if (duplicateActivity.selectedPhotos.isEmpty()) {
                        duplicateActivity.imageView.setImageBitmap((Bitmap) this.arg2);
                        duplicateActivity.applyShape(duplicateActivity.shapeType);
                    }
                    duplicateActivity.selectedPhotos.add(callback6);
                    duplicateActivity.photoAdapter.submit(duplicateActivity.selectedPhotos);
                    duplicateActivity.saveButton.setEnabled(true);
                    return;
                }
                int duplicateDefault = PhotoActivityCircleDuplicate.DEFAULT_VALUE;
                return;
            case 15:
                PhotoActivityCircleR circleRActivity = (PhotoActivityCircleR) this.target;
                String callback7 = (String) this.arg1;
                if (callback7 != null) {
                    // Matches type 13, including the showPreview call.
                    if (circleRActivity.selectedPhotos.isEmpty()) {
                        circleRActivity.imageView.setImageBitmap((Bitmap) this.arg2);
                        circleRActivity.applyShape(circleRActivity.shapeType);
                        circleRActivity.showPreview();
                    }
                    circleRActivity.selectedPhotos.add(callback7);
                    circleRActivity.photoAdapter.submit(circleRActivity.selectedPhotos);
                    circleRActivity.saveButton.setEnabled(true);
                    return;
                }
                int circleRDefault = PhotoActivityCircleR.DEFAULT_VALUE;
                return;
            case 16:
                PhotoActivityCircleRounded roundedActivity = (PhotoActivityCircleRounded) this.target;
                String callback8 = (String) this.arg1;
                if (callback8 != null) {
                    // Matches type 14: the shape is applied but showPreview is not called.
                    if (roundedActivity.selectedPhotos.isEmpty()) {
                        roundedActivity.imageView.setImageBitmap((Bitmap) this.arg2);
                        roundedActivity.applyShape(roundedActivity.shapeType);
                    }
                    roundedActivity.selectedPhotos.add(callback8);
                    roundedActivity.photoAdapter.submit(roundedActivity.selectedPhotos);
                    roundedActivity.saveButton.setEnabled(true);
                    return;
                }
                int roundedDefault = PhotoActivityCircleRounded.DEFAULT_VALUE;
                return;
            case 17:
                TikTokSelectActivity tikTokActivity = (TikTokSelectActivity) this.target;
                tikTokActivity.filteredApps.clear();
                tikTokActivity.filteredApps.addAll((ArrayList) this.arg1);
                tikTokActivity.adapter.notifyDataSetChanged();
                tikTokActivity.updateCountText();
                // Same empty-result rule as type 9, but this runnable uses variant numbers 1 and 0
                // instead of 2 and 1.
                if (tikTokActivity.filteredApps.isEmpty() && !((String) this.arg2).trim().isEmpty()) {
                    tikTokActivity.runOnUiThread(new TikTokLoadRunnable(tikTokActivity, 1));
                    return;
                } else {
                    tikTokActivity.runOnUiThread(new TikTokLoadRunnable(tikTokActivity, 0));
                    return;
                }
            case 18:
                WeatherAppSelectActivity weatherAppActivity = (WeatherAppSelectActivity) this.target;
                weatherAppActivity.filteredApps.clear();
                weatherAppActivity.filteredApps.addAll((ArrayList) this.arg1);
                weatherAppActivity.appsAdapter.notifyDataSetChanged();
                weatherAppActivity.updateAppCount();
                // Same rule as type 9: no results with a non-blank query selects variant 2.
                if (weatherAppActivity.filteredApps.isEmpty() && !((String) this.arg2).trim().isEmpty()) {
                    weatherAppActivity.runOnUiThread(new WeatherAppLoader(weatherAppActivity, 2));
                    return;
                } else {
                    weatherAppActivity.runOnUiThread(new WeatherAppLoader(weatherAppActivity, 1));
                    return;
                }
            case 19:
                AppWidgetManager appWidgetManager = (AppWidgetManager) this.arg1;
                Bundle extras = (Bundle) this.arg2;
                int unsetType = WeatherConfigActivity.UNSET_TYPE;
                WeatherConfigActivity configActivity = (WeatherConfigActivity) this.target;
                configActivity.getClass();
                // Any exception from the widget update is logged and swallowed, so a failed
                // delayed update never crashes the caller.
                try {
                    VisibilityWidget.updateWidget(configActivity, appWidgetManager, configActivity.appWidgetId, extras);
                    Log.d("WeatherConfigActivity", "Sent delayed update to visibility widget");
                    return;
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error in delayed update", e);
                    return;
                }
            case 20:
                AppWidgetManager appWidgetManagerR = (AppWidgetManager) this.arg1;
                Bundle extrasR = (Bundle) this.arg2;
                int defaultWidgetType = WeatherConfigActivityR.DEFAULT_WIDGET_TYPE;
                WeatherConfigActivityR configActivityR = (WeatherConfigActivityR) this.target;
                configActivityR.getClass();
                // Same as type 19, but for the R widget and activity. The log tag is shared with
                // type 19.
                try {
                    VisibilityWidgetR.updateWidget(configActivityR, appWidgetManagerR, configActivityR.appWidgetId, extrasR);
                    Log.d("WeatherConfigActivity", "Sent delayed update to visibility widget");
                    return;
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error in delayed update", e);
                    return;
                }
            case 21:
                BillingManager.startBillingFlow((BillingManager) this.target, (Activity) this.arg1, (PurchaseCallback) this.arg2);
                return;
            case 22:
                ThemeCheckerService.notifyWidgetUpdated((ThemeCheckerService) this.target, (String) this.arg1, (String) this.arg2);
                return;
            // Every type not listed above lands here, so an unexpected type is cast as a lifecycle
            // task and may throw ClassCastException.
            default:
                com.onesignal.core.internal.application.impl.a_2 lifecycle = (com.onesignal.core.internal.application.impl.a_2) this.target;
                Runnable runnable = (Runnable) this.arg1;
                com.onesignal.core.internal.application.impl.a_2.a(lifecycle, runnable, (com.onesignal.core.internal.application.impl.a_2) this.arg2);
                return;
        }
    }
}
