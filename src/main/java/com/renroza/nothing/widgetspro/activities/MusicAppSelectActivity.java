package com.renroza.nothing.widgetspro.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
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
import java.util.List;

import insets.InsetsListener;

/**
 * Lists launchable apps whose package name matches a music keyword, with search by name or
 * package.
 */
public class MusicAppSelectActivity extends AppCompatActivity {
    
    // Known music apps (package name, display name)
    public static final String[][] APPS = {
        {"com.apple.android.music", "Apple Music"},
        {"com.amazon.bueller.music", "Amazon Music"},
        {"com.tidal.android", "Tidal"},
        
        {"com.deezer.android", "Deezer"},
        {"com.beatport.android", "Beatport"},
    };
    
    public RecyclerView appList;
    public MusicAppAdapter adapter;
    public ArrayList allApps;  // Store all apps
    public ArrayList filteredApps;  // Store filtered apps for display
    // Minified library type (a3.b) in the first commit; nothing reads or sets this field.
    public Object helper;
    public LinearLayout loadingLayout;
    public NestedScrollView mainContent;
    public LinearLayout emptyStateLayout;
    public TextInputEditText searchField;
    public MaterialTextView appsCountText;
    public SharedPreferences prefs;
    public java.util.concurrent.ExecutorService executor;
    public android.os.Handler mainHandler;
    public MaterialButton clearSearchEmptyButton;
    public MaterialButton searchButton;
    public MaterialButton clearSearchButton;
    public android.os.Handler handler;
    
    /**
     * Case-sensitive substring match on the package name only. For example, "com.spotify.music"
     * matches through both "music" and "spotify".
     */
    public static boolean isMusicApp(String packageName) {
        return packageName.contains("music") || 
               packageName.contains("spotify") || 
               packageName.contains("youtube") ||
               packageName.contains("gaana") ||
               packageName.contains("jiosavn") ||
               packageName.contains("wynk") ||
               packageName.contains("soundcloud") ||
               packageName.contains("pandora") ||
               packageName.contains("tidal") ||
               packageName.contains("deezer");
    }
    
