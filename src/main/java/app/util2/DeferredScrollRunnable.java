package app.util2;

import app.search.SearchQueryListener;
import app.viewmodel.helper.FilterResultRunnable;
import app.notification2.QueryTextListener;
import app.notification2.SearchQueryListenerRounded;
import app.icons.ViewHideRunnable;
import app.icons.WallpapersFragment;
import app.icons.PhotoFragmentRN;
import app.icons.PhotoFragmentResp;
import app.icons.SearchTextWatcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.activities.CalendarTaskRunnable;
import com.renroza.nothing.widgetspro.activities.AppSelectActivity;
import com.renroza.nothing.widgetspro.activities.WidgetItem2;
import com.renroza.nothing.widgetspro.activities.CalcSelectActivity;
import com.renroza.nothing.widgetspro.activities.CalendarSelectActivity;
import com.renroza.nothing.widgetspro.activities.ContactMassegePhotoWidgetRoundedRActivity;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity2;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity2R;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity3;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity3R;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity4;
import com.renroza.nothing.widgetspro.activities.ContactPhotoAdapter;
import com.renroza.nothing.widgetspro.activities.WidgetCustomAppConfigActivityRN;
import com.renroza.nothing.widgetspro.activities.WidgetCustomAppConfigActivityResp;
import com.renroza.nothing.widgetspro.activities.CalcAppEntry;
import com.renroza.nothing.widgetspro.activities.AppEntry2;
import com.renroza.nothing.widgetspro.activities.CalcSelectUpdater;
import com.renroza.nothing.widgetspro.activities.AppSelectLoadRunnable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import com.renroza.nothing.widgetspro.R;
/**
 * Runs one of many deferred actions selected by kind. Target and payload must have the types that
 * kind's case casts them to, or run throws ClassCastException.
 */
public final class DeferredScrollRunnable implements Runnable {
  public final int kind;
  public final Object target;
  public final Object payload;

  public DeferredScrollRunnable(int kind, Object target, Object payload) {
    this.kind = kind;
    this.target = target;
    this.payload = payload;
  }

  /**
   * The label argument is not stored; the bitmap becomes the payload.
   */
  public DeferredScrollRunnable(Fragment fragment, Bitmap bitmap, String label, int kind) {
    this.kind = kind;
    this.target = fragment;
    this.payload = bitmap;
  }

