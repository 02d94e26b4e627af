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
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import intents.WidgetIntents;
import listeners.FocusChangeListener;
import helpers.PrefsHelper;
import insets.InsetsListener;
import app.icons.SearchTextWatcher;

/**
 * Screen for choosing gallery apps; loading and filtering run on a single background executor, and
 * results are posted back to the main thread.
 */
public class GallerySelectActivity extends AppCompatActivity {

    /**
     * Zero is the mode that applies no filter.
     */
    public static final int FILTER_MODE_ALL = 0;

    public RecyclerView galleryRecyclerView;
    public AppListAdapter2 adapter;
    public ArrayList allApps;
    public ArrayList filteredApps;
    public TextInputEditText searchInput;
    public MaterialButton selectAllButton;
    public MaterialButton cancelButton;
    public MaterialButton doneButton;
    public SharedPreferences prefs;
    public ActionRunnable pendingTask;
    public MaterialTextView countText;
    public ExecutorService executor;
    public Handler mainHandler;
    public NestedScrollView scrollView;
    public LinearLayout contentLayout;
    public LinearLayout loadingLayout;
    public Handler delayHandler;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_select_gallery);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new InsetsListener(27));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A single thread keeps the initial load and every filter pass in submission order, so a
        // later query never finishes before an earlier one.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        // A second main-thread handler, separate from mainHandler, so onDestroy can clear every
        // pending delayed callback at once.
        delayHandler = new Handler(Looper.getMainLooper());

        // Initialize views
        contentLayout = findViewById(R.id.content);
        scrollView = findViewById(R.id.scroll);
        loadingLayout = findViewById(R.id.loading_layout);
        CircularProgressIndicator progressBar = findViewById(R.id.progressBar);
        countText = findViewById(R.id.count_text);
        galleryRecyclerView = findViewById(R.id.items_rv);
        searchInput = findViewById(R.id.search_input);
        selectAllButton = findViewById(R.id.select_all);
        cancelButton = findViewById(R.id.cancel);
        doneButton = findViewById(R.id.done);

        MaterialToolbar appBarLayout = findViewById(R.id.header);

        // Setup toolbar
        setSupportActionBar(appBarLayout);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Select Gallery App");
        }
        appBarLayout.setNavigationOnClickListener(new SimpleClickListener(this, 2));

        galleryRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        allApps = new ArrayList<>();
        filteredApps = new ArrayList<>();
        // The adapter holds filteredApps itself, so filtering must change that list in place
        // rather than replace it, or the adapter keeps showing the old list.
        adapter = new AppListAdapter2(this, filteredApps);
        galleryRecyclerView.setAdapter(adapter);

        searchInput.addTextChangedListener(new SearchTextWatcher(4, this));

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new SimpleClickListener(this, 0));
        }

        if (selectAllButton != null) {
            selectAllButton.setOnClickListener(new SimpleClickListener(this, 1));
        }

        searchInput.setOnEditorActionListener(new ActivitySearchEditorListener(3, this));

        searchInput.setOnFocusChangeListener(new FocusChangeListener(5, this));

        if (doneButton != null) {
            doneButton.setOnClickListener(new SimpleClickListener(this, 3));
        }

        // Runs after all listeners are attached, so the first UI state is set with the views
        // ready.
        runOnUiThread(new DelayedTask(this, 5));

        // The app list loads off the main thread; allApps stays empty until this task finishes.
        executor.execute(new DelayedTask(this, 6));
    }

    /**
     * Each keystroke queues one filter pass; on the single thread, passes run in the order typed.
     */
    public final void filterApps(String query) {
        executor.execute(new ActionRunnable(3, this, query));
    }

    /**
     * Builds the count label, for example "3 of 12 gallery apps match "ph"" when a query narrows
     * the list.
     */
    public final void updateCountText() {
        if (countText != null) {
            int totalCount = allApps.size();
            int filteredCount = filteredApps.size();
            // A missing search field counts as an empty query, which shows the total-available
            // wording.
            String query = searchInput != null ? PrefsHelper.textOf(searchInput) : "";

            String text;
            if (query.isEmpty()) {
                text = PrefsHelper.countLabel(
                        totalCount, " gallery apps available");
            } else {
                // A query that matches every app gets the shorter "found" wording instead of "N of
                // N".
                if (totalCount == filteredCount) {
                    text = PrefsHelper.countLabel(
                            totalCount, " gallery apps found");
                } else {
                    text = filteredCount + " of " + totalCount +
                            " gallery apps match \"" + query + "\"";
                }
            }

            countText.setText(text);
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Shutdown lets a running task finish but refuses new work, so filter calls made after
        // destroy are rejected.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        if (delayHandler != null) {
            // A null token removes every pending callback and message, so no delayed work touches
            // views after destroy.
            delayHandler.removeCallbacksAndMessages(null);
        }
    }

    // Short description for an app, chosen from its lower-cased name
    public static String getAppDescription(String nameLower, String appName) {
        if (nameLower.contains("gallery") || nameLower.contains("photos")) {
            return "Gallery app";
        }
        if (nameLower.contains("image") || nameLower.contains("picture")) {
            return "Image viewer app";
        }
        if (nameLower.contains("media")) {
            return "Media gallery app";
        }
        if (nameLower.contains("album")) {
            return "Photo album app";
        }
        if (nameLower.contains("camera")) {
            return "Camera app";
        }
        if (nameLower.contains("music")) {
            return "Music app";
        }
        if (nameLower.contains("video")) {
            return "Video player app";
        }
        return WidgetIntents.concat("Tap widget to open ", appName);
    }

    /**
     * Matching is case-sensitive, so callers must pass a lower-cased name.
     */
    public static boolean isGalleryLike(String name) {
        return name.contains("gallery") ||
                name.contains("photos") ||
                name.contains("image") ||
                name.contains("picture") ||
                name.contains("media") ||
                name.contains("album");
    }

    /**
     * Wider than isGalleryLike: it also accepts common system apps such as camera, dialer,
     * settings and clock.
     */
    public static boolean isLikelyAppMatch(String appName) {
        return appName.contains("gallery") ||
                appName.contains("photos") ||
                appName.contains("image") ||
                appName.contains("picture") ||
                appName.contains("media") ||
                appName.contains("album") ||
                appName.contains("camera") ||
                appName.contains("contacts") ||
                appName.contains("dialer") ||
                appName.contains("messages") ||
                appName.contains("phone") ||
                appName.contains("settings") ||
                appName.contains("music") ||
                appName.contains("weather") ||
                appName.contains("launcher") ||
                appName.contains("clock") ||
                appName.contains("calendar") ||
                appName.contains("calculator");
    }
}
