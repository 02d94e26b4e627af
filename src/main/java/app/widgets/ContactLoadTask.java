package app.widgets;

import app.queue.PreferenceQueue;

import app.viewmodel.helper.ServiceBindRequest;

import app.compat.TypefaceBuilder;

import app.support.EmojiMetadata;
import app.support.FrameScheduler;
import app.support.MetadataReader;
import app.support.ScaleListenerHolder;

import app.endicon.ClearTextHelper;
import app.endicon.ViewRefresher;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.os.Trace;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Choreographer;
import android.view.animation.OvershootInterpolator;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.room.P_2;
import androidx.room.W_2;

import app.emoji.FontRequestWorker;

import app.animation.FrameAnimationHandler;
import app.animation.FrameCallbackAdapter;
import app.animation.ScaleChangeListener;
import app.animation.SpringMotion;
import app.animation.SpringSpec;
import app.collection.SmallArrayMap;
import app.colorprefs.PickerPreferences;
import app.drag.DragHelper;
import app.executor.ThreadPoolTaskRunner;
import app.fontprovider.FontProviderHelper;
import app.fonts.FontFetchResult;
import app.loader.RequestQueueProvider;
import app.platform.DurationScaleCompat;
import app.search.SearchQueryListener;
import app.services.SearchCloseListener;
import app.sheet.SettleTracker;
import app.tasks.TaskHolder;
import app.util2.DeferredScrollRunnable;
import app.notification2.QueryTextListener;
import app.notification2.SearchQueryListenerRounded;

import com.renroza.nothing.widgetspro.activities.AppSelectionActivity;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityR;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityRounded;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityRoundedWave;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityTriangle;
import com.renroza.nothing.widgetspro.activities.ContactMassegePhotoWidgetRoundedRActivity;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity2;
import com.renroza.nothing.widgetspro.activities.CachedValue;
import com.renroza.nothing.widgetspro.activities.SavedLocation;
import com.renroza.nothing.widgetspro.activities.CityRecord;
import com.renroza.nothing.widgetspro.services.StepCounterServiceOval;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.reflect.v_2;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;

import app.coroutines.ContactSelectHolder;
import app.coroutines.CoroutineLauncher;

import java.nio.MappedByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runnable whose action is selected by {@code kind} and applied to {@code target}.
 */
public final class ContactLoadTask implements Runnable {
    public final int kind;
    public final Object target;