  @Override
  public final void run() {
    // Shared by the filtering cases; only one case runs per call, so it always starts at 0.
    int index = 0;
    switch (kind) {
      // Kinds 0-6, 12 and 13 were library internals R8 had merged in here (firebase messaging,
      // datatransport, WorkManager); nothing in the app builds them and the real libraries keep them.
      case 7:
        PhotoFragmentRN photoFragmentRN = (PhotoFragmentRN) target;
        // decodeFile returns null for an unreadable file. The preview is then cleared, yet the
        // saved icon and type are still set.
        photoFragmentRN.preview.setImageBitmap(BitmapFactory.decodeFile((String) payload));
        WidgetCustomAppConfigActivityRN widgetCustomAppConfigActivityRN = (WidgetCustomAppConfigActivityRN) photoFragmentRN.requireActivity();
        widgetCustomAppConfigActivityRN.savedIcon = "photo_" + photoFragmentRN.widgetId;
        widgetCustomAppConfigActivityRN.savedType = "photo";
        return;
      case 8:
        PhotoFragmentRN photoFragmentRN2 = (PhotoFragmentRN) target;
        Bitmap bitmap = (Bitmap) payload;
        // A null bitmap leaves both the preview and the saved icon unchanged.
        if (bitmap != null) {
          photoFragmentRN2.preview.setImageBitmap(bitmap);
          WidgetCustomAppConfigActivityRN widgetCustomAppConfigActivityRN2 = (WidgetCustomAppConfigActivityRN) photoFragmentRN2.requireActivity();
          widgetCustomAppConfigActivityRN2.savedIcon = "photo_" + photoFragmentRN2.widgetId;
          widgetCustomAppConfigActivityRN2.savedType = "photo";
          return;
        }
        photoFragmentRN2.getClass();
        return;
      case 9:
        PhotoFragmentResp photoFragmentResp = (PhotoFragmentResp) target;
        // Same as kind 7, for the Resp fragment.
        photoFragmentResp.preview.setImageBitmap(BitmapFactory.decodeFile((String) payload));
        WidgetCustomAppConfigActivityResp widgetCustomAppConfigActivityResp = (WidgetCustomAppConfigActivityResp) photoFragmentResp.requireActivity();
        widgetCustomAppConfigActivityResp.savedIcon = "photo_" + photoFragmentResp.widgetId;
        widgetCustomAppConfigActivityResp.savedType = "photo";
        return;
      case 10:
        PhotoFragmentResp photoFragmentResp2 = (PhotoFragmentResp) target;
        Bitmap previewBitmap = (Bitmap) payload;
        if (previewBitmap != null) {
          photoFragmentResp2.preview.setImageBitmap(previewBitmap);
          WidgetCustomAppConfigActivityResp widgetCustomAppConfigActivityResp2 = (WidgetCustomAppConfigActivityResp) photoFragmentResp2.requireActivity();
          widgetCustomAppConfigActivityResp2.savedIcon = "photo_" + photoFragmentResp2.widgetId;
          widgetCustomAppConfigActivityResp2.savedType = "photo";
          return;
        }
        photoFragmentResp2.getClass();
        return;
      case 11:
        WallpapersFragment wallpapersFragment = (WallpapersFragment) target;
        wallpapersFragment.getClass();
        // The ViewHideRunnable runs one second later through the RecyclerView's message queue.
        ViewHideRunnable viewHideRunnable = new ViewHideRunnable(wallpapersFragment, 2);
        ((RecyclerView) payload).postDelayed(viewHideRunnable, 1000L);
        return;
      case 14:
        int defaultCode = AppSelectActivity.DEFAULT_CODE;
        AppSelectActivity appSelectActivity = (AppSelectActivity) target;
        appSelectActivity.getClass();
        ArrayList matches = new ArrayList();
        String query = (String) payload;
        // A null or blank query keeps every app. Otherwise the trimmed query, lower-cased in the
        // default locale, is matched as a substring of label, package or class name.
        if (query == null || query.trim().isEmpty()) {
          matches.addAll(appSelectActivity.allApps);
        } else {
          String lowerQuery = query.toLowerCase().trim();
          ArrayList apps = appSelectActivity.allApps;
          int appCount = apps.size();
          while (index < appCount) {
            AppEntry2 appEntry2 = (AppEntry2) apps.get(index);
            index++;
            if (appEntry2.lowerLabel.contains(lowerQuery) || appEntry2.lowerPackageName.contains(lowerQuery) || appEntry2.lowerClassName.contains(lowerQuery)) {
              matches.add(appEntry2);
            }
          }
        }
        // The result is posted through the main handler with the raw query, which may be null or
        // untrimmed.
        appSelectActivity.mainHandler.post(new FilterResultRunnable(appSelectActivity, matches, query, 9));
        return;
      case 15:
        int defaultCode2 = AppSelectActivity.DEFAULT_CODE;
        AppSelectActivity appSelectActivity2 = (AppSelectActivity) target;
        Toast.makeText(appSelectActivity2, "Error loading apps: " + ((Exception) payload).getMessage(), Toast.LENGTH_SHORT).show();
        appSelectActivity2.runOnUiThread(new AppSelectLoadRunnable(appSelectActivity2, 1));
        return;
      case 16:
        SearchTextWatcher searchTextWatcher = (SearchTextWatcher) target;
        searchTextWatcher.getClass();
        // Forwards each text change to the host's filter; the watcher's target must be an
        // AppSelectActivity.
        String queryText = ((CharSequence) payload).toString();
        int defaultCode3 = AppSelectActivity.DEFAULT_CODE;
        ((AppSelectActivity) searchTextWatcher.target).filterApps(queryText);
        return;
      case 17:
        int calcZero = CalcSelectActivity.ZERO;
        CalcSelectActivity calcSelectActivity = (CalcSelectActivity) target;
        Toast.makeText(calcSelectActivity, "Error loading calculator apps: " + ((Exception) payload).getMessage(), Toast.LENGTH_SHORT).show();
        calcSelectActivity.runOnUiThread(new CalcSelectUpdater(calcSelectActivity, 1));
        return;
      case 18:
        int calcZero2 = CalcSelectActivity.ZERO;
        CalcSelectActivity calcSelectActivity2 = (CalcSelectActivity) target;
        calcSelectActivity2.getClass();
        ArrayList matches2 = new ArrayList();
        String query2 = (String) payload;
        // Uses the same filtering rule as kind 14, over name, package name and description.
        if (query2 == null || query2.trim().isEmpty()) {
          matches2.addAll(calcSelectActivity2.allApps);
        } else {
          String lowerQuery2 = query2.toLowerCase().trim();
          ArrayList calcApps = calcSelectActivity2.allApps;
          int calcCount = calcApps.size();
          while (index < calcCount) {
            CalcAppEntry calcAppEntry = (CalcAppEntry) calcApps.get(index);
            index++;
            if (calcAppEntry.nameLower.contains(lowerQuery2) || calcAppEntry.packageNameLower.contains(lowerQuery2) || calcAppEntry.descriptionLower.contains(lowerQuery2)) {
              matches2.add(calcAppEntry);
            }
          }
        }
        calcSelectActivity2.mainHandler.post(new FilterResultRunnable(calcSelectActivity2, matches2, query2, 10));
        return;
      case 19:
        SearchTextWatcher searchTextWatcher2 = (SearchTextWatcher) target;
        searchTextWatcher2.getClass();
        String queryText2 = ((CharSequence) payload).toString();
        int calcZero3 = CalcSelectActivity.ZERO;
        ((CalcSelectActivity) searchTextWatcher2.target).applyFilter(queryText2);
        return;
      case 20:
        int calendarZero = CalendarSelectActivity.ZERO;
        CalendarSelectActivity calendarSelectActivity = (CalendarSelectActivity) target;
        Toast.makeText(calendarSelectActivity, "Error loading apps: " + ((Exception) payload).getMessage(), Toast.LENGTH_SHORT).show();
        calendarSelectActivity.runOnUiThread(new CalendarTaskRunnable(calendarSelectActivity, 1));
        return;
      case 21:
        int calendarZero2 = CalendarSelectActivity.ZERO;
        CalendarSelectActivity calendarSelectActivity2 = (CalendarSelectActivity) target;
        calendarSelectActivity2.getClass();
        ArrayList matches3 = new ArrayList();
        String query3 = (String) payload;
        // Uses the same filtering rule as kind 14, over title, subtitle and key.
        if (query3 == null || query3.trim().isEmpty()) {
          matches3.addAll(calendarSelectActivity2.allApps);
        } else {
          String lowerQuery3 = query3.toLowerCase().trim();
          ArrayList calendarApps = calendarSelectActivity2.allApps;
          int calendarCount = calendarApps.size();
          while (index < calendarCount) {
            WidgetItem2 widgetItem2 = (WidgetItem2) calendarApps.get(index);
            index++;
            if (widgetItem2.lowerTitle.contains(lowerQuery3) || widgetItem2.lowerSubtitle.contains(lowerQuery3) || widgetItem2.lowerKey.contains(lowerQuery3)) {
              matches3.add(widgetItem2);
            }
          }
        }
        calendarSelectActivity2.mainHandler.post(new FilterResultRunnable(calendarSelectActivity2, matches3, query3, 11));
        return;
      case 22:
        SearchTextWatcher searchTextWatcher3 = (SearchTextWatcher) target;
        searchTextWatcher3.getClass();
        String queryText3 = ((CharSequence) payload).toString();
        int calendarZero3 = CalendarSelectActivity.ZERO;
        ((CalendarSelectActivity) searchTextWatcher3.target).applyFilter(queryText3);
        return;
      case 23:
        int roundedZero = ContactMassegePhotoWidgetRoundedRActivity.ZERO;
        ContactMassegePhotoWidgetRoundedRActivity contactMassegePhotoWidgetRoundedRActivity = (ContactMassegePhotoWidgetRoundedRActivity) target;
        // A finishing activity gets neither the new adapter nor the search listener.
        if (!contactMassegePhotoWidgetRoundedRActivity.isFinishing()) {
          ArrayList contacts = (ArrayList) payload;
          contactMassegePhotoWidgetRoundedRActivity.photoAdapter = new ContactPhotoAdapter(contactMassegePhotoWidgetRoundedRActivity, contacts);
          contactMassegePhotoWidgetRoundedRActivity.photoList.setAdapter(contactMassegePhotoWidgetRoundedRActivity.photoAdapter);
          ((SearchView) contactMassegePhotoWidgetRoundedRActivity.findViewById(R.id.contact_search)).setOnQueryTextListener(new SearchQueryListenerRounded(16, contactMassegePhotoWidgetRoundedRActivity));
          return;
        }
        return;
      case 24:
        int photoZero = ContactPhotoActivity.ZERO;
        ContactPhotoActivity contactPhotoActivity = (ContactPhotoActivity) target;
        // Same guard as kind 23; the adapter is replaced with one over the payload list.
        if (!contactPhotoActivity.isFinishing()) {
          ArrayList contacts2 = (ArrayList) payload;
          contactPhotoActivity.photoAdapter = new ContactPhotoAdapter(contactPhotoActivity, contacts2);
          contactPhotoActivity.photoList.setAdapter(contactPhotoActivity.photoAdapter);
          ((SearchView) contactPhotoActivity.findViewById(R.id.contact_search)).setOnQueryTextListener(new QueryTextListener(20, contactPhotoActivity));
          return;
        }
        return;
      case 25:
        int photo2Zero = ContactPhotoActivity2.ZERO;
        ContactPhotoActivity2 contactPhotoActivity2 = (ContactPhotoActivity2) target;
        if (!contactPhotoActivity2.isFinishing()) {
          ArrayList contacts3 = (ArrayList) payload;
          contactPhotoActivity2.photoAdapter = new ContactPhotoAdapter(contactPhotoActivity2, contacts3);
          contactPhotoActivity2.photoList.setAdapter(contactPhotoActivity2.photoAdapter);
          ((SearchView) contactPhotoActivity2.findViewById(R.id.contact_search)).setOnQueryTextListener(new SearchQueryListener(15, contactPhotoActivity2));
          return;
        }
        return;
      case 26:
        int photo2RZero = ContactPhotoActivity2R.ZERO;
        ContactPhotoActivity2R contactPhotoActivity2R = (ContactPhotoActivity2R) target;
        if (!contactPhotoActivity2R.isFinishing()) {
          ArrayList contacts4 = (ArrayList) payload;
          contactPhotoActivity2R.photoAdapter = new ContactPhotoAdapter(contactPhotoActivity2R, contacts4);
          contactPhotoActivity2R.photoList.setAdapter(contactPhotoActivity2R.photoAdapter);
          ((SearchView) contactPhotoActivity2R.findViewById(R.id.contact_search)).setOnQueryTextListener(new SearchQueryListenerRounded(17, contactPhotoActivity2R));
          return;
        }
        return;
      case 27:
        int photo3Zero = ContactPhotoActivity3.ZERO;
        ContactPhotoActivity3 contactPhotoActivity3 = (ContactPhotoActivity3) target;
        if (!contactPhotoActivity3.isFinishing()) {
          ArrayList contacts5 = (ArrayList) payload;
          contactPhotoActivity3.photoAdapter = new ContactPhotoAdapter(contactPhotoActivity3, contacts5);
          contactPhotoActivity3.photoList.setAdapter(contactPhotoActivity3.photoAdapter);
          ((SearchView) contactPhotoActivity3.findViewById(R.id.contact_search)).setOnQueryTextListener(new QueryTextListener(21, contactPhotoActivity3));
          return;
        }
        return;
      case 28:
        int photo3RZero = ContactPhotoActivity3R.ZERO;
        ContactPhotoActivity3R contactPhotoActivity3R = (ContactPhotoActivity3R) target;
        if (!contactPhotoActivity3R.isFinishing()) {
          ArrayList contacts6 = (ArrayList) payload;
          contactPhotoActivity3R.photoAdapter = new ContactPhotoAdapter(contactPhotoActivity3R, contacts6);
          contactPhotoActivity3R.photoList.setAdapter(contactPhotoActivity3R.photoAdapter);
          ((SearchView) contactPhotoActivity3R.findViewById(R.id.contact_search)).setOnQueryTextListener(new SearchQueryListener(16, contactPhotoActivity3R));
          return;
        }
        return;
      default:
        int photo4Zero = ContactPhotoActivity4.ZERO;
        ContactPhotoActivity4 contactPhotoActivity4 = (ContactPhotoActivity4) target;
        // Kind 29 and any value not listed above land here.
        if (!contactPhotoActivity4.isFinishing()) {
          ArrayList contacts7 = (ArrayList) payload;
          contactPhotoActivity4.photoAdapter = new ContactPhotoAdapter(contactPhotoActivity4, contacts7);
          contactPhotoActivity4.photoList.setAdapter(contactPhotoActivity4.photoAdapter);
          ((SearchView) contactPhotoActivity4.findViewById(R.id.contact_search)).setOnQueryTextListener(new SearchQueryListenerRounded(18, contactPhotoActivity4));
          return;
        }
        return;
    }
  }
}
