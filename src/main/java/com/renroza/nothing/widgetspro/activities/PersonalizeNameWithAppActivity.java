package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import insets.InsetsListener;
import sorting.LabelComparator;
import helpers.PrefsHelper;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Configures a name widget that can also launch a chosen app when tapped.
 */
public class PersonalizeNameWithAppActivity extends AppCompatActivity {

    public TextInputEditText nameInput;
    public AutoCompleteTextView appDropdown;
    public MaterialButton saveButton, cancelButton;

    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public ArrayList<LabelPair2> apps;
    public String selectedPackage = "";

    public static final int DEFAULT_RESULT = RESULT_CANCELED;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalize_name_with_app);

        // Cancelled until the save listener sets RESULT_OK with the widget id.
        setResult(RESULT_CANCELED);

        View rootLayout = findViewById(R.id.main);
        InsetsListener insetsListener = new InsetsListener(28);
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, insetsListener);

        nameInput = findViewById(R.id.nameInput);
        appDropdown = findViewById(R.id.appDropdown);
        saveButton = findViewById(R.id.save_button);

        cancelButton = findViewById(R.id.cancelButton);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Toast.makeText(this, "Widget ID not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Load apps
        apps = new ArrayList<>();
        PackageManager pm = getPackageManager();
        // Only apps with a launch intent are listed, because the widget can only open those.
        for (ApplicationInfo app : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (pm.getLaunchIntentForPackage(app.packageName) != null) {
                String label = app.loadLabel(pm).toString();
                LabelPair2 pair = new LabelPair2();
                pair.label = label;
                pair.packageName = app.packageName;
                apps.add(pair);
            }
        }
        // Sorting by label fixes the order that the dropdown positions depend on.
        Collections.sort(apps, new LabelComparator(1));

        // Setup dropdown
        ArrayList<String> appTitles = new ArrayList<>();
        // Position 0 is the "no app" entry, so dropdown position n corresponds to apps.get(n - 1).
        appTitles.add("No App Selected");
        for (LabelPair2 app : apps) {
            appTitles.add(app.label);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, appTitles);
        appDropdown.setAdapter(adapter);
        appDropdown.setOnItemClickListener(new ItemClickListener(5, this));

        // Load saved data
        SharedPreferences prefs = getSharedPreferences("NameWithAppWidgetPrefs", Context.MODE_PRIVATE);
        String savedName = PrefsHelper.getPrefString(new StringBuilder("nametext_"), widgetId, prefs, "Your Name");
        String savedPackage = PrefsHelper.getPrefString(new StringBuilder("apppackage_"), widgetId, prefs, "");

        nameInput.setText(savedName);
        // The saved package is kept even if that app is no longer installed; the dropdown then
        // keeps the text it was given.
        selectedPackage = savedPackage;

        if (!savedPackage.isEmpty()) {
            for (LabelPair2 app : apps) {
                if (app.packageName.equals(savedPackage)) {
                    // Passing false sets the text without filtering, so the dropdown does not open
                    // on load.
                    appDropdown.setText(app.label, false);
                    break;
                }
            }
        } else {
            appDropdown.setText("No App Selected", false);
        }

        cancelButton.setOnClickListener(new PersonalizeWithAppClickListener(this, 0));

        saveButton.setOnClickListener(new PersonalizeWithAppClickListener(this, 1));
    }
}
