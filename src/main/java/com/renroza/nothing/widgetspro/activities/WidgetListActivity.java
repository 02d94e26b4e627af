package com.renroza.nothing.widgetspro.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.adapter.WidgetListAdapter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textview.MaterialTextView;

import app.icons.BaseWidgetListFragment;
import app.icons.DismissDialogListener;
import widgetids.WidgetUtils;

/**
 * Lists the widgets of one category in tabs and passes permission results to the visible tab's
 * adapter.
 */
public class WidgetListActivity extends AppCompatActivity {
    public String category;
    public String widgetName;
    public static final int DEFAULT_RESULT = 0;
    public ViewPager2 tabPager;
    public TabLayout tabLayout;
    /**
     * Inflates the float_dialog layout into a rounded dialog with a "Got it" button that dismisses
     * it.
     */
    public final void showFirstRunInfo() {
        View view = LayoutInflater.from(this).inflate(R.layout.float_dialog, null);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.RoundedMaterialDialog);
        builder.setView(view);
        builder.setPositiveButton("Got it", new DismissDialogListener(6));
        Dialog dialog = builder.create();

        Window window = dialog.getWindow();
        // getWindow can return null; the animation style is applied only when a window exists.
        if (window != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.windowAnimations = R.style.DialogAnimation;
        }

        dialog.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate, while the other activities here enable it
        // after.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget);

        // Both extras can be null when the intent does not carry them; a null category gives an
        // empty title.
        category = getIntent().getStringExtra("category");
        widgetName = getIntent().getStringExtra("widgetName");

        MaterialTextView titleTextView = findViewById(R.id.toolbarTitle);
        titleTextView.setText(category);

        findViewById(R.id.backButton).setOnClickListener(new WidgetListClickListener(this, 0));
        findViewById(R.id.searchButton).setOnClickListener(new WidgetListClickListener(this, 1));

        tabPager = findViewById(R.id.tabPager);
        tabLayout = findViewById(R.id.tabLayout);

        TabPagerAdapter adapter = new TabPagerAdapter(2, this);
        tabPager.setAdapter(adapter);

        new TabLayoutMediator(tabLayout, tabPager, new MultiTypeFactory(12)).attach();

        SharedPreferences preferences = getSharedPreferences("com.renroza.materialyou.widgetspro.preferences", Context.MODE_PRIVATE);
        // A missing flag counts as true, so the dialog shows on the first open; it is then stored
        // as false and never shown again.
        boolean isFirstWidgetInfoShown = preferences.getBoolean("isFirstWidgetInfoShown", true);

        if (isFirstWidgetInfoShown) {
            showFirstRunInfo();
            preferences.edit().putBoolean("isFirstWidgetInfoShown", false).apply();
        }

    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // ViewPager2 tags its page fragments as "f" + position
        String fragmentTag = "f" + tabPager.getCurrentItem();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment instanceof BaseWidgetListFragment) {
            WidgetListAdapter adapter = ((BaseWidgetListFragment) fragment).adapter;
            // Only request code 1001 is handled; other codes just reach super.
            if (adapter != null && requestCode == 1001) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Class<?> targetClass = adapter.targetClass;
                    // Pins the widget once the permission is granted, then clears the pending
                    // state so a later result cannot pin it again.
                    if (targetClass != null) {
                        adapter.requestPermissionAndPin(null, targetClass);
                        adapter.targetClass = null;
                        adapter.pendingPermission = null;
                    }
                } else {
                    String pendingPermission = adapter.pendingPermission;
                    // Shows only the part after the last dot, e.g. "android.permission.CAMERA"
                    // becomes "CAMERA"; with no pending permission the word is "required".
                    int lastDotIndex = pendingPermission != null ? pendingPermission.lastIndexOf(".") : 0;
                    String permissionName = pendingPermission != null ? pendingPermission.substring(lastDotIndex + 1) : "required";
                    String message = WidgetUtils.formatMessage(permissionName, " permission required for this widget");
                    Toast.makeText(adapter.context, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