    /**
     * Builds one of three texts, such as "12 apps available", "12 apps found" or "3 of 12 apps
     * match "sp"". The null checks let it run before the views are bound.
     */
    public void updateCountText() {
        if (appsCountText != null) {
            int totalApps = allApps.size();
            int filteredCount = filteredApps.size();
            String searchQuery = searchField != null ? searchField.getText().toString().trim() : "";
            
            String countText;
            if (searchQuery.isEmpty()) {
                countText = totalApps + " apps available";
            } else if (totalApps == filteredCount) {
                countText = totalApps + " apps found";
            } else {
                countText = filteredCount + " of " + totalApps + " apps match \"" + searchQuery + "\"";
            }
            
            appsCountText.setText(countText);
        }
    }

    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed has already finished the activity, so this sets the exit animation.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_select);

        // Handle edge-to-edge insets
        View mainView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, new InsetsListener(11));

        // Initialize SharedPreferences
        prefs = getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        
        // Initialize ExecutorService for background tasks
        executor = java.util.concurrent.Executors.newSingleThreadExecutor();

        // Initialize Handler for UI thread operations
        mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        // Both handlers post to the main looper. onDestroy clears only this one's queue.
        handler = new android.os.Handler(Looper.getMainLooper());


        // Initialize views
        loadingLayout = findViewById(R.id.loadingLayout);
        mainContent = findViewById(R.id.listContainer);
        emptyStateLayout = findViewById(R.id.emptyLayout);
        CircularProgressIndicator progressBar = findViewById(R.id.progressIndicator);
        appsCountText = findViewById(R.id.resultCountText);
        appList = findViewById(R.id.appList);
        searchField = findViewById(R.id.searchInput);
        searchButton = findViewById(R.id.deselectAllButton);
        clearSearchButton = findViewById(R.id.selectAllButton);
        clearSearchEmptyButton = findViewById(R.id.refreshButton);
        
        // Setup toolbar
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Select Music App");
        }
        
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });
        
        appList.setLayoutManager(new LinearLayoutManager(this));
        allApps = new ArrayList();
        filteredApps = new ArrayList();
        // The adapter holds this exact filteredApps list. It must be changed in place with clear
        // and addAll, never reassigned, or the view keeps the old list.
        adapter = new MusicAppAdapter(this, filteredApps);
        appList.setAdapter(adapter);
        
        // Setup search functionality
        searchField.addTextChangedListener(new FieldTextWatcher(12, this));
        
        // Clear search button
        if (clearSearchButton != null) {
            clearSearchButton.setOnClickListener(v -> {
                searchField.setText("");
                searchField.requestFocus();
            });
        }
        
        // Search button click
        if (searchButton != null) {
            searchButton.setOnClickListener(v -> {
                String query = searchField.getText().toString().trim();
                filterApps(query);
                // Hide keyboard
                android.view.inputmethod.InputMethodManager imm = 
                    (android.view.inputmethod.InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            });
        }
        
        // Search on action done (keyboard enter)
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            // Only the search action is consumed. Returning false for any other action leaves the
            // default handling in place.
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                String query = searchField.getText().toString().trim();
                filterApps(query);
                // Hide keyboard
                android.view.inputmethod.InputMethodManager imm = 
                    (android.view.inputmethod.InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                return true;
            }
            return false;
        });
        
        // Clear search button in empty state
        if (clearSearchEmptyButton != null) {
            clearSearchEmptyButton.setOnClickListener(v -> {
                searchField.setText("");
                searchField.requestFocus();
            });
        }
        
        // onCreate already runs on the UI thread, so this runs at once.
        runOnUiThread(this::showLoading);
        
        // Load apps in background
        executor.execute(() -> {
            ArrayList appList = getInstalledMusicApps();
            
            mainHandler.post(() -> {
                allApps.clear();
                allApps.addAll(appList);
                // Any query typed while loading is not reapplied here, so the full list is shown
                // until the next filter.
                filteredApps.clear();
                filteredApps.addAll(appList);
                adapter.notifyDataSetChanged();
                
                // Update apps count
                updateCountText();
                
                // Hide loading, show content
                hideLoadingAndShowContent();
            });
        });
    }
    
   
    
    private ArrayList getInstalledMusicApps() {
        ArrayList appList = new ArrayList();
        PackageManager pm = getPackageManager();
        // These names label the row positions below. The sort and filterApps read index 0 for the
        // name and 1 for the package, so the order must stay.
        String[] projection = new String[]{
            "app_name", "package_name", "icon_data", "has_notifications", 
            "has_full_brightness", "has_vibrate", "has_led", "show_native_title", "is_selected"
        };

        // Only activities with a launcher entry are found. An app with two launcher activities
        // produces two rows.
        Intent mainIntent = new Intent("android.intent.action.MAIN", null);
        mainIntent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> allApps = pm.queryIntentActivities(mainIntent, 0);
    
        for (ResolveInfo info : allApps) {
            String pkgName = info.activityInfo.packageName; // for queryIntentActivities
    
            // if a music-related app:
            if (isMusicApp(pkgName)) {
                Object[] row = new Object[projection.length];

                ApplicationInfo appInfo = null;

                // Set app name
                String appName;
                // If the package can't be looked up, the label falls back to the activity's own
                // label.
                try {
                    appInfo = pm.getApplicationInfo(pkgName, 0);
                } catch (PackageManager.NameNotFoundException ignored) {}

                if (appInfo != null) {
                    appName = pm.getApplicationLabel(appInfo).toString();
                } else {
                    appName = info.loadLabel(pm).toString();
                }

                row[0] = appName;                  // app_name
                row[1] = pkgName;                  // package_name
                // The icon is kept in the row as a string produced by UI_Methods.drawableToBase64.
                row[2] = UI_Methods.drawableToBase64(info.loadIcon(pm)); // icon_data
                row[3] = true;                     // has_notifications
                row[4] = true;                     // has_full_brightness
                row[5] = true;                     // has_vibrate
                row[6] = true;                     // has_led
                row[7] = true;                     // show_native_title
                // is_selected is the string "0", unlike the boolean flags, so readers must compare
                // it as a string.
                row[8] = "0";                  // is_selected (unselected by default)

                appList.add(row);
            }
        }

        // Sorting ignores case, so "amazon" and "Apple" order by letter, not by capitalisation.
        appList.sort((o1, o2) -> {
            String name1 = (String) ((Object[]) o1)[0];
            String name2 = (String) ((Object[]) o2)[0];
            return name1.compareToIgnoreCase(name2);
        });

        return appList;
    }
    
    public void filterApps(String query) {
        filteredApps.clear();
        
        // A null or empty query restores the full list. The callers trim the query first.
        if (query == null || query.isEmpty()) {
            // Show all apps
            filteredApps.addAll(allApps);
        } else {
            // Filter apps based on search query
            String lowerQuery = query.toLowerCase().trim();
            for (Object appObj : allApps) {
                Object[] appData = (Object[]) appObj;
                String appName = ((String) appData[0]).toLowerCase();
                String packageName = ((String) appData[1]).toLowerCase();
                
                // Search in app name and package name
                if (appName.contains(lowerQuery) || packageName.contains(lowerQuery)) {
                    filteredApps.add(appObj);
                }
            }
        }
        
        adapter.notifyDataSetChanged();

        // Update apps count
        updateCountText();

        // Show/hide empty state
        if (filteredApps.isEmpty()) {
            // hideContent only reveals the empty-state layout. showEmptyState then hides
            // mainContent and plays the fade.
            hideContent();
            showEmptyState();
        } else {
            hideEmptyState();
            showContent();
        }
    }
    
    private void showLoading() {
        if (loadingLayout != null) loadingLayout.setVisibility(View.VISIBLE);
        if (emptyStateLayout != null) emptyStateLayout.setVisibility(View.GONE);
        if (mainContent != null) mainContent.setVisibility(View.GONE);
    }
    
    private void hideLoadingAndShowContent() {
        if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);
        if (mainContent != null) mainContent.setVisibility(View.VISIBLE);
        // mainContent was just made visible. showEmptyState hides it again when nothing matched.
        if (filteredApps.isEmpty()) {
            showEmptyState();
        } else {
            hideEmptyState();
        }
    }
    
    private void showContent() {
        if (mainContent != null) mainContent.setVisibility(View.VISIBLE);
        if (emptyStateLayout != null) emptyStateLayout.setVisibility(View.GONE);
    }
    
    /**
     * Despite its name, this only makes the empty-state layout visible and leaves mainContent as
     * it is.
     */
    private void hideContent() {
        if (emptyStateLayout != null) emptyStateLayout.setVisibility(View.VISIBLE);
    }
    
    private void showEmptyState() {
        if (mainContent != null) mainContent.setVisibility(View.GONE);
        if (emptyStateLayout != null) {
            emptyStateLayout.setVisibility(View.VISIBLE);
            // Apply fade in animation
            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            // The fade replays each time the empty state is shown, including on repeated searches.
            emptyStateLayout.startAnimation(fadeIn);
        }
    }
    
    private void hideEmptyState() {
        if (emptyStateLayout != null) emptyStateLayout.setVisibility(View.GONE);
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clean up ExecutorService
        if (executor != null && !executor.isShutdown()) {
            // shutdown does not interrupt a load that is already running.
            executor.shutdown();
        }
        
        // Clean up Handler
        if (handler != null) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
