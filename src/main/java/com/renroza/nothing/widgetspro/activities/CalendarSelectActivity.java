package com.renroza.nothing.widgetspro.activities;

import androidx.core.view.ViewCompat;
import androidx.appcompat.app.AppCompatActivity;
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
 * Activity for picking an app for the calendar widget. It has the same all/filtered list structure
 * as the calculator picker, without the calculator-only filter.
 */
public class CalendarSelectActivity extends AppCompatActivity {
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
        // Filtering runs on the single-thread executor, so queued jobs never overlap.
        executor.execute(new DeferredScrollRunnable(21, this, query));
    }

    public final void updateResultCount() {
        if (resultCountText == null) {
            return;
        }
        int total = this.allApps.size();
        int match = this.filteredApps.size();
        String query = "";
        if (this.searchInput != null) {
            query = PrefsHelper.textOf(this.searchInput);
        }
        // An empty query shows the total. A query matching all apps says "found". Otherwise the
        // text is a ratio, e.g. 5 of 40 apps match "cal".
        String text = query.isEmpty() ? PrefsHelper.countLabel(total, " apps available") : total == match ? PrefsHelper.countLabel(total, " apps found") : match + " of " + total + " apps match \"" + query + "\"";
        resultCountText.setText(text);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_picker);
        View rootView = findViewById(R.id.main);

        ViewCompat.setOnApplyWindowInsetsListener(rootView, new InsetsListener(26));

        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // One background thread handles loading and filtering off the UI thread.
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // This handler is separate from mainHandler so onDestroy can clear only its pending
        // callbacks.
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
            getSupportActionBar().setTitle("Select App");
        }

        toolbar.setNavigationOnClickListener(new CalendarClickListener(this, 2));

        this.appListView.setLayoutManager(new LinearLayoutManager(this));
        this.allApps = new ArrayList();
        this.filteredApps = new ArrayList();
        // The adapter and the activity share one filteredApps list instance.
        this.appAdapter = new AppListAdapter2(this, this.filteredApps);
        this.appListView.setAdapter(this.appAdapter);

        this.searchInput.addTextChangedListener(new SearchTextWatcher(3, this));

        // The optional buttons are wired only when the layout contains them.
        if (this.selectAllButton != null) {
            this.selectAllButton.setOnClickListener(new CalendarClickListener(this, 0));
        }
        if (this.clearButton != null) {
            this.clearButton.setOnClickListener(new CalendarClickListener(this, 1));
        }

        this.searchInput.setOnEditorActionListener(new ActivitySearchEditorListener(2, this));
        this.searchInput.setOnFocusChangeListener(new FocusChangeListener(4, this));

        if (this.backButton != null) {
            this.backButton.setOnClickListener(new CalendarClickListener(this, 3));
        }

        // UI preparation is posted to the main thread and the app load is queued on the executor.
        runOnUiThread(new CalendarTaskRunnable(this, 5));
        this.executor.execute(new CalendarTaskRunnable(this, 6));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.executor != null && !this.executor.isShutdown()) {
            // After shutdown, later applyFilter calls would be rejected, so filtering is only
            // valid while the activity lives.
            this.executor.shutdown();
        }
        if (this.callbackHandler != null) {
            // This drops every pending callback so none touch destroyed views.
            this.callbackHandler.removeCallbacksAndMessages(null);
        }
    }

    public static String describeApp(String packageName, String appName) {
        // Calendar is checked first, so this picker labels calendar packages before any other
        // keyword.
        if (packageName.contains("calendar")) {
            return "Calendar app";
        }
        if (packageName.contains("clock") || packageName.contains("deskclock")) {
            return "Clock app";
        }
        if (packageName.contains("calculator")) {
            return "Calculator app";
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
        return WidgetIntents.concat("Tap widget to open ", appName);
    }

    public static boolean isKnownWidgetApp(String packageName) {
        // This is a case-sensitive substring match against a fixed keyword list.
        if (packageName.contains("clock") || packageName.contains("deskclock") || packageName.contains("calendar") || packageName.contains("calculator") || packageName.contains("camera") || packageName.contains("contacts") || packageName.contains("dialer") || packageName.contains("messages") || packageName.contains("phone") || packageName.contains("settings") || packageName.contains("gallery") || packageName.contains("music") || packageName.contains("weather") || packageName.contains("launcher")) {
            return true;
        }
        return false;
    }
}
