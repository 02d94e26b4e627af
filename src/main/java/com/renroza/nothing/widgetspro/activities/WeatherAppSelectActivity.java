package com.renroza.nothing.widgetspro.activities;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import helpers.PrefsHelper;
import listeners.FocusChangeListener;
import app.icons.SearchTextWatcher;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lets the user choose an installed app, listed from a fixed table of weather packages, with
 * search filtering.
 */
public class WeatherAppSelectActivity extends AppCompatActivity {
    public static final int DEFAULT_INDEX = 0;

    public SharedPreferences preferences;

    public RecyclerView appsList;
    public TextInputEditText searchInput;

    public ArrayList<WeatherAppItem> allApps;
    public ArrayList<WeatherAppItem> filteredApps;
    public AppListAdapter2 appsAdapter;

    public Handler mainHandler;
    public ExecutorService executor;

    public LinearLayout emptyStateView;

    public NestedScrollView scrollView;
    public LinearLayout resultsContainer;
    public MaterialTextView countText;
    public MaterialButton refreshButton;
    public MaterialButton retryButton;
    public MaterialButton helpButton;

    public Handler delayHandler;
    public ActionRunnable pendingLoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_app_select);

        // Apply window insets
        View rootView = findViewById(R.id.root);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new MultiTypeFactory(6));
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A single background thread keeps loads and filter passes in submission order, so a later
        // query never finishes before an earlier one.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        delayHandler = new Handler(Looper.getMainLooper());

        // Initialize views
        resultsContainer = findViewById(R.id.resultsContainer);
        scrollView = findViewById(R.id.scrollView);
        emptyStateView = findViewById(R.id.emptyStateView);

        CircularProgressIndicator progressIndicator = findViewById(R.id.progress);
        countText = findViewById(R.id.weather_app_count_text);
        appsList = findViewById(R.id.weather_apps_list);
        searchInput = findViewById(R.id.weather_app_search_input);

        refreshButton = findViewById(R.id.refreshHeaderBtn);
        retryButton = findViewById(R.id.retry_btn);
        helpButton = findViewById(R.id.help_btn);

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Select Weather App");
        }
        toolbar.setNavigationOnClickListener(new WeatherAppSearchClickListener(this, 3));

        // Setup RecyclerView
        appsList.setLayoutManager(new LinearLayoutManager(this));
        allApps = new ArrayList<>();
        filteredApps = new ArrayList<>();
        appsAdapter = new AppListAdapter2(this, filteredApps);
        appsList.setAdapter(appsAdapter);

        // Initialize search
        searchInput.addTextChangedListener(new SearchTextWatcher(10, this));

        // Click listeners
        if (retryButton != null) {
            retryButton.setOnClickListener(new WeatherAppSearchClickListener(this, 0));
        }
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new WeatherAppSearchClickListener(this, 1));
        }
        searchInput.setOnEditorActionListener(new EditorActionListener(7, this));
        searchInput.setOnFocusChangeListener(new FocusChangeListener(7, this));
        if (helpButton != null) {
            helpButton.setOnClickListener(new WeatherAppSearchClickListener(this, 2));
        }

        // Initial load
        runOnUiThread(new WeatherAppLoader(this, 6));
        executor.execute(new WeatherAppLoader(this, 5));
    }

    public void updateAppCount() {
        if (countText != null) {
            int total = allApps.size();
            int filtered = filteredApps.size();
            // An empty query shows the total; a query matching everything says "found"; otherwise
            // e.g. "3 of 12 apps match \"sun\"".
            String query = searchInput != null ? PrefsHelper.textOf(searchInput) : "";
            String countMessage = query.isEmpty() ? PrefsHelper.formatCount(total, " apps available") :
                    total == filtered ? PrefsHelper.formatCount(total, " apps found") :
                            filtered + " of " + total + " apps match \"" + query + "\"";
            countText.setText(countMessage);
        }
    }

    /**
     * First match wins in this order, so a package containing both "weather" and "clock" is
     * labelled a weather app.
     */
    public static String describeApp(String packageName, String appName) {
        if (packageName.contains("weather")) {
            return "Weather app";
        } else if (packageName.contains("clock") || packageName.contains("deskclock")) {
            return "Clock app";
        } else if (packageName.contains("calendar")) {
            return "Calendar app";
        } else if (packageName.contains("calculator")) {
            return "Calculator app";
        } else if (packageName.contains("camera")) {
            return "Camera app";
        } else if (packageName.contains("music")) {
            return "Music app";
        } else if (packageName.contains("gallery")) {
            return "Gallery app";
        }
        return "Tap widget to open " + appName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shutting down lets queued tasks finish; the delay handler is cleared so no posted search
        // fires afterwards.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Substring match, so any package containing "phone" or "settings" anywhere also counts.
     */
    public static boolean isKnownAppPackage(String packageName) {
        return packageName.contains("weather") ||
                packageName.contains("clock") || packageName.contains("deskclock") ||
                packageName.contains("calendar") ||
                packageName.contains("calculator") ||
                packageName.contains("camera") ||
                packageName.contains("contacts") ||
                packageName.contains("dialer") ||
                packageName.contains("messages") ||
                packageName.contains("phone") ||
                packageName.contains("settings") ||
                packageName.contains("gallery") ||
                packageName.contains("music") ||
                packageName.contains("launcher");
    }

    public void filterAppsInBackground(String query) {
        executor.execute(new ActionRunnable(26, this, query));
    }

    /**
     * Runs on the executor thread and writes allApps directly; seenPackages stops a package that
     * is already listed being added twice.
     */
    public void loadInstalledWeatherApps(HashMap<String, Boolean> seenPackages) {
        String[][] weatherApps = {
                {"com.google.android.apps.weather", "Google Weather"},
                {"com.weather.Weather", "Weather.com"},
                {"com.accuweather.android", "AccuWeather"},
                {"com.weather.forecast", "Weather Forecast"},
                {"com.sec.android.app.weather", "Samsung Weather"},
                {"com.sec.android.daemonapp.ap.weather", "Samsung Weather"},
                {"com.sec.android.daemonapp", "Samsung Weather"},
                {"com.miui.weather2", "MIUI Weather"},
                {"com.oneplus.weather", "OnePlus Weather"},
                {"com.htc.weather", "HTC Weather"},
                {"com.lge.weather", "LG Weather"},
                {"com.sony.weather", "Sony Weather"},
                {"com.oppo.weather", "OPPO Weather"},
                {"com.vivo.weather", "Vivo Weather"},
                {"com.realme.weather", "Realme Weather"}
        };

        PackageManager packageManager = getPackageManager();
        for (String[] weatherApp : weatherApps) {
            String packageName = weatherApp[0];
            String appName = weatherApp[1];
            // Packages that are not installed throw NameNotFoundException and are skipped with no
            // message.
            if (!seenPackages.containsKey(packageName)) {
                try {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
                    Drawable icon = packageManager.getApplicationIcon(packageName);
                    CharSequence label = packageManager.getApplicationLabel(appInfo);
                    // The installed label is preferred and the table name is used only when no
                    // label is returned.
                    String finalName = label != null ? label.toString() : appName;
                    allApps.add(new WeatherAppItem(finalName, packageName, icon, describeApp(packageName, finalName)));
                    seenPackages.put(packageName, true);
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        }
    }
}