    public ContactLoadTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fetches the emoji font, builds metadata from it and reports to the worker's callback. Every
     * outcome, including the RuntimeExceptions thrown below, reaches either onLoaded or onFailed,
     * and cleanUp runs after either.
     */
    private final void buildEmojiMetadata() {
        FontRequestWorker fontRequestWorker = (FontRequestWorker) this.target;
        // With no callback, nothing waits for the result, so the fetch is skipped. The lock is
        // released during the fetch, so the callback is read again under the lock before use.
        synchronized (fontRequestWorker.lock) {
            if (fontRequestWorker.callback == null) {
                return;
            }
        }
        try {
            FontFetchResult fontResult = fontRequestWorker.retrieveFontInfo();
            int resultCode = fontResult.resultCode;
            if (resultCode == 2) {
                synchronized (fontRequestWorker.lock) {
                }
            }
            // Any result code other than 0 becomes a failure reported through onFailed.
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            EmojiMetadata metadata;
            try {
                // Each beginSection is closed in its own finally, so trace sections stay balanced
                // when building throws.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                FontProviderHelper fontProviderHelper = fontRequestWorker.fontProviderHelper;
                Context context = fontRequestWorker.context;
                fontProviderHelper.getClass();
                Typeface typeface = TypefaceBuilder.createFromFontInfo(context, new FontFetchResult[]{fontResult}, 0);
                MappedByteBuffer buffer = v_2.O(fontRequestWorker.context, fontResult.uri);
                // Both the typeface and the mapped font file are required; if either is missing,
                // that is reported as a failure.
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    metadata = new EmojiMetadata(typeface, MetadataReader.read(buffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }
            synchronized (fontRequestWorker.lock) {
                RequestQueueProvider requestQueueProvider = fontRequestWorker.callback;
                if (requestQueueProvider != null) {
                    requestQueueProvider.onLoaded(metadata);
                }
            }
            fontRequestWorker.cleanUp();
            return;
        } catch (Throwable error) {
            synchronized (fontRequestWorker.lock) {
                RequestQueueProvider requestQueueProvider2 = fontRequestWorker.callback;
                if (requestQueueProvider2 != null) {
                    requestQueueProvider2.onFailed(error);
                }
            }
            fontRequestWorker.cleanUp();
            return;
        }
    }

    /**
     * Dispatches on kind. Each case casts target to the type that kind expects, so a mismatched
     * pair throws ClassCastException.
     */
    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((CarouselLayoutManager) this.target).requestLayout();
                return;
            case 1:
                int sliderInit = BrightnessSlideBar.s;
                BrightnessSlideBar brightnessSlideBar = (BrightnessSlideBar) this.target;
                // This is the furthest offset the selector can travel: bar width minus selector
                // width.
                int width = brightnessSlideBar.getWidth() - brightnessSlideBar.q.getWidth();
                if (brightnessSlideBar.getPreferenceName() != null) {
                    Context context = brightnessSlideBar.getContext();
                    if (PickerPreferences.instance == null) {
                        PickerPreferences.instance = new PickerPreferences(context, 0);
                    }
                    PickerPreferences pickerPreferences = PickerPreferences.instance;
                    String preferenceName = brightnessSlideBar.getPreferenceName();
                    // The saved offset is stored under the preference name plus
                    // _SLIDER_BRIGHTNESS. With nothing saved it defaults to the far end, width.
                    // Half the selector size is added before the value is passed to g.
                    int savedPosition = pickerPreferences.sharedPreferences.getInt(preferenceName + "_SLIDER_BRIGHTNESS", width);
                    brightnessSlideBar.g(brightnessSlideBar.getSelectorSize() / 2 + savedPosition);
                    return;
                }
                // Without a preference name the selector is placed at the far end.
                brightnessSlideBar.q.setX(width);
                return;
            case 2:
                PreferenceQueue preferenceQueue = (PreferenceQueue) this.target;
                // Iteration holds the deque's monitor. Code that changes the deque must hold the
                // same monitor, or the iterator can throw ConcurrentModificationException.
                synchronized (((ArrayDeque) preferenceQueue.internalQueue)) {
                    SharedPreferences.Editor edit = ((SharedPreferences) preferenceQueue.sharedPreferences).edit();
                    String queueName = (String) preferenceQueue.queueName;
                    // Every item is followed by the separator, so items a and b with separator ","
                    // are stored as "a,b," with a trailing separator.
                    StringBuilder sb = new StringBuilder();
                    Iterator it = ((ArrayDeque) preferenceQueue.internalQueue).iterator();
                    while (it.hasNext()) {
                        sb.append((String) it.next());
                        sb.append((String) preferenceQueue.itemSeparator);
                    }
                    // commit writes synchronously on the calling thread; its boolean result is
                    // ignored.
                    edit.putString(queueName, sb.toString()).commit();
                }
                return;
            case 3:
                ServiceBindRequest bindRequest = (ServiceBindRequest) this.target;
                // On timeout, completing with null releases whatever waits on the completion even
                // though the intent did not finish.
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + bindRequest.intent.getAction() + " finishing.");
                bindRequest.completion.complete(null);
                return;
            case 4:
                // The work is moved onto the runner's executor instead of running on this thread.
                TaskHolder taskHolder = (TaskHolder) this.target;
                taskHolder.getClass();
                ((ThreadPoolTaskRunner) taskHolder.runner).execute(new SearchCloseListener(10, taskHolder));
                return;
            case 5:
                ContactSelectHolder contactSelectHolder = (ContactSelectHolder) this.target;
                if (contactSelectHolder != null) {
                    // A null target is tolerated; cancel is called with no cause.
                    contactSelectHolder.cancel(null);
                    return;
                }
                return;
            case 6:
                SettleTracker settleTracker = (SettleTracker) this.target;
                // Cleared first so that settleTo can post this tracker again.
                settleTracker.posted = false;
                DragHelper dragHelper = ((SideSheetBehavior) settleTracker.behavior).i;
                // Settling continues while the drag helper still moves. Once it stops, x is
                // applied with the target state only when h is 2.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    settleTracker.settleTo(settleTracker.targetState);
                    return;
                } else {
                    if (((SideSheetBehavior) settleTracker.behavior).h == 2) {
                        ((SideSheetBehavior) settleTracker.behavior).x(settleTracker.targetState);
                        return;
                    }
                    return;
                }
            // -1 leaves no thumb active, and invalidate redraws the slider without one.
            case 7:
                ((Slider) this.target).setActiveThumbIndex(-1);
                ((Slider) this.target).invalidate();
                return;
            // Scales back to full size over 700 ms. Tension 3 makes it overshoot 1 before
            // settling.
            case 8:
                ((ShapeableImageView) this.target).animate().scaleX(1.0f).scaleY(1.0f).setDuration(700L).setInterpolator(new OvershootInterpolator(3.0f)).start();
                return;
            case 9:
                int stepServiceInit = StepCounterServiceOval.INITIAL_VALUE;
                ((StepCounterServiceOval) this.target).registerStepSensor();
                return;
            case 10:
                ((ClearTextHelper) this.target).animateIcon(true);
                return;
            case 11:
                ViewRefresher viewRefresher = (ViewRefresher) this.target;
                boolean isPopupShowing = viewRefresher.autoCompleteView.isPopupShowing();
                // Both the icon state and popupDirty mirror whether the dropdown is showing right
                // now.
                viewRefresher.setIconChecked(isPopupShowing);
                viewRefresher.popupDirty = isPopupShowing;
                return;
            case 12:
                ((TextInputLayout) this.target).l.requestLayout();
                return;
            case 13:
                ProcessLifecycleOwner lifecycleOwner = (ProcessLifecycleOwner) this.target;
                int resumedCount = lifecycleOwner.i;
                LifecycleRegistry registry = lifecycleOwner.m;
                // ON_PAUSE goes out only when i is 0. j is set before the stop check, so a pause
                // from this same run lets ON_STOP follow when h is also 0; k records that stop.
                if (resumedCount == 0) {
                    lifecycleOwner.j = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (lifecycleOwner.h == 0 && lifecycleOwner.j) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    lifecycleOwner.k = true;
                    return;
                }
                return;
            case 14:
                P_2 invalidationClient = (P_2) this.target;
                boolean hasObservers = invalidationClient.c > 0;
                // compareAndSet runs first, so o becomes true even when c is 0 and nothing is
                // launched. While o stays true, later runs launch nothing.
                if (invalidationClient.o.compareAndSet(false, true) && hasObservers) {
                    CoroutineLauncher.launch(invalidationClient.l.getCoroutineScope(), invalidationClient.r, 0, new W_2(invalidationClient, null), 2);
                    return;
                }
                return;
            case 15:
                QueryTextListener dispatcher = ((FrameAnimationHandler) this.target).dispatcher;
                dispatcher.getClass();
                // There are two clock reads: uptimeMillis is the frame time given to motions, and
                // uptimeMillis2 decides whether a delayed start has passed.
                long uptimeMillis = SystemClock.uptimeMillis();
                FrameAnimationHandler animationHandler = (FrameAnimationHandler) dispatcher.target;
                animationHandler.getClass();
                long uptimeMillis2 = SystemClock.uptimeMillis();
                int callbackIndex = 0;
                while (true) {
                    ArrayList callbacks = animationHandler.callbacks;
                    // Finished motions are set to null rather than removed, so indices stay valid
                    // during this loop; the nulls are removed after it.
                    if (callbackIndex < callbacks.size()) {
                        SpringMotion motion = (SpringMotion) callbacks.get(callbackIndex);
                        if (motion != null) {
                            SmallArrayMap delayedStartTimes = animationHandler.delayedStartTimes;
                            Long startTime = (Long) delayedStartTimes.get(motion);
                            // A motion whose start time has not yet passed is skipped this frame.
                            // Once it has passed, its entry is dropped.
                            if (startTime == null || startTime.longValue() < uptimeMillis2) {
                                if (startTime != null) {
                                    delayedStartTimes.remove(motion);
                                }
                                long lastFrameTime = motion.lastFrameTime;
                                // The first frame only records the time and applies the current
                                // value; no step is taken without a previous frame.
                                if (lastFrameTime == 0) {
                                    motion.lastFrameTime = uptimeMillis;
                                    motion.setPropertyValue(motion.value);
                                } else {
                                    motion.lastFrameTime = uptimeMillis;
                                    float durationScale = SpringMotion.getHandler().durationScale;
                                    // Elapsed time is divided by the duration scale, so 16 ms at
                                    // scale 0.5 gives 32 ms. Scale 0 yields Integer.MAX_VALUE, so
                                    // the spring steps straight to rest.
                                    long deltaTime = durationScale == 0.0f ? Integer.MAX_VALUE : (long) ((uptimeMillis - lastFrameTime) / durationScale);
                                    boolean finished = true;
                                    // An end request applies any pending position, jumps to the
                                    // final position with zero velocity, and always finishes.
                                    if (motion.endRequested) {
                                        float pendingPosition = motion.pendingPosition;
                                        if (pendingPosition != Float.MAX_VALUE) {
                                            motion.spring.finalPosition = pendingPosition;
                                            motion.pendingPosition = Float.MAX_VALUE;
                                        }
                                        motion.value = (float) motion.spring.finalPosition;
                                        motion.velocity = 0.0f;
                                        motion.endRequested = false;
                                    } else {
                                        // Float.MAX_VALUE marks no pending target. A pending
                                        // target splits the step: the first half runs toward the
                                        // old final position and the second toward the new one.
                                        if (motion.pendingPosition != Float.MAX_VALUE) {
                                            SpringSpec spring = motion.spring;
                                            double currentValue = motion.value;
                                            float currentVelocity = motion.velocity;
                                            FloatRange halfStep = spring.updateValues(currentValue, currentVelocity, deltaTime / 2);
                                            SpringSpec updatedSpring = motion.spring;
                                            updatedSpring.finalPosition = motion.pendingPosition;
                                            motion.pendingPosition = Float.MAX_VALUE;
                                            FloatRange fullStep = updatedSpring.updateValues(halfStep.start, halfStep.end, deltaTime / 2);
                                            motion.value = fullStep.start;
                                            motion.velocity = fullStep.end;
                                        } else {
                                            FloatRange step = motion.spring.updateValues(motion.value, motion.velocity, deltaTime);
                                            motion.value = step.start;
                                            motion.velocity = step.end;
                                        }
                                        // Clamps the value into the finite float range,
                                        // -Float.MAX_VALUE to Float.MAX_VALUE.
                                        float max = Math.max(motion.value, -3.4028235E38f);
                                        motion.value = max;
                                        motion.value = Math.min(max, Float.MAX_VALUE);
                                        float velocity = motion.velocity;
                                        SpringSpec settledSpring = motion.spring;
                                        settledSpring.getClass();
                                        // The motion finishes only when both speed and distance to
                                        // the final position are under their thresholds. It then
                                        // snaps exactly onto the final position.
                                        if (!(Math.abs(velocity) < settledSpring.velocityThreshold)) {
                                            finished = false;
                                        } else if (Math.abs(((float) settledSpring.finalPosition) - motion.value) < settledSpring.valueThreshold) {
                                            motion.value = (float) motion.spring.finalPosition;
                                            motion.velocity = 0.0f;
                                        } else {
                                            finished = false;
                                        }
                                    }
                                    motion.value = Math.max(Math.min(motion.value, Float.MAX_VALUE), -3.4028235E38f);
                                    float clampedValue = motion.value;
                                    motion.setPropertyValue(clampedValue);
                                    // Stopping resets lastFrameTime to 0, so a restart begins
                                    // again with a first frame that takes no step.
                                    if (finished) {
                                        motion.running = false;
                                        FrameAnimationHandler motionHandler = SpringMotion.getHandler();
                                        motionHandler.delayedStartTimes.remove(motion);
                                        ArrayList handlerCallbacks = motionHandler.callbacks;
                                        int indexOf = handlerCallbacks.indexOf(motion);
                                        if (indexOf >= 0) {
                                            handlerCallbacks.set(indexOf, null);
                                            motionHandler.listDirty = true;
                                        }
                                        motion.lastFrameTime = 0L;
                                        motion.startValueIsSet = false;
                                        int listenerIndex = 0;
                                        ArrayList endListeners;
                                        while (true) {
                                            endListeners = motion.endListeners;
                                            if (listenerIndex >= endListeners.size()) {
                                                break;
                                            }
                                            if (endListeners.get(listenerIndex) != null) {
                                                endListeners.get(listenerIndex).getClass();
                                                throw new ClassCastException();
                                            }
                                            listenerIndex++;
                                        }
                                        // Null listeners are removed from the end backwards, so
                                        // removals don't shift indices still to be visited.
                                        for (int size = endListeners.size() - 1; size >= 0; size--) {
                                            if (endListeners.get(size) == null) {
                                                endListeners.remove(size);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        callbackIndex++;
                    } else {
                        if (animationHandler.listDirty) {
                            for (int size2 = callbacks.size() - 1; size2 >= 0; size2--) {
                                if (callbacks.get(size2) == null) {
                                    callbacks.remove(size2);
                                }
                            }
                            // On API 33 and later, the duration-scale listener is removed once no
                            // motion remains.
                            if (callbacks.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                                ScaleListenerHolder scaleListenerHolder = animationHandler.scaleListenerHolder;
                                DurationScaleCompat.removeListener((ScaleChangeListener) scaleListenerHolder.listener);
                                scaleListenerHolder.listener = null;
                            }
                            animationHandler.listDirty = false;
                        }
                        // A new frame callback is posted only while motions remain. With none
                        // left, frames stop until something posts again.
                        if (callbacks.size() > 0) {
                            FrameScheduler frameScheduler = animationHandler.scheduler;
                            frameScheduler.getClass();
                            ((Choreographer) frameScheduler.choreographer).postFrameCallback(new FrameCallbackAdapter(animationHandler.frameTask));
                            return;
                        }
                        return;
                    }
                }
            case 16:
                buildEmojiMetadata();
                return;
            // Cases 17 to 26 refresh the checked items on an app selection activity, taken either
            // from target or from the listener's target.
            case 17:
                int appSelectionInit = AppSelectionActivity.DEFAULT_FLAG;
                ((AppSelectionActivity) this.target).refreshCheckedItems();
                return;
            case 18:
                QueryTextListener queryTextListener2 = (QueryTextListener) this.target;
                queryTextListener2.getClass();
                int appSelectionInit2 = AppSelectionActivity.DEFAULT_FLAG;
                ((AppSelectionActivity) queryTextListener2.target).refreshCheckedItems();
                return;
            case 19:
                int appSelectionRInit = AppSelectionActivityR.NO_VALUE;
                ((AppSelectionActivityR) this.target).refreshCheckedItems();
                return;
            case 20:
                SearchQueryListener searchQueryListener = (SearchQueryListener) this.target;
                searchQueryListener.getClass();
                int appSelectionRInit2 = AppSelectionActivityR.NO_VALUE;
                ((AppSelectionActivityR) searchQueryListener.target).refreshCheckedItems();
                return;
            case 21:
                int roundedInit = AppSelectionActivityRounded.NO_VALUE;
                ((AppSelectionActivityRounded) this.target).refreshCheckedItems();
                return;
            case 22:
                SearchQueryListenerRounded searchQueryListenerRounded = (SearchQueryListenerRounded) this.target;
                searchQueryListenerRounded.getClass();
                int roundedInit2 = AppSelectionActivityRounded.NO_VALUE;
                ((AppSelectionActivityRounded) searchQueryListenerRounded.target).refreshCheckedItems();
                return;
            case 23:
                int roundedWaveInit = AppSelectionActivityRoundedWave.NO_VALUE;
                ((AppSelectionActivityRoundedWave) this.target).refreshCheckedItems();
                return;
            case 24:
                QueryTextListener queryTextListener3 = (QueryTextListener) this.target;
                queryTextListener3.getClass();
                int roundedWaveInit2 = AppSelectionActivityRoundedWave.NO_VALUE;
                ((AppSelectionActivityRoundedWave) queryTextListener3.target).refreshCheckedItems();
                return;
            case 25:
                int triangleInit = AppSelectionActivityTriangle.NO_VALUE;
                ((AppSelectionActivityTriangle) this.target).refreshCheckedItems();
                return;
            case 26:
                SearchQueryListener searchQueryListener2 = (SearchQueryListener) this.target;
                searchQueryListener2.getClass();
                int triangleInit2 = AppSelectionActivityTriangle.NO_VALUE;
                ((AppSelectionActivityTriangle) searchQueryListener2.target).refreshCheckedItems();
                return;
            case 27:
                int roundedPhotoInit = ContactMassegePhotoWidgetRoundedRActivity.ZERO;
                ContactMassegePhotoWidgetRoundedRActivity contactMassegePhotoWidgetRoundedRActivity = (ContactMassegePhotoWidgetRoundedRActivity) this.target;
                contactMassegePhotoWidgetRoundedRActivity.getClass();
                ArrayList roundedContacts = new ArrayList();
                // The query returns phone rows, not contacts, so a contact with two numbers yields
                // two entries. Columns are read by index in projection order: name, number, photo
                // URI, contact id.
                String[] roundedProjection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    Cursor query = contactMassegePhotoWidgetRoundedRActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, roundedProjection, null, null, "display_name ASC");
                    if (query != null) {
                        try {
                            while (query.moveToNext()) {
                                String displayName = query.getString(0);
                                String phoneNumber = query.getString(1);
                                String photoUri = query.getString(2);
                                long contactId = query.getLong(3);
                                CachedValue cachedValue = new CachedValue();
                                cachedValue.key = displayName;
                                cachedValue.value = phoneNumber;
                                cachedValue.label = photoUri;
                                cachedValue.timestamp = contactId;
                                roundedContacts.add(cachedValue);
                            }
                        } catch (Throwable error) {
                            // On failure the cursor is closed before rethrowing, and a close
                            // failure is kept as suppressed. On success it is closed after the
                            // loop.
                            try {
                                query.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                        query.close();
                    }
                } catch (Exception loadError) {
                    // Exceptions are logged and whatever was read, possibly nothing, is still
                    // delivered; Errors propagate.
                    Log.e("ContactMassegePhotoWidgetRoundedRActivity", "Error loading contacts", loadError);
                }
                // The list is handed over through runOnUiThread, so views are updated on the main
                // thread.
                contactMassegePhotoWidgetRoundedRActivity.runOnUiThread(new DeferredScrollRunnable(23, contactMassegePhotoWidgetRoundedRActivity, roundedContacts));
                return;
            case 28:
                int photoInit = ContactPhotoActivity.ZERO;
                ContactPhotoActivity contactPhotoActivity = (ContactPhotoActivity) this.target;
                contactPhotoActivity.getClass();
                ArrayList photoContacts = new ArrayList();
                String[] photoProjection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    // This is the same load as case 27, delivered as SavedLocation records.
                    Cursor query2 = contactPhotoActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, photoProjection, null, null, "display_name ASC");
                    if (query2 != null) {
                        try {
                            while (query2.moveToNext()) {
                                String displayName2 = query2.getString(0);
                                String phoneNumber2 = query2.getString(1);
                                String photoUri2 = query2.getString(2);
                                long contactId2 = query2.getLong(3);
                                SavedLocation savedLocation = new SavedLocation();
                                savedLocation.name = displayName2;
                                savedLocation.region = phoneNumber2;
                                savedLocation.country = photoUri2;
                                savedLocation.savedAt = contactId2;
                                photoContacts.add(savedLocation);
                            }
                        } catch (Throwable error) {
                            try {
                                query2.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                        query2.close();
                    }
                } catch (Exception loadError2) {
                    Log.e("ContactPhotoActivity", "Error loading contacts", loadError2);
                }
                contactPhotoActivity.runOnUiThread(new DeferredScrollRunnable(24, contactPhotoActivity, photoContacts));
                return;
            // Every kind not listed above lands here, casts target to ContactPhotoActivity2, and
            // repeats the case 27 load as CityRecord records.
            default:
                int photo2Init = ContactPhotoActivity2.ZERO;
                ContactPhotoActivity2 contactPhotoActivity2 = (ContactPhotoActivity2) this.target;
                contactPhotoActivity2.getClass();
                ArrayList photo2Contacts = new ArrayList();
                String[] photo2Projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    Cursor query3 = contactPhotoActivity2.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, photo2Projection, null, null, "display_name ASC");
                    if (query3 != null) {
                        try {
                            while (query3.moveToNext()) {
                                String displayName3 = query3.getString(0);
                                String phoneNumber3 = query3.getString(1);
                                String photoUri3 = query3.getString(2);
                                long contactId3 = query3.getLong(3);
                                CityRecord cityRecord = new CityRecord();
                                cityRecord.name = displayName3;
                                cityRecord.region = phoneNumber3;
                                cityRecord.country = photoUri3;
                                cityRecord.timestamp = contactId3;
                                photo2Contacts.add(cityRecord);
                            }
                        } catch (Throwable error) {
                            try {
                                query3.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                        query3.close();
                    }
                } catch (Exception loadError3) {
                    Log.e("ContactPhotoActivity2", "Error loading contacts", loadError3);
                }
                contactPhotoActivity2.runOnUiThread(new DeferredScrollRunnable(25, contactPhotoActivity2, photo2Contacts));
                return;
        }
    }
}
