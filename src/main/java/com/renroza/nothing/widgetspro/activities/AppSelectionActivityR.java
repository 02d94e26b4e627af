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
import com.renroza.nothing.widgetspro.componants.folder_r.FolderWidgetR;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import helpers.PrefsHelper;

/**
 * Lets the user pick which launcher apps go into one folder widget and which icon pack it uses.
 * Each instance is tied to the widget id it was launched with.
 */
public class AppSelectionActivityR extends AppCompatActivity {
    public static final int CHIP = 0;
    public ListView appListView;
    public ArrayList<AppEntry3> appItems;
    public ArrayAdapter<AppEntry3> appAdapter;

    public MaterialButton saveButton, selectAllButton, selectNoneButton;

    public ArrayList<String> selectedPackages = new ArrayList<>();
    public int appWidgetId = 0;
    public SearchView searchView;
    public Spinner iconPackSpinner;
    public ArrayList<IconPackOption> iconPacks;
    public ArrayAdapter<IconPackOption> iconPackAdapter;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_selection);

        // Set CANCELED before anything else, so any early exit or back press tells the widget host
        // that configuration did not finish.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // With no widget id there is nowhere to load from or save to, so the screen closes at
        // once.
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
        // Each launcher activity is one row, so a package with two launcher activities shows up
        // twice.
        List<ResolveInfo> ris = manager.queryIntentActivities(launcherIntent, 0);
        ArrayList<AppEntry3> apps = new ArrayList<>();
        for (ResolveInfo info : ris) {
            String label = info.loadLabel(manager).toString();
            AppEntry3 entry = new AppEntry3();
            entry.label = label;
            entry.resolveInfo = info;
            apps.add(entry);
        }
        appItems = apps;
        appAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, appItems);
        appListView.setAdapter(appAdapter);
        // Multiple choice mode keeps one checked flag per list position. refreshCheckedItems
        // rebuilds those flags from selectedPackages.
        appListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Populate icon packs
        ArrayList<IconPackOption> iconPackList = new ArrayList<>();
        // Index 0 always holds this entry. Its key "default" is the same value used below when no
        // pack has been saved.
        iconPackList.add(new IconPackOption("Default", "default"));
        // Get installed icon packs
        PackageManager pm = getPackageManager();
        Intent adwThemeIntent = new Intent("org.adw.launcher.THEMES");
        Intent goThemeIntent = new Intent("com.gau.go.launcherex.theme");
        List<ResolveInfo> adwPacks = pm.queryIntentActivities(adwThemeIntent, PackageManager.GET_META_DATA);
        List<ResolveInfo> goPacks = pm.queryIntentActivities(goThemeIntent, PackageManager.GET_META_DATA);
        List<ResolveInfo> allPacks = new ArrayList<>(adwPacks);
        // The same package can answer both actions, which is why the set below is needed.
        allPacks.addAll(goPacks);

        // Use a set to track unique package names
        HashSet<String> uniquePackages = new HashSet<>();

        for (ResolveInfo packInfo : allPacks) {
            String pkg = packInfo.activityInfo.packageName;
            // A package goes into the set only after it is accepted, so a rejected package is
            // checked again if it appears twice.
            if (!uniquePackages.contains(pkg)) {
                try {
                    ApplicationInfo appInfo = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                    String name = pm.getApplicationLabel(appInfo).toString();
                    Resources res = getPackageManager().getResourcesForApplication(pkg);
                    // A pack counts only if it ships appfilter as an xml resource, or else as an
                    // asset. Packages with neither are left out of the list.
                    int resId = res.getIdentifier("appfilter", "xml", pkg);
                    if (resId != 0) {
                        // appfilter.xml found
                    } else {
                        AssetManager assets = res.getAssets();
                        try {
                            InputStream is = assets.open("appfilter.xml");
                            // appfilter.xml found
                        } catch (IOException e) {
                            // continue skips both adding the entry and marking the package as
                            // seen.
                            continue; // Skip if no appfilter.xml
                        }
                    }

                    iconPackList.add(new IconPackOption(name, pkg));
                    uniquePackages.add(pkg); // Mark this package as processed
                    Log.d("AppSelectionActivityR", "Added icon pack: " + name + " (" + pkg + ")");
                } catch (PackageManager.NameNotFoundException e) {
                    // Not a valid icon pack, skip
                } catch (Exception e) {
                    // Error reading resources, skip
                }
            }
        }

        iconPacks = iconPackList;
        iconPackAdapter = new ArrayAdapter<>(
                AppSelectionActivityR.this,
                android.R.layout.simple_spinner_item,
                iconPacks
        );
        iconPackAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        iconPackSpinner.setAdapter(iconPackAdapter);

        FolderWidgetR folderWidget = new FolderWidgetR();
        android.content.SharedPreferences prefs = getSharedPreferences("FolderWidgetRPrefs", Context.MODE_PRIVATE);
        // Selected apps are loaded before the checks are applied, so the list opens showing the
        // saved choice.
        this.selectedPackages = FolderWidgetR.getSelectedApps(AppSelectionActivityR.this, appWidgetId);
        refreshCheckedItems();

        FolderWidgetR folderWidgetR = new FolderWidgetR();
        // If the saved key matches no installed pack, the loop selects nothing and the spinner
        // stays on Default at index 0.
        String savedIconPack = PrefsHelper.getString("icon_pack_", appWidgetId, prefs, "default");
        for (int i = 0; i < iconPacks.size(); i++) {
            if (iconPacks.get(i).packageName.equals(savedIconPack)) {
                iconPackSpinner.setSelection(i);
                break;
            }
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String filterText = newText.toLowerCase();
                // An empty query passes null, which clears the filter and brings back every app.
                // Otherwise the text is lowercased first.
                filterApps(filterText.isEmpty() ? null : filterText);
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // The text listener is registered again on close, so typing filters the list after
                // the search is reopened.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        String filterText = newText.toLowerCase();
                        filterApps(filterText.isEmpty() ? null : filterText);
                        return true;
                    }
                });
                // Clearing the filter on close brings hidden apps back. Returning false then lets
                // SearchView run its own close handling.
                filterApps(null);
                searchView.setOnCloseListener(null);
                searchView.setIconified(true);
                searchView.setOnCloseListener(this);
                return false;
            }
        });

        appListView.setOnItemClickListener(new ItemClickListener(1, this));
        selectNoneButton.setOnClickListener(new AppSelectionRClickListener(this, 0));
        selectAllButton.setOnClickListener(new AppSelectionRClickListener(this, 2));
        saveButton.setOnClickListener(new AppSelectionRClickListener(this, 1));
    }

    private void filterApps(CharSequence constraint) {
        appAdapter.getFilter().filter(constraint, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                refreshCheckedItems();
            }
        });
    }

    /**
     * Matching is by package name, so every row of a package gets the same checked state. Walks
     * the adapter's current positions, so it follows any active filter.
     */
    public final void refreshCheckedItems() {
        // Old checks are cleared first. Otherwise a position that is now unselected would stay
        // checked.
        appListView.clearChoices();
        for (int itemIndex = 0; itemIndex < appAdapter.getCount(); itemIndex++) {
            AppEntry3 appEntry = appAdapter.getItem(itemIndex);
            String packageName = appEntry.resolveInfo.activityInfo.packageName;
            boolean isSelected = selectedPackages.contains(packageName);
            appListView.setItemChecked(itemIndex, isSelected);
        }
        appAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onBackPressed() {
        // Leaving by back reports CANCELED even if items were checked but never saved.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
