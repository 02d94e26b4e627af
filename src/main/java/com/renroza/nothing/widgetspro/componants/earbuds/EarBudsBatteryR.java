package com.renroza.nothing.widgetspro.componants.earbuds;

import androidx.core.content.ContextCompat;

import bluetooth.ProfileProxyListener;
import bluetooth.BatteryInfo;
import widgetids.WidgetUtils;

import android.Manifest;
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
import android.graphics.Bitmap;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelUuid;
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
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class EarBudsBatteryR extends AppWidgetProvider {

    @Override
    public final void onAppWidgetOptionsChanged(
            Context context,
            android.appwidget.AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions) {

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // A resize re-reads the battery so the redrawn widget shows current data, not only new
        // sizes.
        BatteryInfo batteryInfo = getEarBudsBattery(context);
        updateWidget(appWidgetId, context, appWidgetManager, newOptions, batteryInfo.text, batteryInfo.level);
    }

    @Override
    public final void onUpdate(
            Context context,
            AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {

        // The theme service is started before any drawing, on every update broadcast.
        ServiceHelper.startServiceIfNotStarted(context, EarBudsBatteryR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Battery is read again for each widget id.
            BatteryInfo batteryInfo = getEarBudsBattery(context);
            updateWidget(appWidgetId, context, appWidgetManager, options, batteryInfo.text, batteryInfo.level);
        }
    }

    public static void updateWidget(int appWidgetId,
                                    Context context,
                                    AppWidgetManager appWidgetManager,
                                    Bundle options,
                                    String text,
                                    int level) {

        // The widget stays in the disabled layout unless this flag has been set to true.
        boolean enabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("EarBudsBatteryR", false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // These thresholds are in dp, the same unit as the OPTION_APPWIDGET sizes they are
        // compared with.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        if (!enabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.ytmusic_disable_layout);

            Intent playstoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.fillUrlIntent(context, new StringBuilder("market://details?id="), playstoreIntent);

            // Request code 0 means every disabled widget shares this one PendingIntent.
            PendingIntent pendingPlaystoreIntent = PendingIntent.getActivity(context, 0, playstoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.yt_disabled, pendingPlaystoreIntent);

        } else {
            boolean material = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("material_you", false);
            views = material
                    ? new RemoteViews(context.getPackageName(), R.layout.nt_widget_layout_material)
                    : new RemoteViews(context.getPackageName(), R.layout.nt_widget_layout);
        }

        boolean hasPermission = ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;

        if (hasPermission) views.setViewVisibility(R.id.tv_show_permission, View.GONE);
        else views.setViewVisibility(R.id.tv_show_permission, View.VISIBLE);

        PendingIntent pIntent;

        // Using appWidgetId as the request code keeps one PendingIntent per widget. Otherwise
        // FLAG_UPDATE_CURRENT would overwrite a shared one.
        if (!hasPermission) pIntent = PendingIntent.getActivity(context, appWidgetId,
                MainActivity.createIntent(context, EarBudsBatteryR.class.getName(), "BLUETOOTH"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else pIntent = WidgetUtils.createActionPendingIntent(context,
                    Settings.ACTION_BLUETOOTH_SETTINGS, appWidgetId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        views.setOnClickPendingIntent(R.id.tv_battery_text, pIntent);
        views.setOnClickPendingIntent(R.id.mainIcon, pIntent);
        views.setOnClickPendingIntent(R.id.tv_show_permission, pIntent);

        // With null options nothing is sent to the widget at all, not even the click intents set
        // above.
        if (options != null) {

            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float minTextValue;

            // Short widgets are sized from width, capped at maxWidthForScaling. For example,
            // minHeight 100 below the threshold of 145 and minWidth 250 give min(250, 200) = 200.
            // That yields a 120dp icon, a 120dp top margin on the text, a 60dp bottom margin on
            // the icon, and 22sp text.
            if (minHeight < minHeightThreshold) {
                minTextValue = Math.min(minWidth, maxWidthForScaling);
            } else {
                // Taller widgets use the smaller side. For example, 180 × 160 gives 160, a 96dp
                // icon and 17.6sp text.
                minTextValue = Math.min(minWidth, minHeight);
            }

            float iconSize = minTextValue * 0.6f;
            views.setViewLayoutHeight(R.id.mainIcon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.mainIcon, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            // The text's top margin equals the icon size, which pushes the text below the icon.
            views.setViewLayoutMargin(R.id.tv_battery_text, RemoteViews.MARGIN_TOP, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.mainIcon, RemoteViews.MARGIN_BOTTOM, minTextValue * 0.3f, TypedValue.COMPLEX_UNIT_DIP);

            float textSizeSp = minTextValue * 0.11f;

            String displayText;
            int drawableId;

            // The permission state is checked before the level, so "Tap to enable" wins even if a
            // level was passed in.
            if (!hasPermission) {
                displayText = "Tap to enable";
                drawableId = R.drawable.ic_bluetooth_disable;
            } else if (level == -1) {
                displayText = text;
                drawableId = R.drawable.ic_bluetooth_disable;
            } else {
                displayText = level + "%";
                drawableId = R.drawable.kb_battery_full_icon;
            }

            views.setImageViewResource(R.id.mainIcon, drawableId);

            Bitmap batteryBitmap = TextBitmapCreator.createTextBitmap(context, displayText, textSizeSp, 4, 3, false);
            views.setImageViewBitmap(R.id.tv_battery_text, batteryBitmap);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    public static BatteryInfo getEarBudsBattery(Context context) {
        boolean hasPermissions = ContextCompat.checkSelfPermission(context,
                Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;

        if (!hasPermissions) {
            Log.d("EarBudsBatteryWidget", "⚠️ Missing Bluetooth permissions");
            // Every status result uses level -1. updateWidget shows these texts verbatim.
            return new BatteryInfo(-1, "Tap to enable");
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Log.d("EarBudsBatteryWidget", "⚠️ Bluetooth not available or disabled");
            return new BatteryInfo(-1, "Bluetooth Off");
        }

        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        // An empty bonded set gives the same "No Earbuds" text as a set with no matching devices.
        if (bondedDevices == null || bondedDevices.isEmpty()) {
            Log.d("EarBudsBatteryWidget", "⚠️ No paired devices found");
            return new BatteryInfo(-1, "No Earbuds");
        }

        // Addresses of devices known to be connected
        Set<String> connectedAddresses = new HashSet<>();

        // Check A2DP connected devices through a profile proxy obtained by reflection
        try {
            Class.forName("android.bluetooth.BluetoothA2dp");
            Method getProfileProxyMethod = BluetoothAdapter.class.getMethod("getProfileProxy",
                    Context.class, BluetoothProfile.ServiceListener.class, int.class);
            HashSet<String> a2dpAddresses = new HashSet<>();
            Object lock = new Object();
            // The listener collects the connected A2DP addresses and notifies the lock
            if ((Boolean) getProfileProxyMethod.invoke(adapter, context,
                    new ProfileProxyListener(context, a2dpAddresses, adapter, lock, 1), BluetoothProfile.A2DP)
                    && Looper.myLooper() != Looper.getMainLooper()) {
                // Wait up to one second for the proxy to connect
                synchronized (lock) {
                    try {
                        // Blocks the calling thread for up to one second, once per battery read.
                        // ProfileProxyListener is handed the same lock and is expected to notify
                        // it once the proxy connects. If no notify comes, the wait times out and
                        // whatever has been collected so far is used.
                        lock.wait(1000L);
                    } catch (InterruptedException e) {
                        // Continue with whatever has been collected
                    }
                }
                // This only feeds the fallback used when a device has no reachable isConnected
                // method.
                connectedAddresses.addAll(a2dpAddresses);
            }
        } catch (Exception e) {
            Log.e("EarBudsBatteryWidget", "⚠️ Error accessing A2DP profile", e);
        }

        // Check Bluetooth audio output devices
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : devices) {
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    // Try to get the device address using reflection
                    try {
                        java.lang.reflect.Method getAddressMethod = device.getClass().getMethod("getAddress");
                        String address = (String) getAddressMethod.invoke(device);
                        if (address != null) {
                            // Find the corresponding Bluetooth device
                            for (BluetoothDevice btDevice : bondedDevices) {
                                // The permission is checked again on every iteration, so a revoked
                                // grant makes the loop skip devices rather than throw.
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                                    continue;
                                }
                                if (btDevice.getAddress().equals(address) && isEarbudsDevice(btDevice, context)) {
                                    connectedAddresses.add(address);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBatteryWidget", "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }

        // Process each paired device
        for (BluetoothDevice device : bondedDevices) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                continue;
            }

            if (isEarbudsDevice(device, context)) {
                try {
                    String name = device.getName();
                    String address = device.getAddress();

                    // Check if device is connected, falling back to the collected addresses
                    boolean isConnected = false;

                    try {
                        java.lang.reflect.Method isConnectedMethod = device.getClass().getMethod("isConnected");
                        // When isConnected can be called, its answer alone decides the connection
                        // state. The collected addresses are consulted only if this reflective
                        // call throws.
                        isConnected = (Boolean) isConnectedMethod.invoke(device);
                    } catch (Exception e) {
                        // Method not available, use alternative
                        isConnected = connectedAddresses.contains(address);
                    }

                    // The first connected earbuds device in the bonded set's iteration order
                    // produces the result. Any later connected earbuds are never examined.
                    if (!isConnected) continue;

                    // Get battery level via reflection
                    Integer batteryLevel = null;

                    try {
                        java.lang.reflect.Method getBatteryLevelMethod = device.getClass().getMethod("getBatteryLevel");
                        batteryLevel = (Integer) getBatteryLevelMethod.invoke(device);
                    } catch (Exception e) {
                        Log.d("EarBudsBatteryWidget", "⚠️ getBatteryLevel failed, trying alternatives");
                    }

                    // Alternative method names to try
                    if (batteryLevel == null || batteryLevel < 0) {
                        try {
                            String[] batteryMethodNames = {
                                    "getBatteryLevel",
                                    "getBattery",
                                    "getBatteryInfo",
                                    "getHeadsetBattery",
                                    "getAccessoryBattery"
                            };

                            for (String methodName : batteryMethodNames) {
                                try {
                                    java.lang.reflect.Method method = device.getClass().getMethod(methodName);
                                    Object result = method.invoke(device);

                                    // Results that are not Integer, including null, are skipped.
                                    // Any exception other than NoSuchMethodException leaves the
                                    // whole list through the outer catch.
                                    if (result instanceof Integer) {
                                        batteryLevel = (Integer) result;
                                        break;
                                    }
                                } catch (NoSuchMethodException e) {
                                    // Try next method
                                }
                            }
                        } catch (Exception e) {
                            Log.e("EarBudsBatteryWidget", "⚠️ Error trying alternative battery methods", e);
                        }
                    }

                    // Return appropriate result
                    if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100) {
                        // Only readings from 0 to 100 count as a level. Anything else falls
                        // through to the -1 branch, which still returns the device name.
                        return new BatteryInfo(batteryLevel, name != null ? name : "Unknown Earbuds");
                    } else {
                        // Device is earbuds and connected but no valid battery level is available
                        return new BatteryInfo(-1, name != null ? name : "Connected Earbuds");
                    }

                } catch (Exception e) {
                    // A failure on one device moves on to the next bonded device instead of ending
                    // the search.
                    Log.e("EarBudsBatteryWidget", "⚠️ Error processing device", e);
                }
            }
        }

        // If we reach here, no connected earbuds were found
        boolean hasPairedEarbuds = false;
        // This second pass decides between "Not Connected" and "No Earbuds". isEarbudsDevice
        // returns false for every device if the permission is missing here.
        for (BluetoothDevice device : bondedDevices) {
            if (isEarbudsDevice(device, context)) {
                hasPairedEarbuds = true;
                break;
            }
        }

        if (hasPairedEarbuds) {
            Log.d("EarBudsBatteryWidget", "⚠️ No connected earbuds found");
            return new BatteryInfo(-1, "Not Connected");
        } else {
            Log.d("EarBudsBatteryWidget", "⚠️ No earbuds found in paired devices");
            return new BatteryInfo(-1, "No Earbuds");
        }
    }

    public static boolean isEarbudsDevice(BluetoothDevice device, Context context) {
        // Without the grant, no device is ever classed as earbuds.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            String deviceName = device.getName();
            if (deviceName != null) {
                deviceName = deviceName.toLowerCase();

                // Earbuds/headset name keywords
                String[] earbudsKeywords = {
                        "airpods", "earbuds", "headphones", "headset",
                        "buds", "pods", "galaxy buds", "pixel buds",
                        "jabra", "sony", "bose", "beats", "sennheiser",
                        "audio", "sound", "music", "jbl", "skullcandy",
                        "anker", "soundcore", "oneplus buds", "realme buds",
                        "mi earbuds", "redmi earbuds", "nothing ear",
                        "oppo enco", "vivo tws", "boat", "noise", "ptron",
                        "boult", "wings", "lifestyle", "gaming headset"
                };

                // Each keyword is a plain substring test on the lowercased name, so any name
                // containing, for example, "sound" or "music" counts as earbuds. The first match
                // returns.
                for (String keyword : earbudsKeywords) {
                    if (deviceName.contains(keyword)) {
                        return true;
                    }
                }
            }

            // Check device class for audio devices
            int deviceClass = device.getBluetoothClass().getDeviceClass();
            // The full device class is compared for exact equality against these fixed values. The
            // name test runs first, so a name match returns before this point.
            if (deviceClass == 263172 ||
                    deviceClass == 263176 ||
                    deviceClass == 263184 ||
                    deviceClass == 263188 ||
                    deviceClass == 263192 ||
                    deviceClass == 263196 ||
                    deviceClass == 263208) {
                return true;
            }

            // Check UUIDs using reflection
            try {
                java.lang.reflect.Method getUuidsMethod = device.getClass().getMethod("getUuids");
                android.os.ParcelUuid[] uuids = (android.os.ParcelUuid[]) getUuidsMethod.invoke(device);

                if (uuids != null) {
                    for (android.os.ParcelUuid uuid : uuids) {
                        // Uppercasing makes the hex comparison case-insensitive. contains()
                        // matches the pattern anywhere in the UUID string.
                        String uuidString = uuid.toString().toUpperCase();
                        // Audio sink and A2DP UUIDs
                        if (uuidString.contains("0000110D") || uuidString.contains("0000110B")) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // UUID check not available, rely on other methods
                Log.d("EarBudsBatteryWidget", "Could not check UUIDs for device: " + deviceName);
            }

        } catch (Exception e) {
            // Any failure here, including one from the class lookup, makes the device count as not
            // earbuds.
            Log.e("EarBudsBatteryWidget", "Error checking if device is earbuds", e);
        }

        return false;
    }
}
