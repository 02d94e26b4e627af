package com.renroza.nothing.widgetspro.componants.earbuds;

import androidx.core.content.ContextCompat;

import app.clockwidget.WidgetUpdateReceiver;

import bluetooth.ProfileProxyListener;

import bluetooth.BatteryInfo;

import helpers.PrefsHelper;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreatorB;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * App widget provider that renders the connected watch's name, battery level and the current time,
 * sized to the widget's reported bounds. Layout and text sizes all scale from one side length k
 * computed in updateWidget.
 */
public class WatchBattery extends AppWidgetProvider {


    @Override
    public final void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, WatchBattery.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, findWatchBattery(context), options);
        }
        // The receiver is held in a static field, so it is registered once per process on the
        // application context. Repeat onUpdate calls skip registration while the field stays
        // non-null.
        if (clockReceiver == null) {
            clockReceiver = new WidgetUpdateReceiver(15);
            IntentFilter filter = WidgetUtils.intentFilterOf(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // From API 33 on, a context-registered receiver must declare whether it is exported.
            // These system time broadcasts reach it even when it is not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(clockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(clockReceiver, filter);
            }
        }
    }


    public static WidgetUpdateReceiver clockReceiver;

    /**
     * A resize rebuilds the widget, because k and every margin and text size depend on the new min
     * width and height.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        BatteryInfo info = findWatchBattery(context);
        updateWidget(context, appWidgetManager, appWidgetId, info, newOptions);
    }
    /**
     * Builds and pushes the RemoteViews for one widget. Without the "WatchBattery" pref the
     * pro-dialog layout is used, but the same size, margin and bitmap calls still run against view
     * ids in that layout. Nothing is pushed when options is null.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, BatteryInfo info, Bundle options) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean proKey = prefs.getBoolean("WatchBattery", false);
        // Both thresholds are read from prefs with defaults of 145 and 200 dp. They control how k
        // is chosen for short widgets.
        int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews widgetView;

        if (!proKey) {
            widgetView = new RemoteViews(context.getPackageName(), R.layout.pro_dialog_layout);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), intent);
            PendingIntent piStore = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            widgetView.setOnClickPendingIntent(R.id.pro, piStore);
        }
        else {if (prefs.getBoolean("material_you", false)) {
            widgetView = new RemoteViews(context.getPackageName(), R.layout.watch_battery_material);
        } else {
            widgetView = new RemoteViews(context.getPackageName(), R.layout.watch_battery_widget);
        }}
        // Permission check
        boolean hasPermissions = (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED);
        // The permission overlay and the click target both follow the BLUETOOTH_CONNECT grant. A
        // later grant only shows up on the next update.
        if (hasPermissions) {
            widgetView.setViewVisibility(R.id.permission, View.GONE);} else {
            widgetView.setViewVisibility(R.id.permission, View.VISIBLE);
        }





        // Click handler
        PendingIntent actionIntent;
        // The app-launch intent uses appWidgetId as its request code. Each widget instance
        // therefore keeps its own PendingIntent and is not overwritten by another under
        // FLAG_UPDATE_CURRENT.
        if (!hasPermissions) {
            // No Bluetooth permission => open the app to request it
            actionIntent = PendingIntent.getActivity(
                    context,
                    appWidgetId,
                    MainActivity.createIntent(context, WatchBattery.class.getName(), "BLUETOOTH"),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );
        } else {
            // Permission granted => Bluetooth settings
            actionIntent = WidgetUtils.getActivityPendingIntent(
                    context,
                    Settings.ACTION_BLUETOOTH_SETTINGS,
                    appWidgetId,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );
        }


        widgetView.setOnClickPendingIntent(R.id.main, actionIntent);
        widgetView.setOnClickPendingIntent(R.id.main, actionIntent);
        widgetView.setOnClickPendingIntent(R.id.permission, actionIntent);

        // Compute time display
        String timeString;
        boolean is24HourFormat = prefs.getBoolean("enable_24_hour_clock", false);
        if (is24HourFormat) {
            timeString = WidgetUtils.formatNow(new SimpleDateFormat("HH:mm", Locale.getDefault()));
        } else {
            // "hh" is the 12-hour field with no AM/PM marker, so 13:05 renders as "01:05".
            timeString = WidgetUtils.formatNow(new SimpleDateFormat("hh:mm", Locale.getDefault()));
        }

        // Every drawing step, including updateAppWidget, is inside this block. A null options
        // bundle leaves the widget unchanged.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float k;
            // A short widget is sized from its width capped at maxWidthForScaling; otherwise the
            // smaller side is used. For example, 300x120 with the defaults gives k = min(300, 200)
            // = 200, and 180x250 gives k = 180.
            if (minHeight < heightThreshold) {
                k = Math.min(minWidth, maxWidthForScaling);
            }
            else {
                k = Math.min(minWidth, minHeight);
            }

            // Set sizes and margins
            widgetView.setViewLayoutHeight(R.id.main, k, TypedValue.COMPLEX_UNIT_DIP);
            widgetView.setViewLayoutWidth(R.id.main, k, TypedValue.COMPLEX_UNIT_DIP);

            // Every offset is a fixed fraction of k, so the layout keeps its proportions at any
            // size. With k = 200, the image gets a 14 dp top margin and a 10 dp start margin.
            // Despite its name, topMargin is applied as the start margin.
            float margin = 0.07f * k;
            float topMargin = 0.05f * k;
            widgetView.setViewLayoutMargin(R.id.watch_img, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);
            widgetView.setViewLayoutMargin(R.id.watch_img, RemoteViews.MARGIN_START,
                    topMargin, TypedValue.COMPLEX_UNIT_DIP);
            widgetView.setViewLayoutMargin(R.id.watch_name, RemoteViews.MARGIN_START,
                    0.04f * k, TypedValue.COMPLEX_UNIT_DIP);
            widgetView.setViewLayoutMargin(R.id.time_bat, RemoteViews.MARGIN_TOP,
                    0.1645f * k, TypedValue.COMPLEX_UNIT_DIP);
            widgetView.setViewLayoutMargin(R.id.time_bat, RemoteViews.MARGIN_START,
                    0.008f * k, TypedValue.COMPLEX_UNIT_DIP);

            /*
             * 1) Creamos el Bitmap de la hora y
             * 2) se lo establecemos al tv_time
             */
            float timeSizeDivisor = 0.09f;
            // The value is a multiplier, not a divisor: k = 200 gives a time text size of 18.
            float timeTextSize = (k * timeSizeDivisor);
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    timeString,
                    timeTextSize,
                    4,
                    4,
                    true
            );
            widgetView.setImageViewBitmap(R.id.tv_time, timeBitmap);


            widgetView.setViewLayoutMargin(R.id.tv_time, RemoteViews.MARGIN_END,
                    0.19f * k, TypedValue.COMPLEX_UNIT_DIP);
            widgetView.setViewLayoutMargin(R.id.tv_time, RemoteViews.MARGIN_TOP,
                    0.29f * k, TypedValue.COMPLEX_UNIT_DIP);

            /*
             * 1) Creamos el Bitmap para el nombre del reloj
             * 2) lo ponemos en tv_watch_name
             */
            float nameSizeDivisor = 0.066f;
            // With k = 200 the name is drawn at 13.2. info.text is never null as returned by
            // findWatchBattery, because every return path supplies a literal fallback.
            float nameTextSize = k * nameSizeDivisor;
            Bitmap watchNameBitmap = TextBitmapCreatorB.createTextBitmap(
                    context,
                    info.text, // watch name
                    nameTextSize,
                    15,
                    3,
                    true
            );
            widgetView.setImageViewBitmap(R.id.watch_name, watchNameBitmap);

            /*
             * Dibujamos el nivel de batería usando TextBitmapCreator
             */
            String batteryText;
            // A level of -1 is the sentinel that findWatchBattery returns for every case with no
            // reading, so it draws as an empty string rather than "-1%".
            if (!hasPermissions) {
                // No bluetooth perms => show "Tap to enable"
                batteryText = "Tap to enable";
            } else {
                // If battery is -1, blank. Otherwise "NN%"
                batteryText = (info.level == -1) ? "" : PrefsHelper.concat(info.level, "%");
            }
            float batterySizeDivisor = 0.13f;
            // With k = 200 the battery text size is 26, the largest of the three bitmaps.
            float batteryTextSize = k * batterySizeDivisor;
            Bitmap batteryBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    batteryText,     // text
                    batteryTextSize,
                    4,
                    2,
                    false
            );
            widgetView.setImageViewBitmap(R.id.time_bat, batteryBitmap);

            // Finally update the widget
            appWidgetManager.updateAppWidget(appWidgetId, widgetView);
        }
    }

    /** Finds the first paired + connected “watch” device, returning its name + battery %: */public static BatteryInfo findWatchBattery(Context context) {
        // ✅ Check perms
        boolean hasBtPermission = (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED);

        // The no-permission case returns before touching the adapter, because bonded-device and
        // name queries would need BLUETOOTH_CONNECT.
        if (!hasBtPermission) {
            Log.d("WatchBatteryWidget", "⚠️ Missing Bluetooth permissions");
            return new BatteryInfo(-1, "Tap to enable");
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Log.d("WatchBatteryWidget", "⚠️ Bluetooth not available or disabled");
            return new BatteryInfo(-1, "");
        }

        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        // If there are no bonds there is nothing to inspect, so the profile probing below is
        // skipped.
        if (bonded == null || bonded.isEmpty()) {
            Log.d("WatchBatteryWidget", "⚠️ No paired devices found");
            return new BatteryInfo(-1, "Watch Not Connected");
        }
        Set<String> connectedDeviceAddresses = new HashSet<>();
        try {
            // Use reflection for getProfileProxy
            java.lang.reflect.Method getProfileProxyMethod = BluetoothAdapter.class.getMethod(
                    "getProfileProxy",
                    Context.class,
                    BluetoothProfile.ServiceListener.class,
                    int.class
            );

            // Check for connected profiles
            Set<String> profileConnectedDevices = new HashSet<>();
            Object lock = new Object();

            // The listener receives the lock, presumably so it can notify it when a proxy
            // connects. profileConnectedDevices is shared with it and drained after each profile.
            ProfileProxyListener profileListener = new ProfileProxyListener(context, profileConnectedDevices, adapter, lock, 2);

            // Profiles to query
            int[] supportedProfiles = {
                    BluetoothProfile.HEADSET,
                    BluetoothProfile.HEADSET,
                    BluetoothProfile.GATT,
                    BluetoothProfile.GATT_SERVER
            };

            for (int profile : supportedProfiles) {
                try {
                    // getProfileProxy returns false when the proxy cannot be requested. In that
                    // case the loop does not wait.
                    boolean profileAvailable = (Boolean) getProfileProxyMethod.invoke(adapter, context, profileListener, profile);
                    // Profile callbacks arrive on the main thread, so waiting there cannot be
                    // notified and only blocks.
                    if (profileAvailable && Looper.myLooper() != Looper.getMainLooper()) {
                        // Give a moment for profile connection
                        synchronized (lock) {
                            try {
                                // This is a bounded wait. If the listener never notifies, the
                                // thread resumes after 1000 ms and whatever addresses were
                                // collected so far are taken.
                                lock.wait(1000); // 1 second timeout
                            } catch (InterruptedException ignored) {}
                        }
                        // Addresses are merged and the shared set is cleared, so each profile's
                        // results are added without carrying the previous ones over.
                        connectedDeviceAddresses.addAll(profileConnectedDevices);
                        profileConnectedDevices.clear();
                    }
                } catch (Exception e) {
                    Log.d("WatchBatteryWidget", "Profile " + profile + " not available");
                }
            }

        } catch (Exception e) {
            Log.e("WatchBatteryWidget", "⚠️ Error accessing Bluetooth profiles", e);
        }

        // Look through bonded devices
        for (BluetoothDevice dev : bonded) {
            // Permission is rechecked per device because dev.getName() and the reflective calls
            // below require BLUETOOTH_CONNECT.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                continue;
            }

            try {
                if (isWatchDevice(dev, context)) {
                    String name = dev.getName();
                    String address = dev.getAddress();

                    // Check if watch is currently connected
                    boolean isConnected = false;
                    try {
                        // Try hidden isConnected first
                        java.lang.reflect.Method isConnectedMethod = dev.getClass().getMethod("isConnected");
                        // The reflective isConnected result is preferred. The profile-collected
                        // addresses are only consulted when that call throws.
                        isConnected = (Boolean) isConnectedMethod.invoke(dev);
                    } catch (Exception e) {
                        // Fallback to profile-based detection
                        isConnected = connectedDeviceAddresses.contains(address);
                    }

                    // The first bonded watch that reports as connected ends the search, with or
                    // without a battery value. Iteration order follows the returned Set.
                    if (isConnected) {
                        // Try to get battery using multiple methods
                        Integer batteryLevel = null;

                        try {
                            // Method 1: Standard getBatteryLevel (hidden API)
                            java.lang.reflect.Method getBatteryMethod = dev.getClass().getMethod("getBatteryLevel");
                            batteryLevel = (Integer) getBatteryMethod.invoke(dev);
                        } catch (Exception e) {
                            Log.d("WatchBatteryWidget", "⚠️ getBatteryLevel failed for " + name + ", trying alternatives");
                        }

                        // A null or negative result from the first call triggers the probe list
                        // below. That list starts with getBatteryLevel again.
                        if (batteryLevel == null || batteryLevel < 0) {
                            try {
                                // Method 2: other possible battery getters
                                String[] batteryMethodNames = {
                                        "getBatteryLevel", "getBattery", "getBatteryInfo",
                                        "getHeadsetBattery", "getAccessoryBattery", "getWearableBattery"
                                };
                                for (String methodName : batteryMethodNames) {
                                    try {
                                        // Only NoSuchMethodException is caught per name, so any
                                        // other failure from one getter aborts the remaining names
                                        // through the outer catch.
                                        Object result = dev.getClass().getMethod(methodName).invoke(dev);
                                        if (result instanceof Integer) {
                                            batteryLevel = (Integer) result;
                                            Log.d("WatchBatteryWidget", "✅ Battery level found using " + methodName + ": " + batteryLevel);
                                            break;
                                        }
                                    } catch (NoSuchMethodException ignored) {}
                                }
                            } catch (Exception e) {
                                Log.e("WatchBatteryWidget", "⚠️ Error trying alternative battery methods", e);
                            }
                        }


                        // Validate battery level
                        if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100) {
                            Log.d("WatchBatteryWidget", "✅ Watch battery found: " + name + " = " + batteryLevel + "%");
                            return new BatteryInfo(batteryLevel, name != null ? name : "Unknown Watch");
                        } else {
                            // Watch is connected but we can't get battery level
                            Log.d("WatchBatteryWidget", "⚠️ Connected watch found but no battery info: " + name);
                            return new BatteryInfo(-1, name != null ? name : "Connected Watch");
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("WatchBatteryWidget", "⚠️ Error processing watch device", e);
            }
        }

        // If no connected watch found, check if there are any watches at all
        boolean hasWatchDevices = false;
        // This only decides between two log messages. Both outcomes return the same "Watch Not
        // Connected" info.
        for (BluetoothDevice dev : bonded) {
            if (isWatchDevice(dev, context)) {
                hasWatchDevices = true;
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                        == PackageManager.PERMISSION_GRANTED) {
                    Log.d("WatchBatteryWidget", "📱 Paired watch found: " + dev.getName());
                }
                break;
            }
        }

        if (!hasWatchDevices) {
            Log.d("WatchBatteryWidget", "⚠️ No watches found in paired devices");
            return new BatteryInfo(-1, "Watch Not Connected");
        }

        Log.d("WatchBatteryWidget", "⚠️ No connected watches found");
        return new BatteryInfo(-1, "Watch Not Connected");
    }    /** Checks if a device is likely a wearable (watch, fitness tracker, etc) */public static boolean isWatchDevice(BluetoothDevice device, Context context) {
        // ✅ Permission check first
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            String name = device.getName();

            // Method 1: Check device name for watch-related keywords
            if (name != null) {
                // The match is case-insensitive. Inclusion keywords are checked before exclusions,
                // so a name containing both "watch" and "buds" counts as a watch.
                name = name.toLowerCase();

                // Common watch brand/model keywords
                String[] watchKeywords = {
                        "watch", "smartwatch", "wrist", "gear",
                        "galaxy watch", "apple watch", "pixel watch",
                        "huawei watch", "samsung watch", "xiaomi watch",
                        "honor watch", "oppo watch", "realme watch",
                        "oneplus watch", "vivo watch", "nothing watch",
                        "fitbit", "garmin", "suunto", "polar",
                        "coros", "amazfit", "zepp", "mi watch",
                        "redmi watch", "fossil", "misfit", "withings",
                        "skagen", "diesel", "kate spade", "michael kors",
                        "emporio armani", "marc jacobs", "casio",
                        "citizen", "seiko", "timex", "nixon", "mvmt",
                        "ticwatch", "moto 360", "lg watch", "sony smartwatch",
                        "asus zenwatch", "wear os", "tizen"
                };

                for (String keyword : watchKeywords) {
                    if (name.contains(keyword)) {
                        Log.d("WatchBatteryWidget", "✅ Watch detected by name: " + name);
                        return true;
                    }
                }

                // Exclude common non-watch devices
                String[] excludeKeywords = {
                        "headphones", "earbuds", "buds", "pods", "headset",
                        "speaker", "keyboard", "mouse", "phone", "tablet",
                        "laptop", "car", "auto", "tv", "soundbar",
                        "controller", "gamepad", "joystick", "remote"
                };

                for (String keyword : excludeKeywords) {
                    if (name.contains(keyword)) {
                        Log.d("WatchBatteryWidget", "❌ Non-watch device excluded: " + name);
                        return false;
                    }
                }
            }

            // Method 2: Check device class
            int deviceClass = device.getBluetoothClass().getDeviceClass();
            int majorDeviceClass = device.getBluetoothClass().getMajorDeviceClass();

            // Watch device classes
            final int DEVICE_CLASS_WEARABLE = BluetoothClass.Device.WEARABLE_WRIST_WATCH; // 0x00000704

            // The HEALTH major class is accepted as well, so fitness or health devices with no
            // watch keyword in their name still qualify.
            if (deviceClass == DEVICE_CLASS_WEARABLE ||
                    majorDeviceClass == BluetoothClass.Device.Major.WEARABLE ||
                    majorDeviceClass == BluetoothClass.Device.Major.HEALTH) {
                Log.d("WatchBatteryWidget", "✅ Watch detected by device class: " +
                        String.format("0x%06X", deviceClass));
                return true;
            }

            // Method 3: Uncategorized device whose name suggests a watch or fitness tracker
            if (majorDeviceClass == BluetoothClass.Device.Major.UNCATEGORIZED &&
                    (name != null && (name.toLowerCase().contains("watch") ||
                            name.toLowerCase().contains("fit")))) {
                Log.d("WatchBatteryWidget", "✅ Watch detected as misc device: " + name);
                return true;
            }

            // Method 4: Check if device advertises common fitness service UUIDs (via reflection)
            try {
                java.lang.reflect.Method getUuidsMethod = device.getClass().getMethod("getUuids");
                android.os.ParcelUuid[] uuids = (android.os.ParcelUuid[]) getUuidsMethod.invoke(device);

                if (uuids != null) {
                    for (android.os.ParcelUuid uuid : uuids) {
                        String uuidString = uuid.toString().toUpperCase();

                        // Battery Service (0x180F), Device Info (0x180A), or other fitness UUIDs
                        if (uuidString.contains("0000180F") || // Battery Service
                                uuidString.contains("0000180A") || // Device Information
                                uuidString.contains("00001812") || // Human Interface Device
                                uuidString.contains("00001108") || // Headset
                                uuidString.contains("00001101") || // Serial Port
                                uuidString.contains("0000180D") || // Heart Rate
                                uuidString.contains("00001816") || // Cycling Speed Cadence
                                uuidString.contains("00001818") || // Cycling Power
                                uuidString.contains("0000181C") || // User Data
                                uuidString.contains("0000181E")) { // Bond Management

                            // Additional check - if name doesn't contain phone/car/speaker, likely a watch
                            if (name != null) {
                                String lowerName = name.toLowerCase();
                                if (!lowerName.contains("phone") && !lowerName.contains("car") &&
                                        !lowerName.contains("speaker")) {
                                    Log.d("WatchBatteryWidget", "✅ Watch detected by UUID: " + uuidString +
                                            " for device: " + name);
                                    return true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception uuidException) {
                Log.d("WatchBatteryWidget", "Could not check UUIDs for device: " + name);
            }

        } catch (Exception e) {
            Log.e("WatchBatteryWidget", "Error checking if device is a watch", e);
        }

        return false;
    }



}
