package com.renroza.nothing.widgetspro.activities;

import androidx.core.view.ViewCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.activity.EdgeToEdge;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listeners.FocusChangeListener;
import helpers.PrefsHelper;
import insets.InsetsListener;
import app.icons.SearchTextWatcher;

/**
 * Screen for choosing the app the TikTok widgets open ("selected_tiktok_app"); written from its
 * callers (TikTokLoadRunnable, TikTokClickListener, SearchTextWatcher 9, ActionRunnable 23-25,
 * FilterResultRunnable 17, ActivitySearchEditorListener 6, AppListAdapter2 mode 6) and its twin
 * GallerySelectActivity. Loading and filtering run on one background executor.
 */
public class TikTokSelectActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;

    public RecyclerView appsList;
    public AppListAdapter2 adapter;
    public ArrayList allApps;
    public ArrayList filteredApps;
    public TextInputEditText searchInput;
    public MaterialButton refreshButton;
    public SharedPreferences prefs;
    public ActionRunnable pendingTask;
    public MaterialTextView countText;
    public ExecutorService executor;
    public Handler mainHandler;
    public Handler uiHandler;
    public NestedScrollView scrollView;
    public LinearLayout headerLayout;
    public LinearLayout emptyState;

    /**
     * TikTok ships under several packages (musically, trill, aweme).
     */
    public static boolean isTikTokPackage(String packageName) {
        // Matching is case-sensitive and by substring, e.g. "com.example.tiktokviewer" also
        // counts. A null name throws NullPointerException.
        return packageName.contains("tiktok") || packageName.contains("musically") || packageName.startsWith("com.ss.android.ugc");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_select_tiktok);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new InsetsListener(28));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // One thread runs the tasks in the order they are submitted. The initial load therefore
        // finishes before any filter pass, and passes never overlap.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        // Both handlers post to the main looper; onDestroy drops pending work only from uiHandler.
        uiHandler = new Handler(Looper.getMainLooper());

        headerLayout = findViewById(R.id.tiktok_loading);
        scrollView = findViewById(R.id.tiktok_scroll);
        emptyState = findViewById(R.id.tiktok_empty);
        countText = findViewById(R.id.tiktok_count);
        appsList = findViewById(R.id.tiktok_list);
        searchInput = findViewById(R.id.tiktok_search_input);
        refreshButton = findViewById(R.id.tiktok_clear);
        MaterialButton searchButton = findViewById(R.id.tiktok_search);
        MaterialToolbar toolbar = findViewById(R.id.tiktok_toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Select TikTok App");
        }
        toolbar.setNavigationOnClickListener(new TikTokClickListener(this, 1));

        appsList.setLayoutManager(new LinearLayoutManager(this));
        allApps = new ArrayList<>();
        filteredApps = new ArrayList<>();
        // The adapter holds filteredApps itself, so filtering changes that list in place.
        adapter = new AppListAdapter2(this, filteredApps);
        appsList.setAdapter(adapter);

        searchInput.addTextChangedListener(new SearchTextWatcher(9, this));
        // The refresh and search buttons may be absent from the layout; the other views are used
        // without a check.
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new TikTokClickListener(this, 0));
        }
        if (searchButton != null) {
            searchButton.setOnClickListener(new TikTokClickListener(this, 3));
        }
        searchInput.setOnEditorActionListener(new ActivitySearchEditorListener(6, this));
        searchInput.setOnFocusChangeListener(new FocusChangeListener(6, this));

        // Mode 4 shows the loading header; mode 5 loads the apps off the main thread.
        runOnUiThread(new TikTokLoadRunnable(this, 4));
        // runOnUiThread runs at once when called on the main thread, as here. The loading header
        // is therefore shown before the load is queued.
        executor.execute(new TikTokLoadRunnable(this, 5));
    }

    /**
     * Each query queues one filter pass (ActionRunnable 24) on the single thread.
     */
    public final void queryApps(String query) {
        // Passes run one after another, so the pass for the last query typed finishes last and its
        // result stays.
        executor.execute(new ActionRunnable(24, this, query));
    }

    /**
     * This must run on the main thread, as it sets view text. An empty query reads "apps
     * available". A query matching every app reads "apps found", otherwise e.g. "12 of 40 apps
     * match "tik"".
     */
    public final void updateCountText() {
        if (countText != null) {
            int totalCount = allApps.size();
            int filteredCount = filteredApps.size();
            String query = searchInput != null ? PrefsHelper.textOf(searchInput) : "";
            String text;
            if (query.isEmpty()) {
                text = PrefsHelper.countLabel(totalCount, " apps available");
            } else if (totalCount == filteredCount) {
                text = PrefsHelper.countLabel(totalCount, " apps found");
            } else {
                text = filteredCount + " of " + totalCount + " apps match \"" + query + "\"";
            }
            countText.setText(text);
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed so that it applies to the closing
        // screen.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdown accepts no new tasks, but already queued loads and filter passes still run.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        if (uiHandler != null) {
            // A null token removes every pending callback and message of this handler.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }
}
