package com.renroza.nothing.widgetspro.componants.earbuds;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.Set;

import bluetooth.ProfileProxyListener;
import bluetooth.BatteryInfo;

import widgetids.WidgetUtils;

public class EarBudsBatteryMini extends AppWidgetProvider {

    /**
     * Always returns a BatteryInfo; level is -1 whenever no valid reading exists and the text then
     * explains why, for example "Bluetooth Off" or "Not Connected".
     */
    public static BatteryInfo queryEarBudsBattery(Context context) {
        // Without BLUETOOTH_CONNECT the bonded-device and name calls below can throw, so this
        // bails out first.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            Log.d("EarBudsBatteryMiniWidget", "⚠️ Missing Bluetooth permissions");
            return new BatteryInfo(-1, "Tap to enable");
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.d("EarBudsBatteryMiniWidget", "⚠️ Bluetooth not available or disabled");
            return new BatteryInfo(-1, "Bluetooth Off");
        }

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // An empty bond list returns the same text as "no earbuds among paired devices" below.
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            Log.d("EarBudsBatteryMiniWidget", "⚠️ No paired devices found");
            return new BatteryInfo(-1, "No Earbuds");
        }

        // Method 1: Try to get connected Bluetooth devices via A2DP profile
        Set<String> connectedDevices = new HashSet<>();
        try {
            // Throws ClassNotFoundException when A2DP is absent, which lands in the catch below
            // and skips this method entirely.
            Class.forName("android.bluetooth.BluetoothA2dp");
            java.lang.reflect.Method getProfileProxyMethod = BluetoothAdapter.class.getMethod(
                "getProfileProxy", Context.class, BluetoothProfile.ServiceListener.class, int.class);

            Set<String> a2dpDevices = new HashSet<>();
            Object lock = new Object();

            // The listener fills a2dpDevices and is expected to notify lock; the last argument is
            // passed through as given.
            boolean result = (Boolean) getProfileProxyMethod.invoke(bluetoothAdapter, context,
                new ProfileProxyListener(context, a2dpDevices, bluetoothAdapter, lock, 3), BluetoothProfile.A2DP);

            // If getProfileProxy returns false no callback will come, so waiting is skipped and
            // A2DP contributes nothing.
            if (result && Looper.myLooper() != Looper.getMainLooper()) {
                synchronized (lock) {
                    try {
                        // Waits at most one second for the listener to notify the lock; on timeout
                        // or interrupt whatever it has collected so far is used.
                        lock.wait(1000);
                    } catch (InterruptedException e) {
                        // Timeout or interruption
                    }
                }
                connectedDevices.addAll(a2dpDevices);
            }
        } catch (Exception e) {
            Log.e("EarBudsBatteryMiniWidget", "⚠️ Error accessing A2DP profile", e);
        }

        // Method 2: Try AudioManager to detect connected audio output devices
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : audioDevices) {
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                    device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    try {
                        // Try to get the address using reflection if the method exists
                        java.lang.reflect.Method getAddressMethod = device.getClass().getMethod("getAddress");
                        String deviceAddress = (String) getAddressMethod.invoke(device);
                        if (deviceAddress != null) {
                            for (BluetoothDevice pairedDevice : pairedDevices) {
                                // Permission is rechecked per device because it can be revoked
                                // while this runs; without it getAddress on a paired device may
                                // throw.
                                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                                    pairedDevice.getAddress().equals(deviceAddress) && isEarBudsDevice(pairedDevice, context)) {
                                    connectedDevices.add(deviceAddress);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBatteryMiniWidget", "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }

        // Check each paired device for earbuds
        for (BluetoothDevice pairedDevice : pairedDevices) {
            // Devices are skipped rather than failing the whole scan if permission is lost
            // mid-loop.
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                continue;
            }

            if (isEarBudsDevice(pairedDevice, context)) {
                try {
                    String deviceName = pairedDevice.getName();
                    String deviceAddress = pairedDevice.getAddress();

                    // Check if device is connected using the hidden isConnected method
                    boolean isConnected = false;
                    try {
                        // isConnected is not public API; when reflection fails the addresses
                        // gathered by the A2DP and AudioManager passes are the only evidence.
                        java.lang.reflect.Method isConnectedMethod = pairedDevice.getClass().getMethod("isConnected");
                        isConnected = (Boolean) isConnectedMethod.invoke(pairedDevice);
                    } catch (Exception e) {
                        // If reflection fails, check with our detection methods
                        isConnected = connectedDevices.contains(deviceAddress);
                    }

                    // The first connected earbud returns immediately, so with several connected
                    // only the earliest in bonded-set order is reported.
                    if (isConnected) {
                        // Primary battery check method
                        Integer batteryLevel = null;

                        try {
                            java.lang.reflect.Method getBatteryMethod =
                                pairedDevice.getClass().getMethod("getBatteryLevel");
                            batteryLevel = (Integer) getBatteryMethod.invoke(pairedDevice);
                        } catch (Exception primaryException) {
                            Log.d("EarBudsBatteryMiniWidget", "⚠️ getBatteryLevel failed, trying alternatives");
                        }

                        // Fallback battery methods
                        if (batteryLevel == null || batteryLevel < 0) {
                            try {
                                String[] batteryMethodNames = {
                                    "getBatteryLevel", "getBattery", "getBatteryInfo",
                                    "getHeadsetBattery", "getAccessoryBattery"
                                };

                                Class<?> bluetoothDeviceClass = pairedDevice.getClass();

                                for (String methodName : batteryMethodNames) {
                                    try {
                                        java.lang.reflect.Method method = bluetoothDeviceClass.getMethod(methodName);
                                        Object result = method.invoke(pairedDevice);
                                        // Non-Integer results are ignored and the next name is
                                        // tried; only a missing method is caught per name, any
                                        // other failure ends the whole list.
                                        if (result instanceof Integer) {
                                            batteryLevel = (Integer) result;
                                            break;
                                        }
                                    } catch (NoSuchMethodException ignored) {
                                        // Try next method
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("EarBudsBatteryMiniWidget", "⚠️ Error trying alternative battery methods", e);
                            }
                        }

                        // Only 0..100 is accepted as a level; anything else is reported as -1 with
                        // the device name.
                        if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100) {
                            return new BatteryInfo(batteryLevel, deviceName != null ? deviceName : "Unknown Earbuds");
                        } else {
                            return new BatteryInfo(-1, deviceName != null ? deviceName : "Connected Earbuds");
                        }
                    }
                } catch (Exception e) {
                    Log.e("EarBudsBatteryMiniWidget", "⚠️ Error processing device", e);
                }
            }
        }

        // Check if there are any paired earbuds (connected or not)
        boolean hasEarBuds = false;
        // Reached when no paired earbud was connected or every connected one threw; distinguishes
        // "No Earbuds" from "Not Connected".
        for (BluetoothDevice device : pairedDevices) {
            if (isEarBudsDevice(device, context)) {
                hasEarBuds = true;
                break;
            }
        }

        if (!hasEarBuds) {
            Log.d("EarBudsBatteryMiniWidget", "⚠️ No earbuds found in paired devices");
            return new BatteryInfo(-1, "No Earbuds");
        } else {
            Log.d("EarBudsBatteryMiniWidget", "⚠️ No connected earbuds found");
            return new BatteryInfo(-1, "Not Connected");
        }
    }

    /**
     * Returns false without permission or on any exception; a true result from any of the name,
     * class or UUID checks ends the search.
     */
    public static boolean isEarBudsDevice(BluetoothDevice device, Context context) {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            String deviceName = device.getName();
            if (deviceName != null) {
                // Lowercasing makes the keyword match case-insensitive; matching is by substring,
                // so "buds" also matches "galaxy buds".
                deviceName = deviceName.toLowerCase();

                // Extended list of earbuds keywords
                String[] earbudsKeywords = {
                    "airpods", "earbuds", "headphones", "headset", "buds", "pods",
                    "galaxy buds", "pixel buds", "jabra", "sony", "bose", "beats",
                    "sennheiser", "audio", "sound", "music", "jbl", "skullcandy",
                    "anker", "soundcore", "oneplus buds", "realme buds", "mi earbuds",
                    "redmi earbuds", "nothing ear", "oppo enco", "vivo tws",
                    "boat", "noise", "ptron", "boult", "wings", "lifestyle",
                    "gaming headset"
                };

                for (String keyword : earbudsKeywords) {
                    if (deviceName.contains(keyword)) {
                        return true;
                    }
                }
            }

            // Check bluetooth class for audio devices
            android.bluetooth.BluetoothClass btClass = device.getBluetoothClass();
            int deviceClass = btClass.getDeviceClass();

            // Common earbud device classes
            if (deviceClass == 0x40404 ||
                deviceClass == 0x40408 ||
                deviceClass == 0x40410 ||
                deviceClass == 0x40414 ||
                deviceClass == 0x40418 ||
                deviceClass == 0x4041C ||
                deviceClass == 0x40428) {
                return true;
            }

            // Check for audio service UUIDs
            try {
                java.lang.reflect.Method getUuidsMethod = device.getClass().getMethod("getUuids");
                android.os.ParcelUuid[] uuids = (android.os.ParcelUuid[]) getUuidsMethod.invoke(device);

                if (uuids != null) {
                    for (android.os.ParcelUuid uuid : uuids) {
                        String uuidStr = uuid.toString().toUpperCase();
                        // Advanced Audio Distribution or Audio Sink service
                        if (uuidStr.contains("0000110D") || uuidStr.contains("0000110B")) {
                            return true;
                        }
                    }
                }
            } catch (Exception reflectionException) {
                Log.d("EarBudsBatteryMiniWidget", "Could not check UUIDs for device: " + deviceName);
            }

        } catch (Exception e) {
            Log.e("EarBudsBatteryMiniWidget", "Error checking if device is earbuds", e);
        }

        return false;
    }

    public static void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager, Bundle newOptions, int batteryLevel) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Without this flag the unlicensed layout is used and taps open the store listing instead
        // of the battery view.
        boolean premiumPurchased = sharedPreferences.getBoolean("EarBudsBatteryMini", false);

        // Use configurable thresholds
        int heightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        if (!premiumPurchased) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.applyPackageUri(context, new StringBuilder("market://details?id="), intent);
            // Request code 0 is shared by all widget instances; FLAG_UPDATE_CURRENT keeps them on
            // the same intent.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            views = new RemoteViews(context.getPackageName(),
                    sharedPreferences.getBoolean("material_you", false) ? R.layout.ear_buds_battery_mini_you : R.layout.ear_buds_battery_mini);
        }

        // Permission decides both the hint visibility and whether taps open the permission screen
        // or Bluetooth settings.
        boolean hasPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;

        if (hasPermission) {
            views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        } else {
            views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
        }

        // Set up click listeners for opening Bluetooth settings
        PendingIntent clickIntent;
        if (!hasPermission) {
            Intent open = MainActivity.createIntent(context, EarBudsBatteryMini.class.getName(), "BLUETOOTH");
            // appWidgetId as request code keeps one PendingIntent per widget so instances do not
            // overwrite each other.
            clickIntent = PendingIntent.getActivity(context, appWidgetId, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            clickIntent = WidgetUtils.getSettingsPendingIntent(
                    context,
                    Settings.ACTION_BLUETOOTH_SETTINGS,
                    appWidgetId,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        }
        views.setOnClickPendingIntent(R.id.percentageofbuds, clickIntent);
        views.setOnClickPendingIntent(R.id.ear_buds, clickIntent);
        views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, clickIntent);

        // Nothing is pushed to the widget when newOptions is null, so clicks, layout and
        // visibility set above are dropped in that case.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // scaledSize is computed from the thresholds but not applied to any view here.
            int scaledSize;
            // Short widgets are sized by width capped at maxWidthForScaling; taller ones by the
            // smaller side, e.g. 180x160 gives 160.
            if (minHeight < heightThreshold) {
                scaledSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                scaledSize = Math.min(minWidth, minHeight);
            }

            int displayLevel = batteryLevel;

            // Maps a 0..100 level onto a full turn, e.g. 25 gives 90 degrees; a level of -1 (no
            // reading) gives -3.6 degrees, and the progress bar gets -1 as well.
            float rotationAngle = displayLevel / 100f * 360f;
            views.setFloat(R.id.rotate_this, "setRotation", rotationAngle);
            views.setProgressBar(R.id.circularProgressBar, 100, displayLevel, false);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Query the current earbuds battery level
        BatteryInfo batteryInfo = queryEarBudsBattery(context);
        // The battery query skips the A2DP wait here, since this callback runs on the main thread
        // that delivers the proxy callback.
        updateWidget(context, appWidgetId, appWidgetManager, newOptions, batteryInfo.level);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensure the ThemeCheckerService is running
        ServiceHelper.startServiceIfNotStarted(context, EarBudsBatteryMini.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // The query is repeated per widget; all ids get an independent reading.
            BatteryInfo batteryInfo = queryEarBudsBattery(context);
            updateWidget(context, appWidgetId, appWidgetManager, appWidgetManager.getAppWidgetOptions(appWidgetId), batteryInfo.level);
        }
    }
}
