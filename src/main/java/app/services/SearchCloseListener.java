package app.services;

import app.icons.SettingsFragment;
import app.icons.WidgetPickerFragment;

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

import java.util.ArrayList;

import android.content.Context;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.SearchView;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

/**
 * kind selects the branch inside the multi-case methods, and target is cast to whatever type that
 * branch expects. A kind paired with a target of another type throws ClassCastException. Default
 * branches catch every unlisted kind. The firebase, datatransport, gson and okhttp callbacks R8 had
 * merged in here are dropped: nothing in the app builds them and the real libraries keep them.
 */
public final class SearchCloseListener implements SearchView.OnCloseListener, ActivityResultCallback, FilterableAdapter.OnItemClickListener {
    // selects which of the callbacks this instance implements
    public final int kind;
    public final Object target;

    public SearchCloseListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // The search view's close: every kind returns false, so the view still clears and collapses.
    @Override
    public boolean onClose() {
        resetAndRefresh();
        return false;
    }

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


    @Override
    public void onActivityResult(Object result) {
        // For kinds 23, 24 and the default, result must be a Boolean. Kind 15 ignores it.
        Object target = this.target;
        switch (this.kind) {
            case 15:
                ((SettingsFragment) target).refreshBatteryOptimizationSwitch();
                return;
            case 23:
                EventListActivity eventListActivity = (EventListActivity) target;
                if (((Boolean) result).booleanValue()) {
                    // The denial message uses Toast.LENGTH_LONG, so it stays visible longer.
                    Toast.makeText(eventListActivity, "Notification permission granted", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Toast.makeText(eventListActivity, "Notification permission is needed for event reminders", Toast.LENGTH_LONG).show();
                    return;
                }
            case 24:
                EventListActivityR eventListActivityR = (EventListActivityR) target;
                if (((Boolean) result).booleanValue()) {
                    Toast.makeText(eventListActivityR, "Notification permission granted", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Toast.makeText(eventListActivityR, "Notification permission is needed for event reminders", Toast.LENGTH_LONG).show();
                    return;
                }
            default:
                // Every kind not listed above is treated as the wallpaper screen, so target must
                // be a WallpaperDetailActivity.
                WallpaperDetailActivity wallpaperDetailActivity = (WallpaperDetailActivity) target;
                if (((Boolean) result).booleanValue()) {
                    wallpaperDetailActivity.saveWallpaper();
                    return;
                } else {
                    wallpaperDetailActivity.showError("Storage permission required to download wallpaper");
                    return;
                }
        }
    }








    @Override
    public void onItemClick(Object item) {
        WidgetPickerFragment widgetPickerFragment = (WidgetPickerFragment) target;
        // Only WidgetCategory items open the list screen, with the category name passed under the
        // "category" extra. Other clicks are ignored.
        if (item instanceof WidgetCategory) {
            WidgetCategory widgetCategory = (WidgetCategory) item;
            Intent intent = new Intent(widgetPickerFragment.getContext(), WidgetListActivity.class);
            intent.putExtra("category", widgetCategory.getName());
            widgetPickerFragment.startActivity(intent);
        }
    }
}
