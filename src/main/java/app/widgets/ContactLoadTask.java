package app.widgets;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.animation.OvershootInterpolator;

import app.search.SearchQueryListener;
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

import java.util.ArrayList;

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
     * Dispatches on kind. Each case casts target to the type that kind expects, so a mismatched
     * pair throws ClassCastException.
     */
    @Override // java.lang.Runnable
    public final void run() {
        // Kinds 1 to 7 and 10 to 16 were library code that R8 merged into this class (colour picker
        // slider, Firebase messaging, side sheet, slider, text field, process lifecycle, Room
        // invalidation, spring animation frames, emoji font loading); the app's own kinds are 0, 8, 9
        // and 17 to 29, and the libraries run their own code, so those kinds are not kept here.
        switch (this.kind) {
            case 0:
                ((CarouselLayoutManager) this.target).requestLayout();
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
                int appSelectionRInit = AppSelectionActivityR.CHIP;
                ((AppSelectionActivityR) this.target).refreshCheckedItems();
                return;
            case 20:
                SearchQueryListener searchQueryListener = (SearchQueryListener) this.target;
                searchQueryListener.getClass();
                int appSelectionRInit2 = AppSelectionActivityR.CHIP;
                ((AppSelectionActivityR) searchQueryListener.target).refreshCheckedItems();
                return;
            case 21:
                int roundedInit = AppSelectionActivityRounded.CHIP;
                ((AppSelectionActivityRounded) this.target).refreshCheckedItems();
                return;
            case 22:
                SearchQueryListenerRounded searchQueryListenerRounded = (SearchQueryListenerRounded) this.target;
                searchQueryListenerRounded.getClass();
                int roundedInit2 = AppSelectionActivityRounded.CHIP;
                ((AppSelectionActivityRounded) searchQueryListenerRounded.target).refreshCheckedItems();
                return;
            case 23:
                int roundedWaveInit = AppSelectionActivityRoundedWave.CHIP;
                ((AppSelectionActivityRoundedWave) this.target).refreshCheckedItems();
                return;
            case 24:
                QueryTextListener queryTextListener3 = (QueryTextListener) this.target;
                queryTextListener3.getClass();
                int roundedWaveInit2 = AppSelectionActivityRoundedWave.CHIP;
                ((AppSelectionActivityRoundedWave) queryTextListener3.target).refreshCheckedItems();
                return;
            case 25:
                int triangleInit = AppSelectionActivityTriangle.CHIP;
                ((AppSelectionActivityTriangle) this.target).refreshCheckedItems();
                return;
            case 26:
                SearchQueryListener searchQueryListener2 = (SearchQueryListener) this.target;
                searchQueryListener2.getClass();
                int triangleInit2 = AppSelectionActivityTriangle.CHIP;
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
