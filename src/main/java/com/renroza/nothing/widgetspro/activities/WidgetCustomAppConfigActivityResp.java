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
 * Config screen for the app launcher widget. It uses "AppLauncherWidget" and "appwidget_*" keys,
 * separate from the R variant's store.
 */
public class WidgetCustomAppConfigActivityResp extends AppCompatActivity {
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public AutoCompleteTextView appSearchInput;
    public Button cancelButton, saveButton;

    public ArrayList<StringPair> installedApps;
    public ViewPager2 tabPager;
    public TabLayout tabLayout;
    public String savedApp = "";
    public String savedIcon = "\uD83D\uDE00";
    public String savedType = "emoji";

    public static final int DEFAULT_RESULT = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.widget_config_layout_updated);

        View rootView = findViewById(R.id.mainLayout);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new MultiTypeFactory(10));

        // A missing extra or a missing id both leave widgetId invalid, and the activity then
        // finishes.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        SharedPreferences prefs = getSharedPreferences("AppLauncherWidget", MODE_PRIVATE);
        // Keys are prefix plus widgetId; the defaults give an emoji icon and no app.
        savedIcon = PrefsHelper.getStringPref(new StringBuilder("appwidget_icon_"), widgetId, prefs, "\uD83D\uDE00");
        savedType = PrefsHelper.getStringPref(new StringBuilder("appwidget_type_"), widgetId, prefs, "emoji");
        savedApp = PrefsHelper.getStringPref(new StringBuilder("appwidget_app_"), widgetId, prefs, "");

        // The host sees this default result unless the save handler replaces it.
        setResult(DEFAULT_RESULT);

        appSearchInput = findViewById(R.id.app_search_input);
        cancelButton = findViewById(R.id.cancel_button);
        saveButton = findViewById(R.id.save_button);
        tabPager = findViewById(R.id.tabPager);
        tabLayout = findViewById(R.id.tabLayout);

        // Adapter mode 1 selects this variant's tabs; mode 0 belongs to the R variant.
        TabPagerAdapter adapter = new TabPagerAdapter(1, this);
        tabPager.setAdapter(adapter);

        new TabLayoutMediator(tabLayout, tabPager, new MultiTypeFactory(11)).attach();

        installedApps = new ArrayList<>();
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : apps) {
            if (pm.getLaunchIntentForPackage(app.packageName) != null) {
                String label = app.loadLabel(pm).toString();

                StringPair appInfo = new StringPair();
                appInfo.key = label;
                appInfo.value = app.packageName;
                installedApps.add(appInfo);
            }
        }
        // Sorting before building labels keeps dropdown positions aligned with installedApps.
        Collections.sort(installedApps, new LabelComparator(4));

        ArrayList<String> appLabels = new ArrayList<>();
        for (StringPair app : installedApps) {
            appLabels.add(app.key);
        }
        ArrayAdapter<String> appAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, appLabels);
        appSearchInput.setAdapter(appAdapter);

        appSearchInput.setOnItemClickListener(new ItemClickListener(11, this));

        saveButton.setOnClickListener(new AppConfigRespClickListener(this, 1));

        cancelButton.setOnClickListener(new AppConfigRespClickListener(this, 0));
    }

}
