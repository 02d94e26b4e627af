package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.ViewCompat;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.folder.FolderWidget;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import insets.InsetsListener;
import app.services.SearchCloseListener;
import helpers.PrefsHelper;
import app.notification2.QueryTextListener;

public class AppSelectionActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG = 0;
    public int widgetId = 0;

    public ArrayList<AppInfo2> installedApps;
    public ArrayAdapter<AppInfo2> appAdapter;
    public ListView appListView;
    public ArrayList<String> selectedPackages = new ArrayList<>();
    public SearchView searchView;
    public MaterialButton applyButton, cancelButton, resetButton;
    public Spinner iconPackSpinner;
    public ArrayList<IconPackOption> iconPacks;
    public ArrayAdapter<IconPackOption> iconPackAdapter;

    /**
     * Choices are rebuilt from selectedPackages by list position, so call this again after the
     * adapter contents change, e.g. after filtering.
     */
    public final void refreshCheckedItems() {
        this.appListView.clearChoices();
        for (int i = 0; i < this.appAdapter.getCount(); i++) {
            this.appListView.setItemChecked(i, this.selectedPackages.contains(appAdapter.getItem(i).resolveInfo.activityInfo.packageName));
        }
        this.appAdapter.notifyDataSetChanged();
    }

    @Override // android.app.Activity
    public final void onBackPressed() {
        // RESULT_CANCELED, so backing out leaves the widget unconfigured.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_app_selection);
        View mainView = findViewById(R.id.main);
        InsetsListener insetsListener = new InsetsListener(24);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, insetsListener);
        // Cancelled is the default result until a button sets another one.
        setResult(Activity.RESULT_CANCELED);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.widgetId = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // An invalid widget id means no widget was given, so there is nothing to configure.
        if (this.widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        this.appListView = findViewById(R.id.app_list_view);
        this.applyButton = findViewById(R.id.apply_button);
        this.cancelButton = findViewById(R.id.cancel_button);
        this.resetButton = findViewById(R.id.reset_button);
        this.searchView = findViewById(R.id.searchView);
        this.iconPackSpinner = findViewById(R.id.icon_pack_spinner);
        PackageManager packageManager = getPackageManager();
        Intent launcherIntent = new Intent("android.intent.action.MAIN", null);
        launcherIntent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> launcherActivities = packageManager.queryIntentActivities(launcherIntent, 0);
        ArrayList apps = new ArrayList();
        for (ResolveInfo resolveInfo : launcherActivities) {
            String label = resolveInfo.loadLabel(packageManager).toString();
            AppInfo2 appInfo = new AppInfo2();
            appInfo.label = label;
            appInfo.resolveInfo = resolveInfo;
            apps.add(appInfo);
        }
        this.installedApps = apps;
        ArrayAdapter<AppInfo2> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, this.installedApps);
        this.appAdapter = arrayAdapter;
        this.appListView.setAdapter(arrayAdapter);
        // Multiple choice, to match the multiple-choice row layout.
        this.appListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayList iconPackOptions = new ArrayList();
        iconPackOptions.add(new IconPackOption("Default", "default"));
        PackageManager packageManager2 = getPackageManager();
        // Icon packs are found through either of two launcher theme actions; the same package may
        // appear in both lists, so the set below removes duplicates.
        List<ResolveInfo> adwThemes = packageManager2.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), PackageManager.GET_META_DATA);
        List<ResolveInfo> goThemes = packageManager2.queryIntentActivities(new Intent("com.gau.go.launcherex.theme"), PackageManager.GET_META_DATA);
        ArrayList themeActivities = new ArrayList(adwThemes);
        themeActivities.addAll(goThemes);
        HashSet addedPackages = new HashSet();
        Iterator it = themeActivities.iterator();
        while (it.hasNext()) {
            String packageName = ((ResolveInfo) it.next()).activityInfo.packageName;
            if (!addedPackages.contains(packageName)) {
                try {
                    String packLabel = packageManager2.getApplicationLabel(packageManager2.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
                    Resources packResources = getPackageManager().getResourcesForApplication(packageName);
                    // When no appfilter xml resource exists, the asset file must open; if it does
                    // not, the exception skips this package.
                    if (packResources.getIdentifier("appfilter", "xml", packageName) == 0) {
                        packResources.getAssets().open("appfilter.xml");
                    }
                    iconPackOptions.add(new IconPackOption(packLabel, packageName));
                    addedPackages.add(packageName);
                    Log.d("AppSelectionActivity", "Added icon pack: " + packLabel + " (" + packageName + ")");
                } catch (Exception unused) {
                }
            }
        }
        this.iconPacks = iconPackOptions;
        ArrayAdapter<IconPackOption> arrayAdapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.iconPacks);
        this.iconPackAdapter = arrayAdapter2;
        arrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.iconPackSpinner.setAdapter(this.iconPackAdapter);
        new FolderWidget();
        this.selectedPackages = FolderWidget.getSelectedApps(this, this.widgetId);
        refreshCheckedItems();
        new FolderWidget();
        // The icon pack saved for this widget is preselected; "default" at index 0 is used when
        // none was stored, and an unknown package leaves the spinner on its first item.
        String savedIconPack = PrefsHelper.getWidgetString("icon_pack_", this.widgetId, getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE), "default");
        for (int i = 0; i < this.iconPacks.size(); i++) {
            if (this.iconPacks.get(i).packageName.equals(savedIconPack)) {
                this.iconPackSpinner.setSelection(i);
                break;
            }
        }
        this.searchView.setOnQueryTextListener(new QueryTextListener(18, this));
        this.searchView.setOnCloseListener(new SearchCloseListener(18, this));
        this.appListView.setOnItemClickListener(new ItemClickListener(0, this));
        this.resetButton.setOnClickListener(new AppSelectionClickListener(this, 0));
        this.applyButton.setOnClickListener(new AppSelectionClickListener(this, 1));
        this.cancelButton.setOnClickListener(new AppSelectionClickListener(this, 2));
    }
}
