package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.folder.FolderWidgetRounded;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import helpers.PrefsHelper;

/**
 * Same picker as the other folder variants, but it reads and writes the Rounded folder's
 * preferences and selection.
 */
public class AppSelectionActivityRounded extends AppCompatActivity {
    public static final int CHIP = 0;
    public ListView appListView;
    public ArrayList<AppInfoEntry> appItems;
    public ArrayAdapter<AppInfoEntry> appAdapter;

    public MaterialButton saveButton, selectAllButton, selectNoneButton;

    public ArrayList<String> selectedPackages = new ArrayList<>();
    public int appWidgetId = 0;
    public SearchView searchView;
    public Spinner iconPackSpinner;
    public ArrayList<IconPackOption> iconPacks;
    public ArrayAdapter<IconPackOption> iconPackAdapter;
    private final Filter.FilterListener refreshChecksListener = new Filter.FilterListener() {
        public void onFilterComplete(int count) {
            refreshCheckedItems();
        }
    };


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_selection);

        // CANCELED is set up front, so an early finish or a back press reports that configuration
        // is not done.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a valid widget id nothing can be loaded or stored, so the activity closes.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        this.appListView = findViewById(R.id.listApps);
        this.selectAllButton = findViewById(R.id.btnSelectAll);
        this.saveButton = findViewById(R.id.btnSave);
        this.selectNoneButton = findViewById(R.id.btnSelectNone);
        searchView = findViewById(R.id.searchView);
        iconPackSpinner = findViewById(R.id.iconPackSpinner);

        PackageManager manager = getPackageManager();
        Intent launcherIntent = new Intent("android.intent.action.MAIN", (Uri) null);
        launcherIntent.addCategory("android.intent.category.LAUNCHER");
        // One row per launcher activity; a package with several launcher activities gets several
        // rows.
        List<ResolveInfo> ris = manager.queryIntentActivities(launcherIntent, 0);
        ArrayList<AppInfoEntry> apps = new ArrayList<>();
        for (ResolveInfo info : ris) {
            String label = info.loadLabel(manager).toString();
            AppInfoEntry entry = new AppInfoEntry();
            entry.label = label;
            entry.info = info;
            apps.add(entry);
        }
        appItems = apps;
        appAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, appItems);
        appListView.setAdapter(appAdapter);
        // Checked flags belong to list positions. They are rebuilt from selectedPackages in
        // refreshCheckedItems.
        appListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Populate icon packs
        ArrayList<IconPackOption> iconPackList = new ArrayList<>();
        // Always at index 0. "default" is also the fallback used when reading the saved pack.
        iconPackList.add(new IconPackOption("Default", "default"));
        // Get installed icon packs
        PackageManager pm = getPackageManager();
        Intent adwThemeIntent = new Intent("org.adw.launcher.THEMES");
        Intent goThemeIntent = new Intent("com.gau.go.launcherex.theme");
        List<ResolveInfo> adwPacks = pm.queryIntentActivities(adwThemeIntent, PackageManager.GET_META_DATA);
        List<ResolveInfo> goPacks = pm.queryIntentActivities(goThemeIntent, PackageManager.GET_META_DATA);
        List<ResolveInfo> allPacks = new ArrayList<>(adwPacks);
        // Packages answering both theme actions appear twice here; the set below keeps one.
        allPacks.addAll(goPacks);

        // Use a set to track unique package names
        HashSet<String> uniquePackages = new HashSet<>();

        for (ResolveInfo packInfo : allPacks) {
            String pkg = packInfo.activityInfo.packageName;
            // Only accepted packages join the set, so a rejected one is tested again if it shows
            // up a second time.
            if (!uniquePackages.contains(pkg)) {
                try {
                    ApplicationInfo appInfo = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                    String name = pm.getApplicationLabel(appInfo).toString();
                    Resources res = getPackageManager().getResourcesForApplication(pkg);
                    // Accepted when appfilter exists as an xml resource, or else as an asset file.
                    int resId = res.getIdentifier("appfilter", "xml", pkg);
                    if (resId != 0) {
                        // appfilter.xml found
                    } else {
                        AssetManager assets = res.getAssets();
                        try {
                            InputStream is = assets.open("appfilter.xml");
                            // appfilter.xml found
                        } catch (IOException e) {
                            // Skips the add and the mark-as-seen steps.
                            continue; // Skip if no appfilter.xml
                        }
                    }

                    iconPackList.add(new IconPackOption(name, pkg));
                    uniquePackages.add(pkg); // Mark this package as processed
                    Log.d("AppSelectionActivityRounded", "Added icon pack: " + name + " (" + pkg + ")");
                } catch (PackageManager.NameNotFoundException e) {
                    // Not a valid icon pack, skip
                } catch (Exception e) {
                    // Error reading resources, skip
                }
            }
        }

        iconPacks = iconPackList;
        iconPackAdapter = new ArrayAdapter<>(
                AppSelectionActivityRounded.this,
                android.R.layout.simple_spinner_item,
                iconPacks
        );
        iconPackAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        iconPackSpinner.setAdapter(iconPackAdapter);

        FolderWidgetRounded folderWidget = new FolderWidgetRounded();
        android.content.SharedPreferences prefs = getSharedPreferences("FolderWidgetRoundedPrefs", Context.MODE_PRIVATE);
        // Loaded before refreshCheckedItems, so the list opens with the saved checks.
        this.selectedPackages = FolderWidgetRounded.getSelectedApps(AppSelectionActivityRounded.this, appWidgetId);
        refreshCheckedItems();

        FolderWidgetRounded folderWidgetRounded = new FolderWidgetRounded();
        // When no entry matches the saved key, the spinner keeps index 0 (Default).
        String savedIconPack = PrefsHelper.getString("icon_pack_", appWidgetId, prefs, "default");
        for (int i = 0; i < iconPacks.size(); i++) {
            if (iconPacks.get(i).packageName.equals(savedIconPack)) {
                iconPackSpinner.setSelection(i);
                break;
            }
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                // An empty query becomes null, which restores the full list. Non-empty text is
                // lowercased.
                appAdapter.getFilter().filter(newText.toLowerCase().isEmpty() ? null : newText.toLowerCase(), refreshChecksListener);
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            public boolean onClose() {
                // Re-registered so filtering keeps working once the search field is opened again.
                AppSelectionActivityRounded.this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    public boolean onQueryTextChange(String newText) {
                        appAdapter.getFilter().filter(newText.toLowerCase().isEmpty() ? null : newText.toLowerCase(), refreshChecksListener);
                        return true;
                    }
                });
                // Removes any filter so all apps are shown. Returning false keeps SearchView's
                // default close behaviour.
                appAdapter.getFilter().filter(null, refreshChecksListener);
                return false;
            }
        });

        appListView.setOnItemClickListener(new ItemClickListener(2, this));
        selectNoneButton.setOnClickListener(new AppSelectionClickListener2(this, 0));
        selectAllButton.setOnClickListener(new AppSelectionClickListener2(this, 2));
        saveButton.setOnClickListener(new AppSelectionClickListener2(this, 1));
    }

    /**
     * Checks follow package names over the adapter's current positions, including filtered ones.
     * All rows of one package share a state.
     */
    public final void refreshCheckedItems() {
        // Clearing first stops stale checks from staying on positions that are no longer selected.
        appListView.clearChoices();
        for (int itemIndex = 0; itemIndex < appAdapter.getCount(); itemIndex++) {
            AppInfoEntry appEntry = appAdapter.getItem(itemIndex);
            String packageName = appEntry.info.activityInfo.packageName;
            boolean isSelected = selectedPackages.contains(packageName);
            appListView.setItemChecked(itemIndex, isSelected);
        }
        appAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onBackPressed() {
        // Back always reports CANCELED; unsaved checks are dropped.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
