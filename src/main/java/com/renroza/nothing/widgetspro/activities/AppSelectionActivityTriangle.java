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
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.folder.FolderTriangle;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import helpers.PrefsHelper;

/**
 * Folder app picker for the Triangle variant, backed by FolderTrianglePrefs and
 * FolderTriangle.getSelectedApps.
 */
public class AppSelectionActivityTriangle extends AppCompatActivity {
    public static final int CHIP = 0;
    public ListView appListView;

    public MaterialButton saveButton, selectNoneButton, selectAllButton;

    public ArrayList<AppEntry4> appItems;
    public ArrayAdapter<AppEntry4> appAdapter;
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
        // Starting from CANCELED means finishing early or pressing back does not count as
        // completed configuration.
        setResult(RESULT_CANCELED);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // A missing widget id gives no key for the preferences, so the activity stops.
        if (this.appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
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
        // One entry per launcher activity; packages with several such activities repeat.
        List<ResolveInfo> ris = manager.queryIntentActivities(launcherIntent, 0);
        ArrayList<AppEntry4> apps = new ArrayList<>();
        for (ResolveInfo info : ris) {
            String label = info.loadLabel(manager).toString();
            AppEntry4 entry = new AppEntry4();
            entry.label = label;
            entry.resolveInfo = info;
            apps.add(entry);
        }
        appItems = apps;
        appAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, appItems);
        appListView.setAdapter(appAdapter);
        // Checked state lives on positions. refreshCheckedItems copies it over from
        // selectedPackages.
        appListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Populate icon packs
        ArrayList<IconPackOption> iconPackList = new ArrayList<>();
        // Kept at index 0 with key "default", the same value used when no pack has been saved.
        iconPackList.add(new IconPackOption("Default", "default"));
        // Get installed icon packs
        PackageManager pm = getPackageManager();
        Intent adwThemeIntent = new Intent("org.adw.launcher.THEMES");
        Intent goThemeIntent = new Intent("com.gau.go.launcherex.theme");
        List<ResolveInfo> adwPacks = pm.queryIntentActivities(adwThemeIntent, PackageManager.GET_META_DATA);
        List<ResolveInfo> goPacks = pm.queryIntentActivities(goThemeIntent, PackageManager.GET_META_DATA);
        List<ResolveInfo> allPacks = new ArrayList<>(adwPacks);
        // Both queries may return the same package; the set prevents listing it twice.
        allPacks.addAll(goPacks);

        // Use a set to track unique package names
        HashSet<String> uniquePackages = new HashSet<>();

        for (ResolveInfo packInfo : allPacks) {
            String pkg = packInfo.activityInfo.packageName;
            // Marking happens only after acceptance, so rejected packages are re-examined on later
            // matches.
            if (!uniquePackages.contains(pkg)) {
                try {
                    ApplicationInfo appInfo = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                    String name = pm.getApplicationLabel(appInfo).toString();
                    Resources res = getPackageManager().getResourcesForApplication(pkg);
                    // Checks the xml resource first and falls back to the asset; without either
                    // the pack is not listed.
                    int resId = res.getIdentifier("appfilter", "xml", pkg);
                    if (resId != 0) {
                        // appfilter.xml found
                    } else {
                        AssetManager assets = res.getAssets();
                        try {
                            InputStream is = assets.open("appfilter.xml");
                            // appfilter.xml found
                        } catch (IOException e) {
                            // Skips adding the entry and recording the package.
                            continue; // Skip if no appfilter.xml
                        }
                    }

                    iconPackList.add(new IconPackOption(name, pkg));
                    uniquePackages.add(pkg); // Mark this package as processed
                    Log.d("AppSelectionTriangle", "Added icon pack: " + name + " (" + pkg + ")");
                } catch (PackageManager.NameNotFoundException e) {
                    // Not a valid icon pack, skip
                } catch (Exception e) {
                    // Error reading resources, skip
                }
            }
        }

        iconPacks = iconPackList;
        iconPackAdapter = new ArrayAdapter<>(
                AppSelectionActivityTriangle.this,
                android.R.layout.simple_spinner_item,
                iconPacks
        );
        iconPackAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        iconPackSpinner.setAdapter(iconPackAdapter);

        FolderTriangle folderWidget = new FolderTriangle();
        android.content.SharedPreferences prefs = getSharedPreferences("FolderTrianglePrefs", Context.MODE_PRIVATE);
        // Loaded ahead of refreshCheckedItems so saved choices show as checked.
        this.selectedPackages = FolderTriangle.getSelectedApps(AppSelectionActivityTriangle.this, appWidgetId);
        refreshCheckedItems();

        FolderTriangle folderWidgetTriangle = new FolderTriangle();
        // If the saved key is absent from the list, selection stays at Default, index 0.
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
                // Empty query becomes null to restore the full list. Other queries are lowercased.
                appAdapter.getFilter().filter(newText.toLowerCase().isEmpty() ? null : newText.toLowerCase(), count -> refreshCheckedItems());
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            public boolean onClose() {
                // Attached again so filtering works after the search is reopened.
                AppSelectionActivityTriangle.this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    public boolean onQueryTextChange(String newText) {
                        appAdapter.getFilter().filter(newText.toLowerCase().isEmpty() ? null : newText.toLowerCase(), count -> refreshCheckedItems());
                        return true;
                    }
                });
                // Clears the filter to show all apps. The false return keeps SearchView's own
                // close handling.
                appAdapter.getFilter().filter(null, count -> refreshCheckedItems());
                return false;
            }
        });

        appListView.setOnItemClickListener(new ItemClickListener(4, this));
        selectNoneButton.setOnClickListener(new AppSelectionClickListener4(this, 0));
        selectAllButton.setOnClickListener(new AppSelectionClickListener4(this, 2));
        saveButton.setOnClickListener(new AppSelectionClickListener4(this, 1));
    }

    /**
     * Applies checks by package name across the adapter's current, possibly filtered, positions.
     * Every row of one package gets the same state.
     */
    public final void refreshCheckedItems() {
        // Clearing first ensures no stale check survives on a position that is no longer selected.
        appListView.clearChoices();
        for (int itemIndex = 0; itemIndex < appAdapter.getCount(); itemIndex++) {
            AppEntry4 appEntry = appAdapter.getItem(itemIndex);
            String packageName = appEntry.resolveInfo.activityInfo.packageName;
            boolean isSelected = selectedPackages.contains(packageName);
            appListView.setItemChecked(itemIndex, isSelected);
        }
        appAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onBackPressed() {
        // Back reports CANCELED and discards unsaved checks.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
