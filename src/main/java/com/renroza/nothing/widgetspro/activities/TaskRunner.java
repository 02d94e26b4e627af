package com.renroza.nothing.widgetspro.activities;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

import app.util2.DeferredScrollRunnable;

/**
 * Runs one of several unrelated jobs on whatever thread executes it, picked by taskId; target must
 * be the exact type that case casts it to, or run() throws ClassCastException.
 */
public final class TaskRunner implements Runnable {
    public final int taskId;
    public final Object target;

    public TaskRunner(int taskId, Object target) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        int i;
        Object res;

        // Cases 0 to 6 are run on a background executor and hand their list back through
        // runOnUiThread; the remaining cases touch views or other objects directly and run
        // wherever they are posted.
        switch (taskId) {
            case 0: {
                ContactPhotoActivity2R contactPhotoActivity2R = (ContactPhotoActivity2R) target;
                ArrayList<ContactInfo> contactList = new ArrayList<>();
                String[] projection = new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                };
                // The Phone table holds one row per phone number, so a contact with two numbers
                // appears twice; rows come back sorted by display name.
                try (Cursor cursor = contactPhotoActivity2R.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, "display_name ASC")) {
                    // query may return null, for example when the provider is unavailable; the
                    // list then stays empty but is still delivered.
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String name = cursor.getString(0);
                            String number = cursor.getString(1);
                            String photoUri = cursor.getString(2);
                            long contactId = cursor.getLong(3);
                            ContactInfo contact = new ContactInfo();
                            contact.name = name;
                            contact.phoneNumber = number;
                            contact.photoUri = photoUri;
                            contact.contactId = contactId;
                            contactList.add(contact);
                        }
                    }
                } catch (Exception e) {
                    Log.e("ContactPhotoActivity2", "Error loading contacts", e);
                }
                // Posting back to the UI thread happens even when the list is empty, so the screen
                // always gets a result.
                res = new DeferredScrollRunnable(26, contactPhotoActivity2R, contactList);
                contactPhotoActivity2R.runOnUiThread((Runnable) res);
                break;
            }

            case 1: {
                ContactPhotoActivity3 contactPhotoActivity3 = (ContactPhotoActivity3) target;
                ArrayList<ContactPhotoItem3> contactList = new ArrayList<>();
                String[] projection = new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                };
                try (Cursor cursor = contactPhotoActivity3.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, "display_name ASC")) {
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String name = cursor.getString(0);
                            String number = cursor.getString(1);
                            String photoUri = cursor.getString(2);
                            long contactId = cursor.getLong(3);
                            ContactPhotoItem3 contact = new ContactPhotoItem3();
                            contact.name = name;
                            contact.phoneNumber = number;
                            contact.photoUri = photoUri;
                            contact.contactId = contactId;
                            contactList.add(contact);
                        }
                    }
                } catch (Exception e) {
                    Log.e("ContactPhotoActivity3", "Error loading contacts", e);
                }
                res = new DeferredScrollRunnable(27, contactPhotoActivity3, contactList);
                contactPhotoActivity3.runOnUiThread((Runnable) res);
                break;
            }

            case 2: {
                ContactPhotoActivity3R contactPhotoActivity3R = (ContactPhotoActivity3R) target;
                ArrayList<WidgetRecord> contactList = new ArrayList<>();
                String[] projection = new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                };
                try (Cursor cursor = contactPhotoActivity3R.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, "display_name ASC")) {
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // These reads follow the projection's column order, not the field
                            // names: title gets the display name, packageName the number,
                            // imagePath the photo URI and timestamp the contact id.
                            String title = cursor.getString(0);
                            String packageName = cursor.getString(1);
                            String imagePath = cursor.getString(2);
                            long timestamp = cursor.getLong(3);
                            WidgetRecord record = new WidgetRecord();
                            record.title = title;
                            record.packageName = packageName;
                            record.imagePath = imagePath;
                            record.timestamp = timestamp;
                            contactList.add(record);
                        }
                    }
                } catch (Exception e) {
                    Log.e("ContactPhotoActivity3R", "Error loading contacts", e);
                }
                res = new DeferredScrollRunnable(28, contactPhotoActivity3R, contactList);
                contactPhotoActivity3R.runOnUiThread((Runnable) res);
                break;
            }

            case 3: {
                ContactPhotoActivity4 contactPhotoActivity4 = (ContactPhotoActivity4) target;
                ArrayList<AppEntry> contactList = new ArrayList<>();
                String[] projection = new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                };
                try (Cursor cursor = contactPhotoActivity4.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, "display_name ASC")) {
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // As above, the fields receive contact columns by position; label is
                            // the display name and timestamp the contact id.
                            String label = cursor.getString(0);
                            String packageName = cursor.getString(1);
                            String activityName = cursor.getString(2);
                            long timestamp = cursor.getLong(3);
                            AppEntry entry = new AppEntry();
                            entry.label = label;
                            entry.packageName = packageName;
                            entry.activityName = activityName;
                            entry.timestamp = timestamp;
                            contactList.add(entry);
                        }
                    }
                } catch (Exception e) {
                    Log.e("ContactPhotoActivity4", "Error loading contacts", e);
                }
                res = new DeferredScrollRunnable(29, contactPhotoActivity4, contactList);
                contactPhotoActivity4.runOnUiThread((Runnable) res);
                break;
            }

            case 4: {
                ContactPhotoActivity5 contactPhotoActivity5 = (ContactPhotoActivity5) target;
                ArrayList<AppUsageInfo2> contactList = new ArrayList<>();
                String[] projection = new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                };
                try (Cursor cursor = contactPhotoActivity5.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, "display_name ASC")) {
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // The position decides the value: packageName receives the display
                            // name, appName the number and usageTime the contact id.
                            String packageName = cursor.getString(0);
                            String appName = cursor.getString(1);
                            String iconUri = cursor.getString(2);
                            long usageTime = cursor.getLong(3);
                            AppUsageInfo2 usageInfo = new AppUsageInfo2();
                            usageInfo.packageName = packageName;
                            usageInfo.appName = appName;
                            usageInfo.iconUri = iconUri;
                            usageInfo.usageTime = usageTime;
                            contactList.add(usageInfo);
                        }
                    }
                } catch (Exception e) {
                    Log.e("ContactPhotoActivity5", "Error loading contacts", e);
                }
                // Cases 4 to 6 reply through ActionRunnable instead of DeferredScrollRunnable, each
                // with its own code.
                res = new ActionRunnable(0, contactPhotoActivity5, contactList);
                contactPhotoActivity5.runOnUiThread((Runnable) res);
                break;
            }

            case 5: {
                ContactSelectionActivity contactSelectionActivity = (ContactSelectionActivity) target;
                ArrayList<AppListEntry> contactList = new ArrayList<>();
                String[] projection = new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                };
                try (Cursor cursor = contactSelectionActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, "display_name ASC")) {
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String label = cursor.getString(0);
                            String packageName = cursor.getString(1);
                            String className = cursor.getString(2);
                            long timestamp = cursor.getLong(3);
                            AppListEntry appEntry = new AppListEntry();
                            appEntry.label = label;
                            appEntry.packageName = packageName;
                            appEntry.className = className;
                            appEntry.timestamp = timestamp;
                            contactList.add(appEntry);
                        }
                    }
                } catch (Exception e) {
                    Log.e("ContactSelectionActivity", "Error loading contacts", e);
                }
                res = new ActionRunnable(1, contactSelectionActivity, contactList);
                contactSelectionActivity.runOnUiThread((Runnable) res);
                break;
            }

            case 6: {
                MassageSelectAvtivity massageSelectAvtivity = (MassageSelectAvtivity) target;
                ArrayList<DownloadRecord> contactList = new ArrayList<>();
                String[] projection = new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                };
                try (Cursor cursor = massageSelectAvtivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, "display_name ASC")) {
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String name = cursor.getString(0);
                            String number = cursor.getString(1);
                            String photoUri = cursor.getString(2);
                            long contactId = cursor.getLong(3);
                            DownloadRecord downloadRecord = new DownloadRecord();
                            downloadRecord.name = name;
                            // url and path hold the phone number and photo URI; timestamp holds
                            // the contact id.
                            downloadRecord.url = number;
                            downloadRecord.path = photoUri;
                            downloadRecord.timestamp = contactId;
                            contactList.add(downloadRecord);
                        }
                    }
                } catch (Exception e) {
                    Log.e("MassageSelectAvtivity", "Error loading contacts", e);
                }
                res = new ActionRunnable(5, massageSelectAvtivity, contactList);
                massageSelectAvtivity.runOnUiThread((Runnable) res);
                break;
            }

            case 7:
                TapActionConfigurationsActivity taskActivity = (TapActionConfigurationsActivity) target;
                i = 0;
                while (i < taskActivity.rowViews.size()) {
                    View view = taskActivity.rowViews.get(i);
                    if (view != null) {
                        // Staggers the row reveal by 150 ms per index, so with 5 rows the last one
                        // starts 600 ms after the first.
                        view.animate()
                                .alpha(1.0f)
                                .translationY(0.0f)
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(600L)
                                .setStartDelay((long) (i * 150))
                                .setInterpolator(new OvershootInterpolator(0.8f))
                                .start();
                    }
                    i++;
                }
                break;

            case 8:
                WeatherSettingsActivity weatherActivity = (WeatherSettingsActivity) target;
                weatherActivity.finish();
                // Called after finish() so the exit uses the slide-out animation instead of the
                // default transition.
                weatherActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case 9:
                final EditText editText = (EditText) target;
                editText.requestFocus();
                // Requesting focus first means the posted follow-up runs after this frame, once
                // the field already has focus.
                editText.post(() -> ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0));
                break;
        }
    }
}
