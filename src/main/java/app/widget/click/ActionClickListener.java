package app.widget.click;

import animation.ViewAnimationEndAction;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.activities.AppEntry;
import com.renroza.nothing.widgetspro.activities.AppEntry2;
import com.renroza.nothing.widgetspro.activities.AppInfo;
import com.renroza.nothing.widgetspro.activities.AppListEntry;
import com.renroza.nothing.widgetspro.activities.WeatherAppItem;
import com.renroza.nothing.widgetspro.activities.AppSelectActivity;
import com.renroza.nothing.widgetspro.activities.AppUsageInfo2;
import com.renroza.nothing.widgetspro.activities.ActionRunnable;
import com.renroza.nothing.widgetspro.activities.CachedValue;
import com.renroza.nothing.widgetspro.activities.CalcAppEntry;
import com.renroza.nothing.widgetspro.activities.CalcSelectActivity;
import com.renroza.nothing.widgetspro.activities.CalendarSelectActivity;
import com.renroza.nothing.widgetspro.activities.CardItemA;
import com.renroza.nothing.widgetspro.activities.CardItemB;
import com.renroza.nothing.widgetspro.activities.CardItemC;
import com.renroza.nothing.widgetspro.activities.CardItemD;
import com.renroza.nothing.widgetspro.activities.CardItemE;
import com.renroza.nothing.widgetspro.activities.CardItemF;
import com.renroza.nothing.widgetspro.activities.CardItemG;
import com.renroza.nothing.widgetspro.activities.CardItemH;
import com.renroza.nothing.widgetspro.activities.CityRecord;
import com.renroza.nothing.widgetspro.activities.ContactInfo;
import com.renroza.nothing.widgetspro.activities.ContactMassegePhotoWidgetRoundedRActivity;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity2;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity2R;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity3;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity3R;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity4;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity5;
import com.renroza.nothing.widgetspro.activities.ContactPhotoAdapter;
import com.renroza.nothing.widgetspro.activities.ContactPhotoItem3;
import com.renroza.nothing.widgetspro.activities.ContactSelectionActivity;
import com.renroza.nothing.widgetspro.activities.DownloadRecord;
import com.renroza.nothing.widgetspro.activities.GalleryAppItem;
import com.renroza.nothing.widgetspro.activities.GallerySelectActivity;
import com.renroza.nothing.widgetspro.activities.MassageSelectAvtivity;
import com.renroza.nothing.widgetspro.activities.TodoAdapter;
import com.renroza.nothing.widgetspro.activities.MusicBar2ConfigActivityR;
import com.renroza.nothing.widgetspro.activities.MusicDiskConfigActivity;
import com.renroza.nothing.widgetspro.activities.MusicDiskConfigActivityR;
import com.renroza.nothing.widgetspro.activities.MusicSimpleConfigActivity;
import com.renroza.nothing.widgetspro.activities.MusicSimpleConfigActivityR;
import com.renroza.nothing.widgetspro.activities.MusicSmallConfigActivity;
import com.renroza.nothing.widgetspro.activities.MusicSmallConfigActivityR;
import com.renroza.nothing.widgetspro.activities.MusicWidgetConfigActivity;
import com.renroza.nothing.widgetspro.activities.SavedLocation;
import com.renroza.nothing.widgetspro.activities.AppListAdapter2;
import com.renroza.nothing.widgetspro.activities.TikTokSelectActivity;
import com.renroza.nothing.widgetspro.activities.WeatherAppSelectActivity;
import com.renroza.nothing.widgetspro.activities.WidgetItem2;
import com.renroza.nothing.widgetspro.activities.WidgetRecord;
import com.renroza.nothing.widgetspro.activities.WallpaperDetailActivity;
import com.renroza.nothing.widgetspro.adapter.WallpaperViewHolder;
import com.renroza.nothing.widgetspro.componants.contact_r.ContactMassegePhotoWidgetRoundedR;
import com.renroza.nothing.widgetspro.componants.contact_r.ContactPhotoWidgetR;
import com.renroza.nothing.widgetspro.componants.contact_r.ContactPhotoWidgetRoundedR;
import com.renroza.nothing.widgetspro.componants.contact_r.ContactWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.creative.ContactMassegePhotoWidgetRounded;
import com.renroza.nothing.widgetspro.componants.creative.ContactNameWidgetProvider;
import com.renroza.nothing.widgetspro.componants.creative.ContactPhotoWidget;
import com.renroza.nothing.widgetspro.componants.creative.ContactPhotoWidgetRounded;
import com.renroza.nothing.widgetspro.componants.creative.ContactWidgetProvider;
import com.renroza.nothing.widgetspro.componants.creative.MassageNameWidgetOvel;
import com.renroza.nothing.widgetspro.componants.music.MusicBarR2;
import com.renroza.nothing.widgetspro.componants.music.MusicDisk;
import com.renroza.nothing.widgetspro.componants.music.MusicDiskR;
import com.renroza.nothing.widgetspro.componants.music.MusicLarge;
import com.renroza.nothing.widgetspro.componants.music.MusicSimple;
import com.renroza.nothing.widgetspro.componants.music.MusicSimpleR;
import com.renroza.nothing.widgetspro.componants.music.MusicSmall;
import com.renroza.nothing.widgetspro.componants.music.MusicSmallR;
import com.renroza.nothing.widgetspro.helper.Wallpaper;
import com.renroza.nothing.widgetspro.helper.WidgetUpdater;

