package com.renroza.nothing.widgetspro.componants.earbuds;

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

import androidx.core.app.ActivityCompat;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import bluetooth.ProfileProxyListener;
import bluetooth.BatteryInfo;

import widgetids.WidgetUtils;

public class EarBudsOvalR extends AppWidgetProvider {

    private static final String TAG = "EarBudsBatteryWidget";

    @Override
    public final void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

        // Keeps the theme service running so the widget is redrawn when the theme changes.
        ServiceHelper.startServiceIfNotStarted(context, EarBudsOvalR.class, ThemeCheckerService.class);

        for (final int appWidgetId : appWidgetIds) {
            final Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Status is fetched once per widget id.
            BatteryInfo info = getEarBudsStatus(context);
            final int batteryPercent = info.level;

            updateWidget(context, appWidgetId, appWidgetManager, options, batteryPercent);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(final Context context, final AppWidgetManager appWidgetManager,
                                          final int appWidgetId, final Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        BatteryInfo info = getEarBudsStatus(context);
        final int batteryPercent = info.level;
        updateWidget(context, appWidgetId, appWidgetManager, newOptions, batteryPercent);
    }

    public static boolean isEarBudsDevice(BluetoothDevice device, Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            String deviceName = device.getName();
            if (deviceName != null) {
                deviceName = deviceName.toLowerCase();
                // Matching is by lowercase substring, so broad words such as "audio", "sound" or
                // "pods" also match speakers and other non-earbud devices.
                final String[] earBudsKeywords = {
                        "airpods", "earbuds", "headphones", "headset", "buds", "pods",
                        "galaxy buds", "pixel buds", "jabra", "sony", "bose", "beats",
                        "sennheiser", "audio", "sound", "music", "jbl", "skullcandy",
                        "anker", "soundcore", "oneplus buds", "realme buds", "mi earbuds",
                        "redmi earbuds", "nothing ear", "oppo enco", "vivo tws",
                        "boat", "noise", "ptron", "boult", "wings", "lifestyle", "gaming headset"
                };

                for (String keyword : earBudsKeywords) {
                    if (deviceName.contains(keyword)) {
                        return true;
                    }
                }
            }

            // Checked only when no name keyword matched, including when the name is null.
            final int deviceClass = device.getBluetoothClass().getDeviceClass();
            // Any of these device-class values counts as earbuds even when the name gives no
            // match.
            if (deviceClass == 263172 ||
                    deviceClass == 263176 ||
                    deviceClass == 263184 ||
                    deviceClass == 263188 ||
                    deviceClass == 263192 ||
                    deviceClass == 263196 ||
                    deviceClass == 263208) {
                return true;
            }

            try {
                final Method getUuidsMethod = device.getClass().getMethod("getUuids");
                final ParcelUuid[] uuids = (ParcelUuid[]) getUuidsMethod.invoke(device);
                if (uuids != null) {
                    for (ParcelUuid uuid : uuids) {
                        final String uuidString = uuid.toString().toUpperCase();
                        // Matches by substring of the uppercased UUID text.
                        if (uuidString.contains("0000110D") || uuidString.contains("0000110B")) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "Could not check UUIDs for device: " + deviceName);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error checking if device is earbuds", e);
        }

        return false;
    }

    /**
     * Always returns a BatteryInfo; level is -1 whenever no valid percentage was read, and the
     * text names the reason or the device.
     */
    public static BatteryInfo getEarBudsStatus(final Context context) {
        // Without BLUETOOTH_CONNECT nothing below can query devices, so the caller gets -1 with a
        // prompt to enable it.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "⚠️ Missing Bluetooth permissions");
            return new BatteryInfo(-1, "Tap to enable");
        }

        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.d(TAG, "⚠️ Bluetooth not available or disabled");
            return new BatteryInfo(-1, "Bluetooth Off");
        }

        final Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            Log.d(TAG, "⚠️ No paired devices found");
            return new BatteryInfo(-1, "No Earbuds");
        }

        final Set<String> connectedDeviceAddresses = new HashSet<>();

