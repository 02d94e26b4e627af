package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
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
import com.renroza.nothing.widgetspro.componants.folder.FolderRoundedWave;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import helpers.PrefsHelper;

/**
 * Folder app picker for the RoundedWave variant. It uses FolderRoundedWavePrefs and
 * FolderRoundedWave.loadSelectedApps for the given widget id.
 */
public class AppSelectionActivityRoundedWave extends AppCompatActivity {
    public static final int CHIP = 0;
    public ListView appListView;
    public MaterialButton selectNoneButton, selectAllButton, saveButton;
    public ArrayList<AppListItem> appItems;
    public ArrayAdapter<AppListItem> appAdapter;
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

        // CANCELED is reported unless a later step sets another result, covering early finishes
        // and back presses.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // An absent or invalid widget id leaves nothing to configure, so the screen ends here.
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

        PackageManager packageManager = getPackageManager();
        Intent launcherIntent = new Intent("android.intent.action.MAIN", (Uri) null);
        launcherIntent.addCategory("android.intent.category.LAUNCHER");
        // Results are per launcher activity, so one package may produce more than one row.
        List<ResolveInfo> ris = packageManager.queryIntentActivities(launcherIntent, 0);
        ArrayList<AppListItem> apps = new ArrayList<>();
        for (ResolveInfo info : ris) {
            String label = info.loadLabel(packageManager).toString();
            AppListItem appListItem = new AppListItem();
            appListItem.label = label;
            appListItem.info = info;
            apps.add(appListItem);
        }
        appItems = apps;
        appAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, appItems);
        appListView.setAdapter(appAdapter);
        // Multiple choice keeps checked state by list position. It is kept in step with
        // selectedPackages by refreshCheckedItems.
        appListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Populate icon packs
        ArrayList<IconPackOption> iconPackList = new ArrayList<>();
        // Fixed first entry. Its key "default" matches the fallback passed to
        // PrefsHelper.getString below.
        iconPackList.add(new IconPackOption("Default", "default"));
        // Get installed icon packs
        PackageManager pm = getPackageManager();
        Intent adwThemeIntent = new Intent("org.adw.launcher.THEMES");
        Intent goThemeIntent = new Intent("com.gau.go.launcherex.theme");
        List<ResolveInfo> adwPacks = pm.queryIntentActivities(adwThemeIntent, PackageManager.GET_META_DATA);
        List<ResolveInfo> goPacks = pm.queryIntentActivities(goThemeIntent, PackageManager.GET_META_DATA);
        List<ResolveInfo> allPacks = new ArrayList<>(adwPacks);
        // Adw and Go results are merged; a package listed by both is handled once through the set.
        allPacks.addAll(goPacks);

        // Use a set to track unique package names
        HashSet<String> uniquePackages = new HashSet<>();

        for (ResolveInfo packInfo : allPacks) {
            String pkg = packInfo.activityInfo.packageName;
            // The set is updated only on success, so a package that failed once is retried when
            // seen again.
            if (!uniquePackages.contains(pkg)) {
                try {
                    ApplicationInfo appInfo = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                    String name = pm.getApplicationLabel(appInfo).toString();
                    Resources res = getPackageManager().getResourcesForApplication(pkg);
                    // The resource lookup comes first and the asset lookup second. A package with
                    // neither is not offered.
                    int resId = res.getIdentifier("appfilter", "xml", pkg);
                    if (resId != 0) {
                        // appfilter.xml found
                    } else {
                        AssetManager assets = res.getAssets();
                        try {
                            InputStream is = assets.open("appfilter.xml");
                            // appfilter.xml found
                        } catch (IOException e) {
                            // Jumps past both the add and the set update.
                            continue; // Skip if no appfilter.xml
                        }
                    }

                    iconPackList.add(new IconPackOption(name, pkg));
                    uniquePackages.add(pkg); // Mark this package as processed
                    Log.d("AppSelectionRoundedWave", "Added icon pack: " + name + " (" + pkg + ")");
                } catch (PackageManager.NameNotFoundException e) {
                    // Not a valid icon pack, skip
                } catch (Exception e) {
                    // Error reading resources, skip
                }
            }
        }
        iconPacks = iconPackList;
        iconPackAdapter = new ArrayAdapter<>(
                AppSelectionActivityRoundedWave.this,
                android.R.layout.simple_spinner_item,
                iconPacks
        );
        iconPackAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        iconPackSpinner.setAdapter(iconPackAdapter);


        FolderRoundedWave folderWidget = new FolderRoundedWave();
        android.content.SharedPreferences prefs = getSharedPreferences("FolderRoundedWavePrefs", Context.MODE_PRIVATE);
        // Selection must be loaded before refreshCheckedItems, or every row would start unchecked.
        this.selectedPackages = FolderRoundedWave.loadSelectedApps(AppSelectionActivityRoundedWave.this, appWidgetId);
        refreshCheckedItems();

        FolderRoundedWave folderWidgetRoundedWave = new FolderRoundedWave();
        // An unknown or uninstalled saved pack matches nothing, leaving Default at index 0
        // selected.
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
                // Empty input maps to null, clearing the filter. Other input is lowercased.
                appAdapter.getFilter().filter(newText.toLowerCase().isEmpty() ? null : newText.toLowerCase(), count -> refreshCheckedItems());
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            public boolean onClose() {
                // Listener attached again so the query keeps filtering after the field is
                // reopened.
                AppSelectionActivityRoundedWave.this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    public boolean onQueryTextChange(String newText) {
                        appAdapter.getFilter().filter(newText.toLowerCase().isEmpty() ? null : newText.toLowerCase(), count -> refreshCheckedItems());
                        return true;
                    }
                });
                // Shows all apps again. Returning false leaves SearchView to finish closing
                // itself.
                appAdapter.getFilter().filter(null, count -> refreshCheckedItems());
                return false;
            }
        });

        appListView.setOnItemClickListener(new ItemClickListener(3, this));
        selectNoneButton.setOnClickListener(new AppSelectionClickListener3(this, 0));
        selectAllButton.setOnClickListener(new AppSelectionClickListener3(this, 2));
        saveButton.setOnClickListener(new AppSelectionClickListener3(this, 1));
    }

    /**
     * State is keyed by package name and applied to the adapter's current positions, which follow
     * the filter. Rows of one package always match.
     */
    public final void refreshCheckedItems() {
        // Wiping first makes sure positions whose package is no longer selected end up unchecked.
        appListView.clearChoices();
        // Iterate through each item in the list
        for (int itemIndex = 0; itemIndex < appAdapter.getCount(); itemIndex++) {
            AppListItem appEntry = appAdapter.getItem(itemIndex);
            String packageName = appEntry.info.activityInfo.packageName;

            // Check if the app is in the selected packages list
            boolean isSelected = selectedPackages.contains(packageName);

            // Set the checked state for this item
            appListView.setItemChecked(itemIndex, isSelected);
        }

        // Notify the adapter to update the view
        appAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onBackPressed() {
        // Back leaves with CANCELED, so unsaved changes have no effect.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
