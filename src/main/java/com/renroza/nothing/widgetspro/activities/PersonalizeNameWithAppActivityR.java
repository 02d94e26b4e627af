package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import insets.InsetsListener;
import sorting.LabelComparator;
import widgetids.WidgetUtils;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.custom.NameWidgetRWithAppLauncher;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Configures the R name widget that launches a chosen app (twin of PersonalizeNameWithAppActivity;
 * its state lives in "NameWidgetRWithAppPrefs" under "nametext_r_" / "apppackage_r_" keys, as
 * NameWidgetRWithAppLauncher reads them). The dropdown choice arrives through ItemClickListener
 * kind 6, which sets selectedName to the chosen package.
 */
public class PersonalizeNameWithAppActivityR extends AppCompatActivity {

    public TextInputEditText nameInput;
    public AutoCompleteTextView appDropdown;
    public MaterialButton saveButton, cancelButton;

    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public ArrayList<AppChoice> pairs;
    public String selectedName = "";

    public static final int DEFAULT_RESULT = RESULT_CANCELED;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalize_name_with_app);
        setResult(RESULT_CANCELED);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new InsetsListener(28));

        nameInput = findViewById(R.id.nameInput);
        appDropdown = findViewById(R.id.appDropdown);
        saveButton = findViewById(R.id.save_button);
        cancelButton = findViewById(R.id.cancelButton);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Toast.makeText(this, "Widget ID not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        pairs = new ArrayList<>();
        PackageManager pm = getPackageManager();
        for (ApplicationInfo app : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (pm.getLaunchIntentForPackage(app.packageName) != null) {
                AppChoice choice = new AppChoice();
                choice.label = app.loadLabel(pm).toString();
                choice.packageName = app.packageName;
                pairs.add(choice);
            }
        }
        Collections.sort(pairs, new LabelComparator(2));

        ArrayList<String> titles = new ArrayList<>();
        titles.add("No App Selected");
        for (AppChoice choice : pairs) {
            titles.add(choice.label);
        }
        appDropdown.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, titles));
        appDropdown.setOnItemClickListener(new ItemClickListener(6, this));

        SharedPreferences prefs = getSharedPreferences("NameWidgetRWithAppPrefs", MODE_PRIVATE);
        nameInput.setText(prefs.getString(WidgetUtils.buildKey(widgetId, "nametext_r_"), "Your Name"));
        selectedName = prefs.getString(WidgetUtils.buildKey(widgetId, "apppackage_r_"), "");
        String shown = "No App Selected";
        for (AppChoice choice : pairs) {
            if (choice.packageName.equals(selectedName)) {
                shown = choice.label;
                break;
            }
        }
        appDropdown.setText(shown, false);

        cancelButton.setOnClickListener(new PersonalizeNameClickListener(this, 0));
        saveButton.setOnClickListener(new PersonalizeNameClickListener(this, 1));
    }
}
