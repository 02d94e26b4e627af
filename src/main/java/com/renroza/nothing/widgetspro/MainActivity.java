package com.renroza.nothing.widgetspro;

import com.google.android.material.color.DynamicColors;
import com.google.android.material.color.DynamicColorsOptions;

import androidx.core.view.ViewCompat;

import app.icons.SettingsFragment;
import app.icons.WidgetPickerFragment;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterOvalR;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidget;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidgetR;
import com.renroza.nothing.widgetspro.helper.DonationDialogListener;
import com.renroza.nothing.widgetspro.helper.HelpFaqHandler;
import com.renroza.nothing.widgetspro.helper.TutorialHandler;
import com.renroza.nothing.widgetspro.helper.WelcomeOfferHandler;
import com.renroza.nothing.widgetspro.helper.WidgetUpdater;
import com.renroza.nothing.widgetspro.services.ScreenMonitorService;
import com.renroza.nothing.widgetspro.services.StepCounterServiceOval;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import androidx.activity.EdgeToEdge;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;

import widgetids.WidgetUtils;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Iterator;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import callbacks.SharedCallback;

import app.widget4.StepCounterOvalWidget;

import inject.activity.ActivityHook;

import patch.process.ProcessHook;

import main.AboutFragment;
import app.ui.main.MainPermissionTask;
import app.ui.main.MainDialogClickListener;
import app.ui.main.PermissionRequestClickListener;
import app.ui.main.UpdateResultListener;
import app.ui.main.UpdateStateHandler;

public class MainActivity extends AppCompatActivity implements DonationDialogListener {
    public static final int NONE = 0;
    public AppUpdateManager updateManager;
    public UpdateStateHandler installListener;
    public HelpFaqHandler helpFaqHandler;
    public BottomNavigationView bottomNavigation;
    public FragmentManager fragmentManager;
    public TutorialHandler tutorialHandler;
    public WelcomeOfferHandler welcomeOfferHandler;
    public Dialog permissionDialog;
    public boolean permissionRequested;