        try {
            Class.forName("android.bluetooth.BluetoothA2dp");
            final Method getProfileProxy = BluetoothAdapter.class.getMethod(
                    "getProfileProxy",
                    Context.class,
                    BluetoothProfile.ServiceListener.class,
                    int.class
            );

            final Set<String> connectedA2dpAddresses = new HashSet<>();
            final Object lock = new Object();

            // The listener fills connectedA2dpAddresses and is expected to notify on lock; the
            // same lock object must be used for the wait below or the wait always runs the full
            // timeout.
            ProfileProxyListener a2dpListener = new ProfileProxyListener(context, connectedA2dpAddresses, bluetoothAdapter, lock, 7);

            // The int 2 is passed as the profile id; the call only queues a proxy request, so a
            // false result means no callback will arrive and the wait is skipped.
            boolean requested = (Boolean) getProfileProxy.invoke(bluetoothAdapter, context, a2dpListener, BluetoothProfile.A2DP);

            if (requested && Looper.myLooper() != Looper.getMainLooper()) {
                // Give the profile proxy callback up to a second to report connected devices
                synchronized (lock) {
                    try {
                        // Waits at most 1000 ms for the listener to notify on lock; if the
                        // callback is late or never comes, the A2DP address set may be empty or
                        // partial and detection falls back to the audio-device and isConnected
                        // checks below.
                        lock.wait(1000);
                    } catch (InterruptedException e) {
                    }
                }
                // Copied only after the wait, so addresses reported after the timeout are not seen
                // by this call.
                connectedDeviceAddresses.addAll(connectedA2dpAddresses);
            }

        } catch (Exception e) {
            Log.e(TAG, "⚠️ Error accessing A2DP profile", e);
        }

        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            final AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : devices) {
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    try {
                        // The address is read by reflection; if the call fails for a device, that
                        // output is skipped and only logged.
                        String address = (String) device.getClass().getMethod("getAddress").invoke(device);
                        if (address != null) {
                            for (BluetoothDevice btDevice : pairedDevices) {
                                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                                    if (btDevice.getAddress().equals(address) && isEarBudsDevice(btDevice, context)) {
                                        connectedDeviceAddresses.add(address);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }

        // The first connected earbud-like device in bonded-set order wins, so with two connected
        // sets the one shown depends on that order.
        for (BluetoothDevice device : pairedDevices) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                continue;
            }

            if (!isEarBudsDevice(device, context)) {
                continue;
            }

            try {
                final String deviceName = device.getName();
                final String deviceAddress = device.getAddress();

                boolean isConnected = false;
                try {
                    final Method isConnectedMethod = device.getClass().getMethod("isConnected");
                    isConnected = (Boolean) isConnectedMethod.invoke(device);
                } catch (Exception e) {
                    // Reached when isConnected cannot be invoked; connection is then judged only
                    // from the addresses gathered from A2DP and audio outputs.
                    isConnected = connectedDeviceAddresses.contains(deviceAddress);
                }

                if (isConnected) {
                    Integer batteryLevel = null;

                    try {
                        final Method getBatteryMethod = device.getClass().getMethod("getBatteryLevel");
                        batteryLevel = (Integer) getBatteryMethod.invoke(device);
                    } catch (Exception e) {
                        Log.d(TAG, "⚠️ getBatteryLevel failed, trying alternatives");
                    }

                    // A negative or missing level triggers the alternative getters;
                    // getBatteryLevel is tried again first, so a negative Integer from it ends the
                    // loop and still fails the range check below.
                    if (batteryLevel == null || batteryLevel < 0) {
                        try {
                            Class<?> deviceClass = device.getClass();
                            String[] batteryMethods = {
                                    "getBatteryLevel",
                                    "getBattery",
                                    "getBatteryInfo",
                                    "getHeadsetBattery",
                                    "getAccessoryBattery"
                            };

                            for (String methodName : batteryMethods) {
                                try {
                                    Method batteryMethod = deviceClass.getMethod(methodName);
                                    Object result = batteryMethod.invoke(device);
                                    if (result instanceof Integer) {
                                        batteryLevel = (Integer) result;
                                        break;
                                    }
                                } catch (NoSuchMethodException e) {
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "⚠️ Error trying alternative battery methods", e);
                        }
                    }

                    // Only 0 to 100 counts as a real level; anything else still returns this
                    // device as connected, with -1 so the widget shows N/A.
                    if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100) {
                        String displayName = deviceName != null ? deviceName : "Unknown Earbuds";
                        return new BatteryInfo(batteryLevel, displayName);
                    } else {
                        String displayName = deviceName != null ? deviceName : "Connected Earbuds";
                        return new BatteryInfo(-1, displayName);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "⚠️ Error processing device", e);
            }
        }

        // Distinguishes "No Earbuds" from "Not Connected": reached only when no earbud-like paired
        // device reported as connected.
        boolean hasEarbuds = false;
        for (BluetoothDevice device : pairedDevices) {
            if (isEarBudsDevice(device, context)) {
                hasEarbuds = true;
                break;
            }
        }

        if (!hasEarbuds) {
            Log.d(TAG, "⚠️ No earbuds found in paired devices");
            return new BatteryInfo(-1, "No Earbuds");
        }
        Log.d(TAG, "⚠️ No connected earbuds found");
        return new BatteryInfo(-1, "Not Connected");
    }

    public static void updateWidget(
            Context context,
            int appWidgetId,
            AppWidgetManager appWidgetManager,
            Bundle options,
            int batteryPercent
    ) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        // Without the "EarBudsOvalR" flag the unlicensed layout is shown and a tap opens the store
        // page instead of the battery view.
        if (!pref.getBoolean("EarBudsOvalR", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            final Intent licenseIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreLink(context, new StringBuilder("market://details?id="), licenseIntent);
            PendingIntent pending = PendingIntent.getActivity(context, 0, licenseIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pending);
        } else {
            final boolean isMaterialYou = pref.getBoolean("material_you", false);
            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_oval_r_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_oval_r);
            }
        }


        // Permission is checked again here because the widget may be redrawn after the user grants
        // or revokes it.
        boolean hasBluetoothPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;

        if (hasBluetoothPermission) {
            views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        } else {
            views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
        }

        PendingIntent clickIntent;
        if (hasBluetoothPermission) {
            clickIntent = WidgetUtils.getSettingsPendingIntent(context, Settings.ACTION_BLUETOOTH_SETTINGS, appWidgetId, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // appWidgetId is used as the request code so each widget keeps its own PendingIntent
            // under FLAG_UPDATE_CURRENT.
            clickIntent = PendingIntent.getActivity(
                    context,
                    appWidgetId,
                    MainActivity.createIntent(context, EarBudsOvalR.class.getName(), "BLUETOOTH"),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );
        }
        views.setOnClickPendingIntent(R.id.percentageofbuds, clickIntent);
        views.setOnClickPendingIntent(R.id.ear_buds, clickIntent);
        views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, clickIntent);

        // With null options nothing is sized and updateAppWidget is never called, so the widget
        // keeps its previous views.
        if (options != null) {
            int actualHeight = WidgetUtils.getWidgetDimension(options, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int maxHeight = pref.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxHeight));
            // Height is capped by the saved preference, default 72 dp; for example a 100 dp cell
            // is drawn at 72 dp.
            if (actualHeight > maxHeight) actualHeight = maxHeight;

            // Font size is 30% of the height; at 72 dp this gives 21.6.
            float maxFontSizePx = actualHeight * 0.3f;

            views.setViewLayoutHeight(R.id.main_ear_bat, actualHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.ear_buds, actualHeight, TypedValue.COMPLEX_UNIT_DIP);
            // Width and margin scale with height: at 72 dp the oval is 158.4 dp wide and the text
            // starts 25.2 dp in.
            views.setViewLayoutWidth(R.id.ear_buds, actualHeight * 2.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_START, actualHeight * 0.35f, TypedValue.COMPLEX_UNIT_DIP);

            String text;
            if (!hasBluetoothPermission) {
                // A blank space rather than an empty string is drawn when permission is missing,
                // leaving room for the permission prompt view.
                text = " ";
            } else if (batteryPercent == -1) {
                text = "N/A";
            } else {
                text = WidgetUtils.formatPercent(batteryPercent, "%");
            }

            Bitmap earbudsBitmap = TextBitmapCreator.createTextBitmap(context, text, maxFontSizePx, 4, 3, false);
            views.setImageViewBitmap(R.id.percentageofbuds, earbudsBitmap);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
