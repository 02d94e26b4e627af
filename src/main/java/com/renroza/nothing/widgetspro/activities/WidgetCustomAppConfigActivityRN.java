package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import helpers.PrefsHelper;
import sorting.LabelComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Config screen for the "R" app launcher widget. It keeps its state in "AppLauncherWidgetR" under
 * "appwidgetR_*" keys, separate from the Resp variant.
 */
public class WidgetCustomAppConfigActivityRN extends AppCompatActivity {
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent supplies an id; onCreate finishes
     * early in that case.
     */
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public AutoCompleteTextView appSearchInput;
    public Button cancelButton, saveButton;
    public ArrayList<LabelPair> installedApps;
    public ViewPager2 tabPager;
    public TabLayout tabLayout;
    public String savedApp = "";
    /**
     * Default icon is an emoji, matching savedType "emoji".
     */
    public String savedIcon = "\uD83D\uDE00";
    public String savedType = "emoji";

    public static final int DEFAULT_RESULT = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.widget_config_layout_updated);

        View rootView = findViewById(R.id.mainLayout);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new MultiTypeFactory(8));

        // Without an id there is nothing to configure, so the activity closes before touching
        // preferences.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        SharedPreferences prefs = getSharedPreferences("AppLauncherWidgetR", MODE_PRIVATE);
        // Each key is built from a prefix plus widgetId, so every widget instance has its own
        // icon, type and app.
        savedIcon = PrefsHelper.getStringPref(new StringBuilder("appwidgetR_icon_"), widgetId, prefs, "\uD83D\uDE00");
        savedType = PrefsHelper.getStringPref(new StringBuilder("appwidgetR_type_"), widgetId, prefs, "emoji");
        savedApp = PrefsHelper.getStringPref(new StringBuilder("appwidgetR_app_"), widgetId, prefs, "");

        // Sets the default result first, so leaving by back or cancel returns it and the host is
        // not told configuration succeeded.
        setResult(DEFAULT_RESULT);

        appSearchInput = findViewById(R.id.app_search_input);
        cancelButton = findViewById(R.id.cancel_button);
        saveButton = findViewById(R.id.save_button);
        tabPager = findViewById(R.id.tabPager);
        tabLayout = findViewById(R.id.tabLayout);

        TabPagerAdapter adapter = new TabPagerAdapter(0, this);
        tabPager.setAdapter(adapter);

        new TabLayoutMediator(tabLayout, tabPager, new MultiTypeFactory(9)).attach();

        installedApps = new ArrayList<>();
        PackageManager pm = getPackageManager();
        // Only packages with a launch intent are kept, so the list holds apps that can be opened.
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : apps) {
            if (pm.getLaunchIntentForPackage(app.packageName) != null) {
                String label = app.loadLabel(pm).toString();

                LabelPair appInfo = new LabelPair();
                appInfo.label = label;
                appInfo.value = app.packageName;
                installedApps.add(appInfo);
            }
        }
        // Sorting happens before the labels are copied, so position i in the dropdown matches
        // installedApps.get(i).
        Collections.sort(installedApps, new LabelComparator(3));

        ArrayList<String> appLabels = new ArrayList<>();
        for (LabelPair app : installedApps) {
            appLabels.add(app.label);
        }
        ArrayAdapter<String> appAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, appLabels);
        appSearchInput.setAdapter(appAdapter);

        // ItemClickListener mode 10 maps the chosen dropdown item back to an entry.
        appSearchInput.setOnItemClickListener(new ItemClickListener(10, this));

        saveButton.setOnClickListener(new WidgetConfigClickListener(this, 1));

        cancelButton.setOnClickListener(new WidgetConfigClickListener(this, 0));
    }

}