    public MainActivity() {
        // Launchers must be registered before the activity is created, so this happens in the
        // constructor rather than in onCreate.
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), new SharedCallback(3));
        permissionRequested = false;
    }

    public final void showFragment(Fragment fragment) {
        // Transaction is built directly with enter and exit animations set and no pop animations
        // (anim ids by name: aapt keeps type 1 for attrs, so 0x7f01.... cannot be pinned);
        // it replaces the container content without being added to the back stack.
        this.fragmentManager.beginTransaction().setReorderingAllowed(true)
                .setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment, 0, 0)
                .replace(R.id.fragment_container, fragment, null)
                // commit (not commitAllowingStateLoss) fails if state was already saved rather
                // than silently dropping it.
                .commit();
    }

    public final void startImmediateUpdate(AppUpdateInfo updateInfo) {
        try {
            // Request code 123 identifies the update flow in onActivityResult; any failure
            // here is only logged, never rethrown.
            this.updateManager.startUpdateFlowForResult(updateInfo, this, AppUpdateOptions.defaultOptions(1), 123);
        } catch (Exception e) {
            Log.e("Update", "Failed to start immediate update", e);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After returning from the settings screens for codes 1001 or 1002, a one-second delay
        // gives the system time to apply the permission before the follow-up task checks it.
        if (requestCode == 1001) {
            new Handler().postDelayed(new MainPermissionTask(this, 2), 1000L);
        } else if (requestCode == 1002) {
            new Handler().postDelayed(new MainPermissionTask(this, 0), 1000L);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Edge-to-edge must be enabled before super.onCreate so the window is configured before
        // the theme and content are attached.
        EdgeToEdge.enable(this);
        super.onCreate(bundle);
        // Dynamic colour is applied before setContentView so inflated views pick up the overlay.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("material_you", false)) {
            DynamicColorsOptions options = new DynamicColorsOptions.Builder().build();
            DynamicColors.applyToActivityIfAvailable(this, options);
        }
        // Keep the screen on while this activity is visible
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main_screen);
        View mainView = findViewById(R.id.main);
        SharedCallback insetsListener = new SharedCallback(4);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, insetsListener);
        this.helpFaqHandler = new HelpFaqHandler(this);
        this.tutorialHandler = new TutorialHandler(this);
        this.welcomeOfferHandler = new WelcomeOfferHandler(this);
        // Widget-launched intents carry this extra; when true, onCreate shows a permission dialog
        // and skips the delayed permission task at the end.
        this.permissionRequested = getIntent().getBooleanExtra("request_permission", false);
        // The update manager is created once per process, bound to the application context so it
        // does not hold this activity.
        this.updateManager = AppUpdateManagerFactory.create(this);
        UpdateStateHandler updateStateHandler = new UpdateStateHandler(this);
        this.installListener = updateStateHandler;
        // Registration is undone in onDestroy; without that the manager would keep a reference to
        // a destroyed activity.
        this.updateManager.registerListener(updateStateHandler);
        Task<AppUpdateInfo> updateTask = this.updateManager.getAppUpdateInfo();
        UpdateResultListener updateResultListener = new UpdateResultListener(this, 0);
        updateTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, updateResultListener);
        SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        boolean isFirstLaunch = sharedPreferences.getBoolean("isFirstLaunch", true);
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        // Integer.MAX_VALUE asks for every running service so the scan cannot miss the monitor
        // service.
        Iterator<ActivityManager.RunningServiceInfo> it = activityManager.getRunningServices(Integer.MAX_VALUE).iterator();
        boolean alreadyRunning = false;
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (ScreenMonitorService.class.getName().equals(it.next().service.getClassName())) {
                Log.d("MainActivity", "ScreenMonitorService is already running");
                alreadyRunning = true;
                break;
            }
        }
        // The service is started only when not found running, so reopening the activity does not
        // start it again.
        if (!alreadyRunning) {
            Log.d("MainActivity", "Starting ScreenMonitorService");
            Intent intent = new Intent(this, ScreenMonitorService.class);
            intent.putExtra("isFirstLaunch", isFirstLaunch);
            startForegroundService(intent);
            // The first-launch flag is cleared only after the service has been told it is a first
            // launch; if the service was already running the flag stays true.
            if (isFirstLaunch) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isFirstLaunch", false);
                editor.apply();
            }
        }
        this.fragmentManager = getSupportFragmentManager();
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        this.bottomNavigation = bottomNavigationView;
        bottomNavigationView.setOnItemSelectedListener(new UpdateResultListener(this, 2));
        // On recreation the fragment manager restores the previous fragment, so the default one is
        // only shown on a fresh start.
        if (bundle == null) {
            showFragment(new WidgetPickerFragment());
            this.bottomNavigation.setSelectedItemId(R.id.nav_widgets);
        }
        if (this.permissionRequested) {
            String permissionType = getIntent().getStringExtra("permission_type");
            if (permissionType != null) {
                // Each branch builds the same full-width dialog with its own text, icon and button
                // actions, then returns so the delayed permission task below never runs for
                // widget-launched requests.
                switch (permissionType) {
                    case "USAGE_STATS":
                        this.permissionDialog = new Dialog(this);
                        this.permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        this.permissionDialog.setContentView(R.layout.dialog_permission);
                        if (this.permissionDialog.getWindow() != null) {
                            this.permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                        ImageView imageView = this.permissionDialog.findViewById(R.id.dialog_icon);
                        ((MaterialTextView) this.permissionDialog.findViewById(R.id.dialog_title)).setText("Usage Stats Permission");
                        ((MaterialTextView) this.permissionDialog.findViewById(R.id.dialog_message)).setText("This widget needs access to usage stats to track screen time. Please enable it in the settings.");
                        CircularProgressIndicator progressIndicator = this.permissionDialog.findViewById(R.id.progress_bar);
                        MaterialButton cancelButton = this.permissionDialog.findViewById(R.id.btn_cancel);
                        MaterialButton allowButton = this.permissionDialog.findViewById(R.id.btn_allow);
                        imageView.setImageResource(R.drawable.ic_usage_permission);
                        cancelButton.setOnClickListener(new MainDialogClickListener(this, 1));
                        allowButton.setOnClickListener(new MainDialogClickListener(this, 2));
                        // Not cancelable, so the user must pick one of the two buttons.
                        this.permissionDialog.setCancelable(false);
                        this.permissionDialog.show();
                        if (this.permissionDialog.getWindow() != null) {
                            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                            layoutParams.copyFrom(this.permissionDialog.getWindow().getAttributes());
                            // The width is first set to match parent, then replaced by screen
                            // width minus a margin on each side; for example a 1080 px screen with
                            // a 40 px margin gives 1000 px.
                            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                            int dialogMargin = (int) getResources().getDimension(R.dimen.dialog_margin);
                            layoutParams.width = getResources().getDisplayMetrics().widthPixels - (dialogMargin * 2);
                            this.permissionDialog.getWindow().setAttributes(layoutParams);
                            return;
                        }
                        return;
                    case "ACTIVITY_RECOGNITION":
                        this.permissionDialog = new Dialog(this);
                        this.permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        this.permissionDialog.setContentView(R.layout.dialog_permission);
                        if (this.permissionDialog.getWindow() != null) {
                            this.permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                        ImageView imageView2 = this.permissionDialog.findViewById(R.id.dialog_icon);
                        ((MaterialTextView) this.permissionDialog.findViewById(R.id.dialog_title)).setText("Step Counter Permission");
                        ((MaterialTextView) this.permissionDialog.findViewById(R.id.dialog_message)).setText("This widget needs permission to track your steps");
                        CircularProgressIndicator progressIndicator2 = this.permissionDialog.findViewById(R.id.progress_bar);
                        MaterialButton cancelButton2 = this.permissionDialog.findViewById(R.id.btn_cancel);
                        MaterialButton allowButton2 = this.permissionDialog.findViewById(R.id.btn_allow);
                        imageView2.setImageResource(R.drawable.ic_activity_permission);
                        cancelButton2.setOnClickListener(new MainDialogClickListener(this, 0));
                        allowButton2.setOnClickListener(new PermissionRequestClickListener(this, cancelButton2, allowButton2, progressIndicator2, 0));
                        this.permissionDialog.setCancelable(false);
                        this.permissionDialog.show();
                        if (this.permissionDialog.getWindow() != null) {
                            WindowManager.LayoutParams layoutParams2 = new WindowManager.LayoutParams();
                            layoutParams2.copyFrom(this.permissionDialog.getWindow().getAttributes());
                            layoutParams2.width = WindowManager.LayoutParams.MATCH_PARENT;
                            int dialogMargin2 = (int) getResources().getDimension(R.dimen.dialog_margin);
                            layoutParams2.width = getResources().getDisplayMetrics().widthPixels - (dialogMargin2 * 2);
                            this.permissionDialog.getWindow().setAttributes(layoutParams2);
                            return;
                        }
                        return;
                    case "NOTIFICATION_LISTENER":
                        this.permissionDialog = new Dialog(this);
                        this.permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        this.permissionDialog.setContentView(R.layout.dialog_permission);
                        if (this.permissionDialog.getWindow() != null) {
                            this.permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                        ImageView imageView3 = this.permissionDialog.findViewById(R.id.dialog_icon);
                        ((MaterialTextView) this.permissionDialog.findViewById(R.id.dialog_title)).setText("Music Control Permission");
                        ((MaterialTextView) this.permissionDialog.findViewById(R.id.dialog_message)).setText("This widget needs permission to control music playback. Please enable notification access in settings.");
                        CircularProgressIndicator progressIndicator3 = this.permissionDialog.findViewById(R.id.progress_bar);
                        MaterialButton cancelButton3 = this.permissionDialog.findViewById(R.id.btn_cancel);
                        MaterialButton allowButton3 = this.permissionDialog.findViewById(R.id.btn_allow);
                        imageView3.setImageResource(R.drawable.ic_notification_permission);
                        cancelButton3.setOnClickListener(new MainDialogClickListener(this, 5));
                        allowButton3.setOnClickListener(new MainDialogClickListener(this, 6));
                        this.permissionDialog.setCancelable(false);
                        this.permissionDialog.show();
                        if (this.permissionDialog.getWindow() != null) {
                            WindowManager.LayoutParams layoutParams3 = new WindowManager.LayoutParams();
                            layoutParams3.copyFrom(this.permissionDialog.getWindow().getAttributes());
                            layoutParams3.width = WindowManager.LayoutParams.MATCH_PARENT;
                            int dialogMargin3 = (int) getResources().getDimension(R.dimen.dialog_margin);
                            layoutParams3.width = getResources().getDisplayMetrics().widthPixels - (dialogMargin3 * 2);
                            this.permissionDialog.getWindow().setAttributes(layoutParams3);
                            return;
                        }
                        return;
                    // Unknown or other permission types fall through here with the layout's
                    // default title, message and icon.
                    default:
                        this.permissionDialog = new Dialog(this);
                        this.permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        this.permissionDialog.setContentView(R.layout.dialog_permission);
                        if (this.permissionDialog.getWindow() != null) {
                            this.permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                        ImageView imageView4 = this.permissionDialog.findViewById(R.id.dialog_icon);
                        MaterialTextView titleView = this.permissionDialog.findViewById(R.id.dialog_title);
                        MaterialTextView messageView = this.permissionDialog.findViewById(R.id.dialog_message);
                        CircularProgressIndicator progressIndicator4 = this.permissionDialog.findViewById(R.id.progress_bar);
                        MaterialButton cancelButton4 = this.permissionDialog.findViewById(R.id.btn_cancel);
                        MaterialButton allowButton4 = this.permissionDialog.findViewById(R.id.btn_allow);
                        cancelButton4.setOnClickListener(new MainDialogClickListener(this, 4));
                        allowButton4.setOnClickListener(new PermissionRequestClickListener(this, cancelButton4, allowButton4, progressIndicator4, 1));
                        this.permissionDialog.setCancelable(false);
                        this.permissionDialog.show();
                        if (this.permissionDialog.getWindow() != null) {
                            WindowManager.LayoutParams layoutParams4 = new WindowManager.LayoutParams();
                            layoutParams4.copyFrom(this.permissionDialog.getWindow().getAttributes());
                            layoutParams4.width = WindowManager.LayoutParams.MATCH_PARENT;
                            int dialogMargin4 = (int) getResources().getDimension(R.dimen.dialog_margin);
                            layoutParams4.width = getResources().getDisplayMetrics().widthPixels - (dialogMargin4 * 2);
                            this.permissionDialog.getWindow().setAttributes(layoutParams4);
                            return;
                        }
                        return;
                }
            }
            // A null permission type also returns early, so no dialog and no delayed task run.
            return;
        }
        // The result of this read is discarded; it has no effect.
        getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getBoolean("isFirstLaunch", true);
        // The permission check is delayed 1.5 s on the main looper so the UI is laid out first.
        new Handler(Looper.getMainLooper()).postDelayed(new MainPermissionTask(this, 1), 1500L);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Either field can be null if onCreate did not reach registration, so both are checked.
        if (this.updateManager != null) {
            UpdateStateHandler updateStateHandler = this.installListener;
            if (updateStateHandler != null) {
                this.updateManager.unregisterListener(updateStateHandler);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Dialog dialog = this.permissionDialog;
        // Any permission dialog still on screen is closed whatever the outcome.
        if (dialog != null && dialog.isShowing()) {
            this.permissionDialog.dismiss();
        }
        if (requestCode == 2001) {
            // An empty result array means the request was interrupted and is treated as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                WidgetUpdater.updateAllWidgets(this);
                Toast.makeText(this, "Bluetooth permission granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Bluetooth permission required for this widget", Toast.LENGTH_SHORT).show();
            }
            // When opened only to request a permission from a widget, the activity closes once the
            // answer is in.
            if (this.permissionRequested) {
                finish();
                return;
            }
            return;
        }
        if (requestCode == 2002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // One intent is reused for each step-counter widget class, re-targeted before each
                // broadcast so every provider is refreshed.
                Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
                intent.setComponent(new ComponentName(this, StepCounterWidget.class));
                sendBroadcast(intent);
                intent.setComponent(new ComponentName(this, StepCounterWidgetR.class));
                sendBroadcast(intent);
                intent.setComponent(new ComponentName(this, StepCounterOvalWidget.class));
                sendBroadcast(intent);
                intent.setComponent(new ComponentName(this, StepCounterOvalR.class));
                sendBroadcast(intent);
                // The step service is started only once permission is granted.
                startForegroundService(new Intent(this, StepCounterServiceOval.class));
                Toast.makeText(this, "Step counter permission granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Step counter permission required for this widget", Toast.LENGTH_SHORT).show();
            }
            if (this.permissionRequested) {
                finish();
            }
        }
    }

    @Override
    public final void onResume() {
        // These hooks run before super.onResume.
        ProcessHook.process(this);
        ActivityHook.attach(this);
        super.onResume();
        // The update check is repeated on every resume so a download finished in the background is
        // noticed.
        if (this.updateManager != null) {
            Task<AppUpdateInfo> updateTask = this.updateManager.getAppUpdateInfo();
            UpdateResultListener updateResultListener = new UpdateResultListener(this, 1);
            updateTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, updateResultListener);
        }
    }

    /**
     * Replace the main container with AboutFragment
     * @param view The clicked view
     */
    public void openAboutUs(View view) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Unlike showFragment, this transaction sets pop animations and adds itself to the back
        // stack, so Back returns to the previous screen.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.fragment_container, new AboutFragment(), null)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public final void showDonationDialog() {
        // The lookup returns whatever fragment is in the container; the cast fails if it is not a
        // SettingsFragment, and nothing happens if the container is empty.
        SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (settingsFragment != null) {
            settingsFragment.showBillingDialog();
        }
    }

    public void showHelpFaq(View view) {
        this.helpFaqHandler.showHelpFaq();
    }

    public void showTutorials(View view) {
        this.tutorialHandler.showTutorial();
    }

    public void showWelcomeOffer(View v) {
        this.welcomeOfferHandler.showWelcomeOffer();
    }

    /**
     * Builds the intent a widget uses to ask for a permission; the permission type selects the
     * dialog in onCreate.
     */
    public static Intent createIntent(Context context, String widgetClass, String permissionType) {
        Intent intent = WidgetUtils.buildIntent(context, MainActivity.class, "widget_class", widgetClass);
        intent.putExtra("request_permission", true);
        intent.putExtra("permission_type", permissionType);
        // Start in a new task, clearing any existing one
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }
}
