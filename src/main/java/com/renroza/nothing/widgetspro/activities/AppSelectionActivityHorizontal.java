package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.folder_r.FolderWidgetHorizontalR;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lets the user choose launcher apps and an icon pack for one horizontal folder widget. The info
 * text advertises a limit of six apps.
 */
public class AppSelectionActivityHorizontal extends AppCompatActivity {
    private static final int DEFAULT_ID = AppWidgetManager.INVALID_APPWIDGET_ID;
    public Toolbar toolbar;
    public ListView appList;
    public ExtendedFloatingActionButton saveFab;
    public MaterialButton checkAllButton;
    public MaterialButton uncheckAllButton;

    public EditText searchField;
    public ImageView clearSearch;
    public Spinner iconPackSpinner;
    public TextView selectionInfo;

    public int widgetId = DEFAULT_ID;
    public ArrayList<AppInfo> allApps;
    public ArrayList<String> selectedApps = new ArrayList<>();
    public ArrayList<IconPackOption> iconPacks;
    public ArrayAdapter<IconPackOption> spinnerAdapter;
    public AppListAdapter listAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_app_selection);

        // The window resizes so the list stays visible above the keyboard while searching.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Canceled is the default result. Leaving by any path other than saving makes the host
        // discard a newly added widget.
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, DEFAULT_ID);
        }

        if (widgetId == DEFAULT_ID) {
            finish();
            return;
        }

        toolbar = findViewById(R.id.toolbar);
        appList = findViewById(R.id.app_list);
        saveFab = findViewById(R.id.save_fab);
        checkAllButton = findViewById(R.id.check_all_button);
        uncheckAllButton = findViewById(R.id.uncheck_all_button);

        searchField = findViewById(R.id.search_edit_text);
        clearSearch = findViewById(R.id.clear_search);
        iconPackSpinner = findViewById(R.id.icon_pack_spinner);
        selectionInfo = findViewById(R.id.selection_info_text);

        View rootLayout = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new insets.ContentInsetsListener(4, this));

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new ButtonClickListener(this ,4));

        PackageManager pm = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null)
                .addCategory(Intent.CATEGORY_LAUNCHER);

        // Only activities with a launcher entry are listed. An app with several launcher
        // activities appears once per activity.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);

        ArrayList<AppInfo> appInfos = new ArrayList<>();
        for (ResolveInfo info : resolveInfos) {
            CharSequence label = info.loadLabel(pm);
            AppInfo appInfo = new AppInfo(label.toString(), info.activityInfo.packageName, info.loadIcon(pm), info.activityInfo.name);
            appInfos.add(appInfo);
        }

        // Sort apps
        appInfos.sort(new AppLabelComparator(1));

        allApps = appInfos;
        listAdapter = new AppListAdapter(this, this, allApps);
        appList.setAdapter(listAdapter);
        appList.setOnItemClickListener(new AppItemClickListener(1, this));

        // Get available icon packs
        ArrayList<IconPackOption> packs = new ArrayList<>();
        // "default" is the marker for no icon pack. It matches the fallback used when reading
        // "icon_pack_<id>" below.
        packs.add(new IconPackOption("Default", "default")); // Default option

        // Look for installed icon packs
        PackageManager packageManager = getPackageManager();
        // Icon packs are found through two theme intent actions they commonly declare. A package
        // answering both shows up in both lists.
        List<ResolveInfo> adwIconPacks = packageManager.queryIntentActivities(
                new Intent("org.adw.launcher.THEMES"), PackageManager.GET_META_DATA);
        List<ResolveInfo> goldenIconPacks = packageManager.queryIntentActivities(
                new Intent("com.gau.go.launcherex.theme"), PackageManager.GET_META_DATA);

        ArrayList<ResolveInfo> allResolveInfos = new ArrayList<>();
        allResolveInfos.addAll(adwIconPacks);
        allResolveInfos.addAll(goldenIconPacks);

        // Dedupes by package so a pack found by both queries is listed once.
        Set<String> addedPackages = new HashSet<>();

        for (ResolveInfo info : allResolveInfos) {
            String packageName = info.activityInfo.packageName;
            if (!addedPackages.contains(packageName)) {
                try {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    String label = packageManager.getApplicationLabel(appInfo).toString();

                    // Verify it has an appfilter, as an xml resource or as an asset
                    Resources res = getPackageManager().getResourcesForApplication(packageName);
                    // getIdentifier returns 0 when there is no appfilter XML resource. The asset
                    // is then opened, and if it is missing the exception drops the package through
                    // the catch.
                    int id = res.getIdentifier("appfilter", "xml", packageName);
                    if (id == 0) {
                        res.getAssets().open("appfilter.xml");
                    }

                    packs.add(new IconPackOption(label, packageName));
                    // A package is only marked as added after it passes the check. A duplicate
                    // entry of a failed package is checked again and fails again.
                    addedPackages.add(packageName);
                } catch (Exception e) {
                    // Ignore packages that don't look like valid icon packs
                }
            }
        }

        iconPacks = packs;
        spinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, iconPacks);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        iconPackSpinner.setAdapter(spinnerAdapter);

        searchField.addTextChangedListener(new FieldTextWatcher(2,this));
        clearSearch.setOnClickListener(new ButtonClickListener(this ,3));
        saveFab.setOnClickListener(new ButtonClickListener(this ,0));
        uncheckAllButton.setOnClickListener(new ButtonClickListener(this ,1));
        checkAllButton.setOnClickListener(new ButtonClickListener(this ,2));

        // Replaces the empty initial list. The adapter is refreshed so rows are redrawn against
        // the loaded selection.
        selectedApps = FolderWidgetHorizontalR.loadSelectedApps(this, widgetId);
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }

        // Set current icon pack selection
        SharedPreferences prefs = getSharedPreferences("FolderWidgetPrefs", MODE_PRIVATE);
        String currentIconPack = prefs.getString("icon_pack_" + widgetId, "default");
        // If the saved pack is no longer installed nothing matches, and the spinner stays on its
        // first entry, "Default".
        for (int i = 0; i < iconPacks.size(); i++) {
            if (iconPacks.get(i).packageName.equals(currentIconPack)) {
                iconPackSpinner.setSelection(i);
                break;
            }
        }

        updateSelectionInfo();
    }

    /**
     * Rebuilds the adapter instead of filtering in place. A null or blank query shows allApps
     * itself. Matching is a case-insensitive substring test on the label.
     */
    public final void filterApps(String query) {
        List<AppInfo> filteredApps = new ArrayList<>();
        if (query == null || query.trim().isEmpty()) {
            filteredApps = allApps;
        } else {
            String lowerCaseQuery = query.toLowerCase().trim();
            for (AppInfo app : allApps) {
                if (app.label.toLowerCase().contains(lowerCaseQuery)) {
                    filteredApps.add(app);
                }
            }
        }

        listAdapter = new AppListAdapter(this, this, filteredApps);
        appList.setAdapter(listAdapter);
        appList.setOnItemClickListener(new AppItemClickListener(1, this));
    }

    /**
     * Counts above 6 fall through to the plain "n/6 apps selected" text.
     */
    public final void updateSelectionInfo() {
        int selectedCount = selectedApps.size();
        String info;

        if (selectedCount == 0) {
            info = "Select up to 6 apps";
        } else if (selectedCount == 6) {
            info = "Maximum reached: " + selectedCount + "/6 apps selected";
        } else {
            info = selectedCount + "/6 apps selected";
        }

        selectionInfo.setText(info);
    }

    @Override
    public final void onBackPressed() {
        // Back and up both report canceled, so the host gets no configuration.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        setResult(RESULT_CANCELED);
        finish();
        return true;
    }

    /**
     * Rows of the app list: icon, label, and a check that shows whether the app is among the
     * screen's selected apps.
     */
    public static final class AppListAdapter extends ArrayAdapter<AppInfo> {
        public final AppSelectionActivityHorizontal activity;

        public AppListAdapter(Context context, AppSelectionActivityHorizontal activity, List<AppInfo> apps) {
            super(context, R.layout.apps_select_row, apps);
            this.activity = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.apps_select_row, parent, false);
            AppInfo app = getItem(position);
            ((ImageView) row.findViewById(R.id.app_row_icon)).setImageDrawable(app.icon);
            ((TextView) row.findViewById(R.id.app_row_label)).setText(app.label);
            ((CheckBox) row.findViewById(R.id.app_row_check)).setChecked(activity.selectedApps.contains(app.packageName));
            return row;
        }
    }
}
