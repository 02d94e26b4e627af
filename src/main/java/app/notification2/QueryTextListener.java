package app.notification2;

import app.widgets.ContactLoadTask;

import search.ContactFilter;

import androidx.appcompat.widget.SearchView;

import com.renroza.nothing.widgetspro.activities.AppSelectionActivity;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityRoundedWave;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity3;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity5;
import com.renroza.nothing.widgetspro.activities.ContactPhotoAdapter;

/**
 * One class serves many unrelated roles. Each method casts target to the type its role needs, so
 * calling a method on an instance built for another role fails with ClassCastException.
 * What stays is the search views' query listener (kinds 18-22); the firebase notification params,
 * play-services, WorkManager, guava, lottie, material and coordinator-layout roles R8 had merged in
 * here are dropped: nothing in the app builds them and the real libraries keep them.
 */
public class QueryTextListener implements SearchView.OnQueryTextListener {
    // Selects which of the implemented roles this instance plays.
    public final int kind;
    public Object target;

    public QueryTextListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        onQueryChanged(newText);
        return true;
    }

    public void onQueryChanged(String query) {
        switch (this.kind) {
            case 18:
                AppSelectionActivity appSelectionActivity = (AppSelectionActivity) this.target;
                appSelectionActivity.appAdapter.getFilter().filter(query);
                if (query.isEmpty()) {
                    appSelectionActivity.refreshCheckedItems();
                }
                appSelectionActivity.appListView.post(new ContactLoadTask(18, this));
                return;
            case 19:
                AppSelectionActivityRoundedWave appSelectionActivityRoundedWave = (AppSelectionActivityRoundedWave) this.target;
                appSelectionActivityRoundedWave.appAdapter.getFilter().filter(query);
                if (query.isEmpty()) {
                    appSelectionActivityRoundedWave.refreshCheckedItems();
                }
                appSelectionActivityRoundedWave.appListView.post(new ContactLoadTask(24, this));
                return;
            case 20:
                ContactPhotoAdapter contactPhotoAdapter = ((ContactPhotoActivity) this.target).photoAdapter;
                contactPhotoAdapter.getClass();
                new ContactFilter(contactPhotoAdapter, 2).filter(query);
                return;
            case 21:
                ContactPhotoAdapter contactPhotoAdapter2 = ((ContactPhotoActivity3) this.target).photoAdapter;
                contactPhotoAdapter2.getClass();
                new ContactFilter(contactPhotoAdapter2, 5).filter(query);
                return;
            default:
                ContactPhotoAdapter contactPhotoAdapter3 = ((ContactPhotoActivity5) this.target).adapter;
                contactPhotoAdapter3.getClass();
                new ContactFilter(contactPhotoAdapter3, 8).filter(query);
                return;
        }
    }
}
