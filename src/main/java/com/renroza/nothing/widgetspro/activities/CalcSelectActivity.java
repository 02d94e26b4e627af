package com.renroza.nothing.widgetspro.activities;

import androidx.core.view.ViewCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.activity.EdgeToEdge;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import intents.WidgetIntents;
import helpers.PrefsHelper;
import insets.InsetsListener;
import listeners.FocusChangeListener;
import app.util2.DeferredScrollRunnable;
import app.icons.SearchTextWatcher;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.renroza.nothing.widgetspro.R;
/**
 * Activity for picking a calculator app: all candidates go in allApps, the subset matching the
 * search goes in filteredApps, and the list shows filteredApps.
 */
public class CalcSelectActivity extends AppCompatActivity {
    public static final int CLASS_MARKER = 0;
    public static final int ZERO = 0;
    public SharedPreferences preferences;
    public RecyclerView appListView;
    public ArrayList allApps;
    public ArrayList filteredApps;
    public AppListAdapter2 appAdapter;
    public TextInputEditText searchInput;
    public ExecutorService executor;
    public Handler mainHandler;
    public MaterialButton clearButton;
    public MaterialButton selectAllButton;
    public MaterialButton backButton;
    public MaterialTextView resultCountText;
    public LinearLayout contentLayout;
    public NestedScrollView scrollView;
    public Handler callbackHandler;
    public LinearLayout bottomLayout;
    public DeferredScrollRunnable pendingTask;

    public final void applyFilter(String query) {
        // Filtering runs on the single-thread executor, so filter jobs run one at a time in the
        // order they were submitted, never at the same time.
        executor.execute(new DeferredScrollRunnable(18, this, query));
    }

    public final void updateResultCount() {
        // The count label is optional in the layout; without it there is nothing to update.
        if (resultCountText == null) {
            return;
        }
        int total = this.allApps.size();
        int match = this.filteredApps.size();
        String query = "";
        if (this.searchInput != null) {
            query = PrefsHelper.textOf(this.searchInput);
        }
        // An empty query shows the full total. A query matching everything says "found". Otherwise
        // the text is a ratio, e.g. 3 matches of 12 with query "ca" gives 3 of 12 calculator apps
        // match "ca".
        String text = query.isEmpty() ? PrefsHelper.countLabel(total, " calculator apps available") : total == match ? PrefsHelper.countLabel(total, " calculator apps found") : match + " of " + total + " calculator apps match \"" + query + "\"";
        resultCountText.setText(text);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // The slide animations make leaving this screen look like going back to the left.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_app_picker);
        View rootView = findViewById(R.id.main);

        ViewCompat.setOnApplyWindowInsetsListener(rootView, new InsetsListener(25));

        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // One background thread loads and filters apps so the UI thread never scans the list.
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Delayed callbacks are posted here so onDestroy can cancel them all in one call.
        this.callbackHandler = new Handler(Looper.getMainLooper());

        this.contentLayout = findViewById(R.id.picker_loading);
        this.scrollView = findViewById(R.id.picker_scroll);
        this.bottomLayout = findViewById(R.id.picker_empty);

        CircularProgressIndicator loadingIndicator = findViewById(R.id.picker_progress);
        this.resultCountText = findViewById(R.id.picker_count_text);

        this.appListView = findViewById(R.id.picker_list);
        this.searchInput = findViewById(R.id.picker_search);
        this.clearButton = findViewById(R.id.picker_clear);
        this.selectAllButton = findViewById(R.id.picker_select_all);
        this.backButton = findViewById(R.id.picker_back);

        MaterialToolbar toolbar = findViewById(R.id.picker_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Select Calculator App");
        }

        toolbar.setNavigationOnClickListener(new CalcSelectClickListener(this, 2));

        this.appListView.setLayoutManager(new LinearLayoutManager(this));
        this.allApps = new ArrayList();
        this.filteredApps = new ArrayList();
        // The adapter holds the same filteredApps instance, so changes made to that list show up
        // after the adapter is notified.
        this.appAdapter = new AppListAdapter2(this, this.filteredApps);
        this.appListView.setAdapter(this.appAdapter);

        this.searchInput.addTextChangedListener(new SearchTextWatcher(2, this));

        // The select-all, clear and back buttons may be missing from the layout, so each listener
        // is attached only when its button exists.
        if (this.selectAllButton != null) {
            this.selectAllButton.setOnClickListener(new CalcSelectClickListener(this, 0));
        }
        if (this.clearButton != null) {
            this.clearButton.setOnClickListener(new CalcSelectClickListener(this, 1));
        }

        this.searchInput.setOnEditorActionListener(new ActivitySearchEditorListener(1, this));
        this.searchInput.setOnFocusChangeListener(new FocusChangeListener(3, this));

        if (this.backButton != null) {
            this.backButton.setOnClickListener(new CalcSelectClickListener(this, 3));
        }

        // UI setup is posted first and the background load is queued after it, on the executor.
        runOnUiThread(new CalcSelectUpdater(this, 6));
        this.executor.execute(new CalcSelectUpdater(this, 5));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Shutting down lets the running task finish but refuses new filter jobs after the
        // activity is gone.
        if (this.executor != null && !this.executor.isShutdown()) {
            this.executor.shutdown();
        }
        if (this.callbackHandler != null) {
            // A null token removes every pending callback and message on this handler, so none
            // reach a destroyed activity.
            this.callbackHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The first substring match wins, so "calc" is tested before "math". A package name containing
     * both is labeled "Calculator app".
     */
    public static String describeApp(String packageName, String appName) {
        // "calculator" contains "calc", so the first test alone gives the same result.
        if (packageName.contains("calculator") || packageName.contains("calc")) {
            return "Calculator app";
        }
        if (packageName.contains("math")) {
            return "Math calculator app";
        }
        if (packageName.contains("clock") || packageName.contains("deskclock")) {
            return "Clock app";
        }
        if (packageName.contains("calendar")) {
            return "Calendar app";
        }
        if (packageName.contains("camera")) {
            return "Camera app";
        }
        if (packageName.contains("weather")) {
            return "Weather app";
        }
        if (packageName.contains("music")) {
            return "Music app";
        }
        if (packageName.contains("gallery")) {
            return "Gallery app";
        }
        // Packages with no known keyword get a generic hint built from the display name.
        return WidgetIntents.concat("Tap widget to open ", appName);
    }

    public static boolean isCalculatorApp(String packageName) {
        // This is a plain substring test, so any package name containing "calc", "math" or
        // "compute" counts, even if it is not a calculator.
        if (packageName.contains("calculator") || packageName.contains("calc") || packageName.contains("math") || packageName.contains("compute")) {
            return true;
        }
        return false;
    }

    public static boolean isKnownWidgetApp(String packageName) {
        // This returns true if any listed keyword appears anywhere in the package name. Matching
        // is case-sensitive.
        if (packageName.contains("calculator") || packageName.contains("calc") || packageName.contains("clock") || packageName.contains("deskclock") || packageName.contains("calendar") || packageName.contains("camera") || packageName.contains("contacts") || packageName.contains("dialer") || packageName.contains("messages") || packageName.contains("phone") || packageName.contains("settings") || packageName.contains("gallery") || packageName.contains("music") || packageName.contains("weather") || packageName.contains("launcher")) {
            return true;
        }
        return false;
    }
}
