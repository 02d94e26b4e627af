package com.renroza.nothing.widgetspro.activities;

import androidx.core.view.ViewCompat;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listeners.FocusChangeListener;
import insets.InsetsListener;
import helpers.PrefsHelper;
import app.util2.DeferredScrollRunnable;
import intents.WidgetIntents;
import app.icons.SearchTextWatcher;

public class AppSelectActivity extends AppCompatActivity {
    public static final int DEFAULT_CODE = 0;
    public AppListAdapter2 appAdapter;
    public RecyclerView appList;
    public ArrayList allApps;
    public MaterialButton deselectAllButton;
    public LinearLayout emptyLayout;
    public ArrayList filteredApps;
    public SharedPreferences prefs;
    public MaterialButton refreshButton;
    public TextInputEditText searchInput;
    public MaterialButton selectAllButton;
    public LinearLayout loadingLayout;
    public NestedScrollView listContainer;
    public MaterialTextView resultCountText;
    public ExecutorService executor;
    public Handler mainHandler;
    public Handler postHandler;
    public DeferredScrollRunnable pendingTask;

    /**
     * Matches by substring, so any package containing one of these words counts, for example one
     * with "phone" anywhere in its name.
     */
    public static boolean isCommonAppPackage(String packageName) {
        return packageName.contains("clock") ||
                packageName.contains("deskclock") ||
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
                packageName.contains("weather") ||
                packageName.contains("launcher");
    }

    public static String describeApp(String packageName, String label) {
        // The order of checks decides the result: a package name containing both "camera" and
        // "music" gets "Camera app".
        if (packageName.contains("clock") || packageName.contains("deskclock")) {
            return "Clock app";
        } else if (packageName.contains("calendar")) {
            return "Calendar app";
        } else if (packageName.contains("calculator")) {
            return "Calculator app";
        } else if (packageName.contains("camera")) {
            return "Camera app";
        } else if (packageName.contains("weather")) {
            return "Weather app";
        } else if (packageName.contains("music")) {
            return "Music app";
        } else if (packageName.contains("gallery")) {
            return "Gallery app";
        } else {
            return WidgetIntents.concatTwo("Tap widget to open ", label);
        }
    }

    /**
     * Filtering runs on the single-thread executor, so it is queued behind any list load already
     * running.
     */
    public final void filterApps(String query) {
        this.executor.execute(new DeferredScrollRunnable(14, this, query));
    }

    public final void updateResultCount() {
        if (this.resultCountText != null) {
            int totalCount = this.allApps.size();
            int matchCount = this.filteredApps.size();
            TextInputEditText textInputEditText = this.searchInput;
            String query = textInputEditText != null ? PrefsHelper.textOf(textInputEditText) : "";
            String countText;
            // Three wordings: an empty query shows the total, a query that matches every app says
            // "found", and anything else shows "x of y", e.g. "3 of 40 apps match "cal"".
            if (query.isEmpty()) {
                countText = PrefsHelper.countText(totalCount, " apps available");
            } else if (totalCount == matchCount) {
                countText = PrefsHelper.countText(totalCount, " apps found");
            } else {
                countText = matchCount + " of " + totalCount + " apps match \"" + query + "\"";
            }
            this.resultCountText.setText(countText);
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Plays the system slide animation that reverses the one used on entry.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_app_select);
        
        View mainView = findViewById(R.id.main);
        InsetsListener insetsListener = new InsetsListener(23);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, insetsListener);
        
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A single thread keeps load and filter jobs in the order they were submitted.
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.postHandler = new Handler(Looper.getMainLooper());
        
        loadingLayout = findViewById(R.id.loadingLayout);
        listContainer = findViewById(R.id.listContainer);
        emptyLayout = findViewById(R.id.emptyLayout);

        CircularProgressIndicator progressIndicator = findViewById(R.id.progressIndicator);
        resultCountText = findViewById(R.id.resultCountText);
        appList = findViewById(R.id.appList);
        searchInput = findViewById(R.id.searchInput);
        deselectAllButton = findViewById(R.id.deselectAllButton);
        selectAllButton = findViewById(R.id.selectAllButton);
        refreshButton = findViewById(R.id.refreshButton);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Select App");
        }
        
        toolbar.setNavigationOnClickListener(new AppSelectClickListener(this, 2));
        
        appList.setLayoutManager(new LinearLayoutManager(this));
        // filteredApps is the list the adapter shows, and allApps holds the full set it is rebuilt
        // from.
        allApps = new ArrayList<>();
        filteredApps = new ArrayList<>();
        appAdapter = new AppListAdapter2(this, filteredApps);
        appList.setAdapter(appAdapter);

        searchInput.addTextChangedListener(new SearchTextWatcher(1, this));

        if (selectAllButton != null) {
            selectAllButton.setOnClickListener(new AppSelectClickListener(this, 0));
        }
        
        if (deselectAllButton != null) {
            deselectAllButton.setOnClickListener(new AppSelectClickListener(this, 1));
        }

        searchInput.setOnEditorActionListener(new ActivitySearchEditorListener(0, this));
        searchInput.setOnFocusChangeListener(new FocusChangeListener(2, this));
        
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new AppSelectClickListener(this, 3));
        }
        
        // Loading UI (step 6) is posted to the UI thread while the load itself (step 5) starts on
        // the executor.
        runOnUiThread(new AppSelectLoadRunnable(this, 6));
        executor.execute(new AppSelectLoadRunnable(this, 5));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Shutdown lets a running job finish but accepts no new ones.
        if (this.executor != null && !this.executor.isShutdown()) {
            this.executor.shutdown();
        }
        if (this.postHandler != null) {
            // Clears pending posted work, such as a deferred search, so it does not run after the
            // activity is gone.
            this.postHandler.removeCallbacksAndMessages(null);
        }
    }
}