import java.util.ArrayList;
import java.util.Iterator;

/** Click listener that runs one of several selection or navigation actions, chosen by {@code kind}, on its two captured values. */
public final class ActionClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object extra;

    public ActionClickListener(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {
        Object target = this.target;
        Object extra = this.extra;
        // Each case casts target and extra to the types its caller paired with that kind. A
        // mismatch fails only here, with a ClassCastException at click time. Any value not listed
        // falls to the wallpaper branch.
        switch (this.kind) {
            case 1: {
                // The first-run flag is cleared before the dialog closes, so the dialog is not
                // shown again on later launches.
                SharedPreferences.Editor editor = ((SharedPreferences) target).edit();
                editor.putBoolean("is_first_time", false);
                editor.apply();
                ((Dialog) extra).dismiss();
                return;
            }
            case 2: {
                AppListAdapter2 selectListAdapter = (AppListAdapter2) target;
                // A quick 95% press-scale gives visual feedback. The end action restores the view,
                // and its first argument selects its behaviour.
                v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).withEndAction(new ViewAnimationEndAction(5, v));
                AppEntry2 appEntry2 = (AppEntry2) extra;
                // The adapter's selection is set before notifyDataSetChanged so that the rebind
                // highlights the clicked row.
                selectListAdapter.selection = appEntry2.packageName;
                AppSelectActivity appSelectActivity = (AppSelectActivity) selectListAdapter.host;
                // The package name and the display label are stored together so the widget can
                // launch the app and show its name without a lookup. These keys are global, not
                // per widget.
                appSelectActivity.prefs.edit().putString("selected_clock_app", appEntry2.packageName).putString("selected_clock_app_name", appEntry2.label).apply();
                // Every widget is refreshed, because the clock-app choice is shared by all of
                // them.
                WidgetUpdater.updateAllWidgets(appSelectActivity);
                selectListAdapter.notifyDataSetChanged();
                Toast.makeText(appSelectActivity, "Selected: " + appEntry2.label, Toast.LENGTH_SHORT).show();
                return;
            }
            case 3: {
                AppListAdapter2 selectListAdapter = (AppListAdapter2) target;
                v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).withEndAction(new ViewAnimationEndAction(8, v));
                CalcAppEntry calcAppEntry = (CalcAppEntry) extra;
                selectListAdapter.selection = calcAppEntry.packageName;
                CalcSelectActivity calcSelectActivity = (CalcSelectActivity) selectListAdapter.host;
                // These calculator keys are global, so every widget is refreshed below.
                calcSelectActivity.preferences.edit().putString("selected_calc_app", calcAppEntry.packageName).putString("selected_calc_app_name", calcAppEntry.name).apply();
                WidgetUpdater.updateAllWidgets(calcSelectActivity);
                selectListAdapter.notifyDataSetChanged();
                Toast.makeText(calcSelectActivity, "Selected: " + calcAppEntry.name, Toast.LENGTH_SHORT).show();
                return;
            }
            case 4: {
                AppListAdapter2 selectListAdapter = (AppListAdapter2) target;
                v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).withEndAction(new ViewAnimationEndAction(11, v));
                WidgetItem2 widgetItem2 = (WidgetItem2) extra;
                // For calendar entries the subtitle holds the package name and the title holds the
                // label shown to the user.
                selectListAdapter.selection = widgetItem2.subtitle;
                CalendarSelectActivity calendarSelectActivity = (CalendarSelectActivity) selectListAdapter.host;
                // These calendar keys are global, so every widget is refreshed below.
                calendarSelectActivity.preferences.edit().putString("selected_calendar_app", widgetItem2.subtitle).putString("selected_calendar_app_name", widgetItem2.title).apply();
                WidgetUpdater.updateAllWidgets(calendarSelectActivity);
                selectListAdapter.notifyDataSetChanged();
                Toast.makeText(calendarSelectActivity, "Selected: " + widgetItem2.title, Toast.LENGTH_SHORT).show();
                return;
            }
            case 5: {
                ContactMassegePhotoWidgetRoundedRActivity contactMassegePhotoWidgetRoundedRActivity = (ContactMassegePhotoWidgetRoundedRActivity) ((ContactPhotoAdapter) target).host;
                // Values go under the per-widget keys contact_name_, contact_phone_,
                // contact_photo_ and contact_id_ with the widget id appended, for example
                // contact_name_42. The widget provider then reads them back under the same keys.
                SharedPreferences.Editor editor = contactMassegePhotoWidgetRoundedRActivity.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + contactMassegePhotoWidgetRoundedRActivity.widgetId, ((CachedValue) extra).key).putString("contact_phone_" + contactMassegePhotoWidgetRoundedRActivity.widgetId, ((CachedValue) extra).value).putString("contact_photo_" + contactMassegePhotoWidgetRoundedRActivity.widgetId, ((CachedValue) extra).label).putLong("contact_id_" + contactMassegePhotoWidgetRoundedRActivity.widgetId, ((CachedValue) extra).timestamp);
                String photoUri = ((CachedValue) extra).label;
                // apply() commits to memory at once and writes to disk later. So the widget update
                // below already sees the new values through the same SharedPreferences.
                editor.apply();
                // A null photo skips the grant. A string that does not parse or cannot be granted
                // is logged and does not stop the widget update.
                if (photoUri != null) {
                    try {
                        // FLAG_GRANT_READ_URI_PERMISSION alone makes the grant read-only.
                        contactMassegePhotoWidgetRoundedRActivity.grantUriPermission(contactMassegePhotoWidgetRoundedRActivity.getPackageName(), Uri.parse(photoUri), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        Log.e("ContactMassegePhotoWidgetRoundedRActivity", "Error granting URI permission", e);
                    }
                }
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(contactMassegePhotoWidgetRoundedRActivity);
                int widgetId = contactMassegePhotoWidgetRoundedRActivity.widgetId;
                // The widget is redrawn before finish() so that it shows the chosen contact as
                // soon as the picker closes.
                ContactMassegePhotoWidgetRoundedR.updateWidget(contactMassegePhotoWidgetRoundedRActivity, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(widgetId));
                // The result is set with no Intent here, unlike the
                // music cases, which return the widget id.
                contactMassegePhotoWidgetRoundedRActivity.setResult(Activity.RESULT_OK);
                contactMassegePhotoWidgetRoundedRActivity.finish();
                return;
            }
            case 6: {
                ContactPhotoActivity contactPhotoActivity = (ContactPhotoActivity) ((ContactPhotoAdapter) target).host;
                // The same four-key layout as case 5, filled from SavedLocation fields. The key
                // names, not the field names, decide what the widget shows.
                SharedPreferences.Editor editor = contactPhotoActivity.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + contactPhotoActivity.widgetId, ((SavedLocation) extra).name).putString("contact_phone_" + contactPhotoActivity.widgetId, ((SavedLocation) extra).region).putString("contact_photo_" + contactPhotoActivity.widgetId, ((SavedLocation) extra).country).putLong("contact_id_" + contactPhotoActivity.widgetId, ((SavedLocation) extra).savedAt);
                String photoUri = ((SavedLocation) extra).country;
                editor.apply();
                if (photoUri != null) {
                    try {
                        contactPhotoActivity.grantUriPermission(contactPhotoActivity.getPackageName(), Uri.parse(photoUri), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        Log.e("ContactPhotoActivity", "Error granting URI permission", e);
                    }
                }
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(contactPhotoActivity);
                ContactMassegePhotoWidgetRounded.updateWidget(contactPhotoActivity, appWidgetManager, contactPhotoActivity.widgetId, appWidgetManager.getAppWidgetOptions(contactPhotoActivity.widgetId));
                contactPhotoActivity.setResult(Activity.RESULT_OK);
                contactPhotoActivity.finish();
                return;
            }
            case 7: {
                ContactPhotoActivity2 contactPhotoActivity2 = (ContactPhotoActivity2) ((ContactPhotoAdapter) target).host;
                // The same four-key layout, filled from CityRecord fields. The country field is
                // stored as the photo value and is also the value granted below.
                SharedPreferences.Editor editor = contactPhotoActivity2.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + contactPhotoActivity2.widgetId, ((CityRecord) extra).name).putString("contact_phone_" + contactPhotoActivity2.widgetId, ((CityRecord) extra).region).putString("contact_photo_" + contactPhotoActivity2.widgetId, ((CityRecord) extra).country).putLong("contact_id_" + contactPhotoActivity2.widgetId, ((CityRecord) extra).timestamp);
                String photoUri = ((CityRecord) extra).country;
                editor.apply();
                if (photoUri != null) {
                    try {
                        contactPhotoActivity2.grantUriPermission(contactPhotoActivity2.getPackageName(), Uri.parse(photoUri), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        Log.e("ContactPhotoActivity2", "Error granting URI permission", e);
                    }
                }
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(contactPhotoActivity2);
                ContactPhotoWidgetRounded.updateWidget(contactPhotoActivity2, appWidgetManager, contactPhotoActivity2.widgetId, appWidgetManager.getAppWidgetOptions(contactPhotoActivity2.widgetId));
                contactPhotoActivity2.setResult(Activity.RESULT_OK);
                contactPhotoActivity2.finish();
                return;
            }
            case 8: {
                ContactPhotoActivity2R contactPhotoActivity2R = (ContactPhotoActivity2R) ((ContactPhotoAdapter) target).host;
                // The same four-key layout, filled from ContactInfo. Its photoUri may be null,
                // which skips the grant.
                SharedPreferences.Editor editor = contactPhotoActivity2R.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + contactPhotoActivity2R.widgetId, ((ContactInfo) extra).name).putString("contact_phone_" + contactPhotoActivity2R.widgetId, ((ContactInfo) extra).phoneNumber).putString("contact_photo_" + contactPhotoActivity2R.widgetId, ((ContactInfo) extra).photoUri).putLong("contact_id_" + contactPhotoActivity2R.widgetId, ((ContactInfo) extra).contactId);
                String photoUri = ((ContactInfo) extra).photoUri;
                editor.apply();
                if (photoUri != null) {
                    try {
                        contactPhotoActivity2R.grantUriPermission(contactPhotoActivity2R.getPackageName(), Uri.parse(photoUri), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        Log.e("ContactPhotoActivity2", "Error granting URI permission", e);
                    }
                }
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(contactPhotoActivity2R);
                ContactPhotoWidgetRoundedR.updateWidget(contactPhotoActivity2R, appWidgetManager, contactPhotoActivity2R.widgetId, appWidgetManager.getAppWidgetOptions(contactPhotoActivity2R.widgetId));
                contactPhotoActivity2R.setResult(Activity.RESULT_OK);
                contactPhotoActivity2R.finish();
                return;
            }
            case 9: {
                ContactPhotoActivity3 contactPhotoActivity3 = (ContactPhotoActivity3) ((ContactPhotoAdapter) target).host;
                // The same four-key layout, filled from ContactPhotoItem3.
                SharedPreferences.Editor editor = contactPhotoActivity3.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + contactPhotoActivity3.widgetId, ((ContactPhotoItem3) extra).name).putString("contact_phone_" + contactPhotoActivity3.widgetId, ((ContactPhotoItem3) extra).phoneNumber).putString("contact_photo_" + contactPhotoActivity3.widgetId, ((ContactPhotoItem3) extra).photoUri).putLong("contact_id_" + contactPhotoActivity3.widgetId, ((ContactPhotoItem3) extra).contactId);
                String photoUri = ((ContactPhotoItem3) extra).photoUri;
                editor.apply();
                if (photoUri != null) {
                    try {
                        contactPhotoActivity3.grantUriPermission(contactPhotoActivity3.getPackageName(), Uri.parse(photoUri), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        Log.e("ContactPhotoActivity3", "Error granting URI permission", e);
                    }
                }
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(contactPhotoActivity3);
                ContactPhotoWidget.updateWidget(contactPhotoActivity3, appWidgetManager, contactPhotoActivity3.widgetId, appWidgetManager.getAppWidgetOptions(contactPhotoActivity3.widgetId));
                contactPhotoActivity3.setResult(Activity.RESULT_OK);
                contactPhotoActivity3.finish();
                return;
            }
            case 10: {
                ContactPhotoActivity3R contactPhotoActivity3R = (ContactPhotoActivity3R) ((ContactPhotoAdapter) target).host;
                // The same four-key layout, filled from WidgetRecord. The imagePath field is
                // stored as the photo value.
                SharedPreferences.Editor editor = contactPhotoActivity3R.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + contactPhotoActivity3R.widgetId, ((WidgetRecord) extra).title).putString("contact_phone_" + contactPhotoActivity3R.widgetId, ((WidgetRecord) extra).packageName).putString("contact_photo_" + contactPhotoActivity3R.widgetId, ((WidgetRecord) extra).imagePath).putLong("contact_id_" + contactPhotoActivity3R.widgetId, ((WidgetRecord) extra).timestamp);
                String photoUri = ((WidgetRecord) extra).imagePath;
                editor.apply();
                if (photoUri != null) {
                    try {
                        contactPhotoActivity3R.grantUriPermission(contactPhotoActivity3R.getPackageName(), Uri.parse(photoUri), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        Log.e("ContactPhotoActivity3R", "Error granting URI permission", e);
                    }
                }
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(contactPhotoActivity3R);
                ContactPhotoWidgetR.updateWidget(contactPhotoActivity3R, appWidgetManager, contactPhotoActivity3R.widgetId, appWidgetManager.getAppWidgetOptions(contactPhotoActivity3R.widgetId));
                contactPhotoActivity3R.setResult(Activity.RESULT_OK);
                contactPhotoActivity3R.finish();
                return;
            }
            case 11: {
                ContactPhotoActivity4 contactPhotoActivity4 = (ContactPhotoActivity4) ((ContactPhotoAdapter) target).host;
                // The same four-key layout, filled from AppEntry. The activityName field is stored
                // as the photo value and is passed to Uri.parse below.
                SharedPreferences.Editor editor = contactPhotoActivity4.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + contactPhotoActivity4.widgetId, ((AppEntry) extra).label).putString("contact_phone_" + contactPhotoActivity4.widgetId, ((AppEntry) extra).packageName).putString("contact_photo_" + contactPhotoActivity4.widgetId, ((AppEntry) extra).activityName).putLong("contact_id_" + contactPhotoActivity4.widgetId, ((AppEntry) extra).timestamp);
                String photoUri = ((AppEntry) extra).activityName;
                editor.apply();
                if (photoUri != null) {
                    try {
                        contactPhotoActivity4.grantUriPermission(contactPhotoActivity4.getPackageName(), Uri.parse(photoUri), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        Log.e("ContactPhotoActivity4", "Error granting URI permission", e);
                    }
                }
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(contactPhotoActivity4);
                ContactWidgetProviderR.updateWidget(contactPhotoActivity4, appWidgetManager, contactPhotoActivity4.widgetId, appWidgetManager.getAppWidgetOptions(contactPhotoActivity4.widgetId));
                contactPhotoActivity4.setResult(Activity.RESULT_OK);
                contactPhotoActivity4.finish();
                return;
            }
            case 12: {
                ContactPhotoActivity5 contactPhotoActivity5 = (ContactPhotoActivity5) ((ContactPhotoAdapter) target).host;
                // The same four-key layout, filled from AppUsageInfo2. The long stored under
                // contact_id_ here is the usageTime field.
                SharedPreferences.Editor editor = contactPhotoActivity5.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + contactPhotoActivity5.widgetId, ((AppUsageInfo2) extra).packageName).putString("contact_phone_" + contactPhotoActivity5.widgetId, ((AppUsageInfo2) extra).appName).putString("contact_photo_" + contactPhotoActivity5.widgetId, ((AppUsageInfo2) extra).iconUri).putLong("contact_id_" + contactPhotoActivity5.widgetId, ((AppUsageInfo2) extra).usageTime);
                String photoUri = ((AppUsageInfo2) extra).iconUri;
                editor.apply();
                if (photoUri != null) {
                    try {
                        contactPhotoActivity5.grantUriPermission(contactPhotoActivity5.getPackageName(), Uri.parse(photoUri), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        Log.e("ContactPhotoActivity5", "Error granting URI permission", e);
                    }
                }
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(contactPhotoActivity5);
                ContactWidgetProvider.updateWidget(contactPhotoActivity5, appWidgetManager, contactPhotoActivity5.widgetId, appWidgetManager.getAppWidgetOptions(contactPhotoActivity5.widgetId));
                contactPhotoActivity5.setResult(Activity.RESULT_OK);
                contactPhotoActivity5.finish();
                return;
            }
            case 13: {
                ContactSelectionActivity contactSelectionActivity = (ContactSelectionActivity) ((ContactPhotoAdapter) target).host;
                // The same four-key layout, filled from AppListEntry. The className field is
                // stored as the photo value.
                SharedPreferences.Editor editor = contactSelectionActivity.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + contactSelectionActivity.widgetId, ((AppListEntry) extra).label).putString("contact_phone_" + contactSelectionActivity.widgetId, ((AppListEntry) extra).packageName).putString("contact_photo_" + contactSelectionActivity.widgetId, ((AppListEntry) extra).className).putLong("contact_id_" + contactSelectionActivity.widgetId, ((AppListEntry) extra).timestamp);
                String photoUri = ((AppListEntry) extra).className;
                editor.apply();
                if (photoUri != null) {
                    try {
                        contactSelectionActivity.grantUriPermission(contactSelectionActivity.getPackageName(), Uri.parse(photoUri), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        Log.e("ContactSelectionActivity", "Error granting URI permission", e);
                    }
                }
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(contactSelectionActivity);
                int widgetId = contactSelectionActivity.widgetId;
                // This reads a static field of the provider class, which makes sure that class is
                // loaded before updateWidget runs. The local variable itself is never used.
                int defaultValue = ContactNameWidgetProvider.defaultValue;
                ContactNameWidgetProvider.updateWidget(contactSelectionActivity, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(contactSelectionActivity.widgetId));
                contactSelectionActivity.setResult(Activity.RESULT_OK);
                contactSelectionActivity.finish();
                return;
            }
            case 14: {
                AppListAdapter2 selectListAdapter = (AppListAdapter2) target;
                v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).withEndAction(new ViewAnimationEndAction(14, v));
                GalleryAppItem galleryAppOption = (GalleryAppItem) extra;
                selectListAdapter.selection = galleryAppOption.packageName;
                GallerySelectActivity gallerySelectActivity = (GallerySelectActivity) selectListAdapter.host;
                // These gallery keys are global, so every widget is refreshed below.
                gallerySelectActivity.prefs.edit().putString("selected_gallery_app", galleryAppOption.packageName).putString("selected_gallery_app_name", galleryAppOption.label).apply();
                WidgetUpdater.updateAllWidgets(gallerySelectActivity);
                selectListAdapter.notifyDataSetChanged();
                Toast.makeText(gallerySelectActivity, "Selected: " + galleryAppOption.label, Toast.LENGTH_SHORT).show();
                return;
            }
            case 15: {
                MassageSelectAvtivity massageSelectAvtivity = (MassageSelectAvtivity) ((ContactPhotoAdapter) target).host;
                // The same four-key layout, filled from DownloadRecord. The path field is stored
                // as the photo value and is granted below.
                SharedPreferences.Editor editor = massageSelectAvtivity.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + massageSelectAvtivity.widgetId, ((DownloadRecord) extra).name).putString("contact_phone_" + massageSelectAvtivity.widgetId, ((DownloadRecord) extra).url).putString("contact_photo_" + massageSelectAvtivity.widgetId, ((DownloadRecord) extra).path).putLong("contact_id_" + massageSelectAvtivity.widgetId, ((DownloadRecord) extra).timestamp);
                String photoUri = ((DownloadRecord) extra).path;
                editor.apply();
                if (photoUri != null) {
                    try {
                        massageSelectAvtivity.grantUriPermission(massageSelectAvtivity.getPackageName(), Uri.parse(photoUri), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        Log.e("MassageSelectAvtivity", "Error granting URI permission", e);
                    }
                }
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(massageSelectAvtivity);
                int widgetId = massageSelectAvtivity.widgetId;
                // As in case 13, this reads the provider's static field before the update call.
                // The value is not used.
                int defaultValue = MassageNameWidgetOvel.defaultValue;
                MassageNameWidgetOvel.updateWidgetView(massageSelectAvtivity, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(massageSelectAvtivity.widgetId));
                massageSelectAvtivity.setResult(Activity.RESULT_OK);
                massageSelectAvtivity.finish();
                return;
            }
            case 16: {
                TodoAdapter multiTypeAdapter = (TodoAdapter) target;
                MusicBar2ConfigActivityR musicBar2ConfigActivityR = (MusicBar2ConfigActivityR) multiTypeAdapter.host;
                SharedPreferences.Editor editor = musicBar2ConfigActivityR.preferences.edit();
                CardItemA cardItemA = (CardItemA) extra;
                // A null package removes the key instead of storing null. Readers then fall back
                // to whatever default they use for a missing key.
                if (cardItemA.packageName == null) {
                    editor.remove("music_app_" + musicBar2ConfigActivityR.widgetId);
                } else {
                    editor.putString("music_app_" + musicBar2ConfigActivityR.widgetId, cardItemA.packageName);
                }
                editor.apply();
                // Exactly one entry ends up selected, compared by identity. This holds even when
                // two entries share a package name.
                Iterator it = ((ArrayList) multiTypeAdapter.items).iterator();
                while (it.hasNext()) {
                    CardItemA entry = (CardItemA) it.next();
                    // The flags are updated before notifyDataSetChanged so that the rebind shows
                    // the new single selection.
                    entry.selected = entry == cardItemA;
                }
                multiTypeAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                // The appWidgetId extra with RESULT_OK tells the launcher that configuration
                // succeeded. Without it, a widget that is being placed may be removed.
                intent.putExtra("appWidgetId", musicBar2ConfigActivityR.widgetId);
                musicBar2ConfigActivityR.setResult(Activity.RESULT_OK, intent);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(musicBar2ConfigActivityR);
                // This calls the provider's onUpdate directly with just this widget id, so the new
                // app choice shows without waiting for a broadcast.
                new MusicBarR2().onUpdate(musicBar2ConfigActivityR, appWidgetManager, new int[]{musicBar2ConfigActivityR.widgetId});
                musicBar2ConfigActivityR.finish();
                // The runnable is posted after finish() on the activity's handler and runs 500 ms
                // later. It must not assume the activity is still on screen.
                musicBar2ConfigActivityR.handler.postDelayed(new ActionRunnable(6, multiTypeAdapter, cardItemA), 500L);
                return;
            }
            case 17: {
                TodoAdapter multiTypeAdapter = (TodoAdapter) target;
                MusicDiskConfigActivity musicDiskConfigActivity = (MusicDiskConfigActivity) multiTypeAdapter.host;
                SharedPreferences.Editor editor = musicDiskConfigActivity.preferences.edit();
                CardItemB cardItemB = (CardItemB) extra;
                // The same null handling as case 16: a null package clears the saved choice for
                // this widget.
                if (cardItemB.packageName == null) {
                    editor.remove("music_app_" + musicDiskConfigActivity.widgetId);
                } else {
                    editor.putString("music_app_" + musicDiskConfigActivity.widgetId, cardItemB.packageName);
                }
                editor.apply();
                Iterator it = ((ArrayList) multiTypeAdapter.items).iterator();
                while (it.hasNext()) {
                    CardItemB entry = (CardItemB) it.next();
                    entry.selected = entry == cardItemB;
                }
                multiTypeAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("appWidgetId", musicDiskConfigActivity.widgetId);
                musicDiskConfigActivity.setResult(Activity.RESULT_OK, intent);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(musicDiskConfigActivity);
                // This immediate redraw is for the MusicDisk widget only, for this one id.
                new MusicDisk().onUpdate(musicDiskConfigActivity, appWidgetManager, new int[]{musicDiskConfigActivity.widgetId});
                musicDiskConfigActivity.finish();
                musicDiskConfigActivity.handler.postDelayed(new ActionRunnable(7, multiTypeAdapter, cardItemB), 500L);
                return;
            }
            case 18: {
                TodoAdapter multiTypeAdapter = (TodoAdapter) target;
                MusicDiskConfigActivityR musicDiskConfigActivityR = (MusicDiskConfigActivityR) multiTypeAdapter.host;
                SharedPreferences.Editor editor = musicDiskConfigActivityR.prefs.edit();
                CardItemC cardItemC = (CardItemC) extra;
                // A null package clears the saved choice for this widget.
                if (cardItemC.packageName == null) {
                    editor.remove("music_app_" + musicDiskConfigActivityR.widgetId);
                } else {
                    editor.putString("music_app_" + musicDiskConfigActivityR.widgetId, cardItemC.packageName);
                }
                editor.apply();
                Iterator it = ((ArrayList) multiTypeAdapter.items).iterator();
                while (it.hasNext()) {
                    CardItemC entry = (CardItemC) it.next();
                    entry.selected = entry == cardItemC;
                }
                multiTypeAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("appWidgetId", musicDiskConfigActivityR.widgetId);
                musicDiskConfigActivityR.setResult(Activity.RESULT_OK, intent);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(musicDiskConfigActivityR);
                new MusicDiskR().onUpdate(musicDiskConfigActivityR, appWidgetManager, new int[]{musicDiskConfigActivityR.widgetId});
                musicDiskConfigActivityR.finish();
                musicDiskConfigActivityR.mainHandler.postDelayed(new ActionRunnable(8, multiTypeAdapter, cardItemC), 500L);
                return;
            }
            case 19: {
                TodoAdapter multiTypeAdapter = (TodoAdapter) target;
                MusicSimpleConfigActivity musicSimpleConfigActivity = (MusicSimpleConfigActivity) multiTypeAdapter.host;
                SharedPreferences.Editor editor = musicSimpleConfigActivity.prefs.edit();
                CardItemD cardItemD = (CardItemD) extra;
                // A null package clears the saved choice for this widget.
                if (cardItemD.packageName == null) {
                    editor.remove("music_app_" + musicSimpleConfigActivity.widgetId);
                } else {
                    editor.putString("music_app_" + musicSimpleConfigActivity.widgetId, cardItemD.packageName);
                }
                editor.apply();
                Iterator it = ((ArrayList) multiTypeAdapter.items).iterator();
                while (it.hasNext()) {
                    CardItemD entry = (CardItemD) it.next();
                    entry.selected = entry == cardItemD;
                }
                multiTypeAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("appWidgetId", musicSimpleConfigActivity.widgetId);
                musicSimpleConfigActivity.setResult(Activity.RESULT_OK, intent);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(musicSimpleConfigActivity);
                new MusicSimple().onUpdate(musicSimpleConfigActivity, appWidgetManager, new int[]{musicSimpleConfigActivity.widgetId});
                musicSimpleConfigActivity.finish();
                musicSimpleConfigActivity.mainHandler.postDelayed(new ActionRunnable(9, multiTypeAdapter, cardItemD), 500L);
                return;
            }
            case 20: {
                TodoAdapter multiTypeAdapter = (TodoAdapter) target;
                MusicSimpleConfigActivityR musicSimpleConfigActivityR = (MusicSimpleConfigActivityR) multiTypeAdapter.host;
                SharedPreferences.Editor editor = musicSimpleConfigActivityR.prefs.edit();
                CardItemE cardItemE = (CardItemE) extra;
                // A null package clears the saved choice for this widget.
                if (cardItemE.packageName == null) {
                    editor.remove("music_app_" + musicSimpleConfigActivityR.widgetId);
                } else {
                    editor.putString("music_app_" + musicSimpleConfigActivityR.widgetId, cardItemE.packageName);
                }
                editor.apply();
                Iterator it = ((ArrayList) multiTypeAdapter.items).iterator();
                while (it.hasNext()) {
                    CardItemE entry = (CardItemE) it.next();
                    entry.selected = entry == cardItemE;
                }
                multiTypeAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("appWidgetId", musicSimpleConfigActivityR.widgetId);
                musicSimpleConfigActivityR.setResult(Activity.RESULT_OK, intent);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(musicSimpleConfigActivityR);
                new MusicSimpleR().onUpdate(musicSimpleConfigActivityR, appWidgetManager, new int[]{musicSimpleConfigActivityR.widgetId});
                musicSimpleConfigActivityR.finish();
                musicSimpleConfigActivityR.mainHandler.postDelayed(new ActionRunnable(10, multiTypeAdapter, cardItemE), 500L);
                return;
            }
            case 21: {
                TodoAdapter multiTypeAdapter = (TodoAdapter) target;
                MusicSmallConfigActivity musicSmallConfigActivity = (MusicSmallConfigActivity) multiTypeAdapter.host;
                SharedPreferences.Editor editor = musicSmallConfigActivity.prefs.edit();
                CardItemF cardItemF = (CardItemF) extra;
                // A null package clears the saved choice for this widget.
                if (cardItemF.packageName == null) {
                    editor.remove("music_app_" + musicSmallConfigActivity.widgetId);
                } else {
                    editor.putString("music_app_" + musicSmallConfigActivity.widgetId, cardItemF.packageName);
                }
                editor.apply();
                Iterator it = ((ArrayList) multiTypeAdapter.items).iterator();
                while (it.hasNext()) {
                    CardItemF entry = (CardItemF) it.next();
                    entry.selected = entry == cardItemF;
                }
                multiTypeAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("appWidgetId", musicSmallConfigActivity.widgetId);
                musicSmallConfigActivity.setResult(Activity.RESULT_OK, intent);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(musicSmallConfigActivity);
                new MusicSmall().onUpdate(musicSmallConfigActivity, appWidgetManager, new int[]{musicSmallConfigActivity.widgetId});
                musicSmallConfigActivity.finish();
                musicSmallConfigActivity.mainHandler.postDelayed(new ActionRunnable(11, multiTypeAdapter, cardItemF), 500L);
                return;
            }
            case 22: {
                TodoAdapter multiTypeAdapter = (TodoAdapter) target;
                MusicSmallConfigActivityR musicSmallConfigActivityR = (MusicSmallConfigActivityR) multiTypeAdapter.host;
                SharedPreferences.Editor editor = musicSmallConfigActivityR.prefs.edit();
                CardItemG cardItemG = (CardItemG) extra;
                // A null package clears the saved choice for this widget.
                if (cardItemG.packageName == null) {
                    editor.remove("music_app_" + musicSmallConfigActivityR.widgetId);
                } else {
                    editor.putString("music_app_" + musicSmallConfigActivityR.widgetId, cardItemG.packageName);
                }
                editor.apply();
                Iterator it = ((ArrayList) multiTypeAdapter.items).iterator();
                while (it.hasNext()) {
                    CardItemG entry = (CardItemG) it.next();
                    entry.selected = entry == cardItemG;
                }
                multiTypeAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("appWidgetId", musicSmallConfigActivityR.widgetId);
                musicSmallConfigActivityR.setResult(Activity.RESULT_OK, intent);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(musicSmallConfigActivityR);
                new MusicSmallR().onUpdate(musicSmallConfigActivityR, appWidgetManager, new int[]{musicSmallConfigActivityR.widgetId});
                musicSmallConfigActivityR.finish();
                musicSmallConfigActivityR.mainHandler.postDelayed(new ActionRunnable(12, multiTypeAdapter, cardItemG), 500L);
                return;
            }
            case 23: {
                TodoAdapter multiTypeAdapter = (TodoAdapter) target;
                MusicWidgetConfigActivity musicWidgetConfigActivity = (MusicWidgetConfigActivity) multiTypeAdapter.host;
                SharedPreferences.Editor editor = musicWidgetConfigActivity.prefs.edit();
                CardItemH cardItemH = (CardItemH) extra;
                // A null package clears the saved choice for this widget.
                if (cardItemH.packageName == null) {
                    editor.remove("music_app_" + musicWidgetConfigActivity.widgetId);
                } else {
                    editor.putString("music_app_" + musicWidgetConfigActivity.widgetId, cardItemH.packageName);
                }
                editor.apply();
                Iterator it = ((ArrayList) multiTypeAdapter.items).iterator();
                while (it.hasNext()) {
                    CardItemH entry = (CardItemH) it.next();
                    entry.selected = entry == cardItemH;
                }
                multiTypeAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("appWidgetId", musicWidgetConfigActivity.widgetId);
                musicWidgetConfigActivity.setResult(Activity.RESULT_OK, intent);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(musicWidgetConfigActivity);
                // The large music widget is redrawn through MusicLarge, even though the config
                // activity is named MusicWidgetConfigActivity.
                new MusicLarge().onUpdate(musicWidgetConfigActivity, appWidgetManager, new int[]{musicWidgetConfigActivity.widgetId});
                musicWidgetConfigActivity.finish();
                musicWidgetConfigActivity.mainHandler.postDelayed(new ActionRunnable(13, multiTypeAdapter, cardItemH), 500L);
                return;
            }
            case 24: {
                AppListAdapter2 selectListAdapter = (AppListAdapter2) target;
                v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).withEndAction(new ViewAnimationEndAction(17, v));
                AppInfo appInfo = (AppInfo) extra;
                selectListAdapter.selection = appInfo.packageName;
                TikTokSelectActivity tikTokSelectActivity = (TikTokSelectActivity) selectListAdapter.host;
                // These keys are global, so every widget is refreshed below.
                tikTokSelectActivity.prefs.edit().putString("selected_tiktok_app", appInfo.packageName).putString("selected_tiktok_app_name", appInfo.label).apply();
                WidgetUpdater.updateAllWidgets(tikTokSelectActivity);
                selectListAdapter.notifyDataSetChanged();
                Toast.makeText(tikTokSelectActivity, "Selected: " + appInfo.label, Toast.LENGTH_SHORT).show();
                return;
            }
            case 25: {
                AppListAdapter2 selectListAdapter = (AppListAdapter2) target;
                v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).withEndAction(new ViewAnimationEndAction(20, v));
                WeatherAppItem appOption = (WeatherAppItem) extra;
                selectListAdapter.selection = appOption.packageName;
                WeatherAppSelectActivity weatherAppSelectActivity = (WeatherAppSelectActivity) selectListAdapter.host;
                // For weather options the title is stored and shown as the app name.
                weatherAppSelectActivity.preferences.edit().putString("selected_weather_app", appOption.packageName).putString("selected_weather_app_name", appOption.title).apply();
                WidgetUpdater.updateAllWidgets(weatherAppSelectActivity);
                selectListAdapter.notifyDataSetChanged();
                Toast.makeText(weatherAppSelectActivity, "Selected: " + appOption.title, Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                // The holder's own itemView supplies the context. No activity reference is
                // captured.
                Context context = ((WallpaperViewHolder) target).itemView.getContext();
                Intent intent = new Intent(context, WallpaperDetailActivity.class);
                Wallpaper wallpaper = (Wallpaper) extra;
                // WallpaperDetailActivity receives the image URL and the name as string extras
                // under these keys.
                intent.putExtra("wallpaper_url", wallpaper.getImageUrl());
                intent.putExtra("wallpaper_name", wallpaper.getName());
                context.startActivity(intent);
                return;
            }
        }
    }
}
