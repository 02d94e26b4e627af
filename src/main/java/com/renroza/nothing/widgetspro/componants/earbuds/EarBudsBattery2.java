package com.renroza.nothing.widgetspro.componants.earbuds;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.graphics.Paint;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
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

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import bluetooth.ProfileProxyListener;
import bluetooth.BatteryInfo;

import widgetids.WidgetUtils;

public class EarBudsBattery2 extends AppWidgetProvider {
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // A resize triggers a full Bluetooth lookup.
        BatteryInfo result = findEarbudsBattery(context);

        // Update the widget
        updateWidget(appWidgetId, context, appWidgetManager, newOptions, result.text, result.level);
    }
    /**
     * Every failure path returns a level of -1 together with a short label that updateWidget draws
     * as the device name line. Callers treat -1 as "no level".
     */
    public static BatteryInfo findEarbudsBattery(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d("EarBudsBatteryWidget", "⚠️ Missing Bluetooth permissions");
            return new BatteryInfo(-1, "Tap to enable");
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.d("EarBudsBatteryWidget", "⚠️ Bluetooth not available or disabled");
            return new BatteryInfo(-1, "Bluetooth Off");
        }
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices == null || bondedDevices.isEmpty()) {
            Log.d("EarBudsBatteryWidget", "⚠️ No paired devices found");
            return new BatteryInfo(-1, "No Earbuds");
        }

        Set<String> connectedAddresses = new HashSet<>();

        // Get connected devices using A2DP profile
        try {
            // Any failure in this reflective block, such as a missing class or method or a false
            // result, leaves connectedAddresses to be filled only by the audio-device scan below.
            Class.forName("android.bluetooth.BluetoothA2dp");
            Method getProfile = BluetoothAdapter.class.getMethod("getProfileProxy", Context.class,
                    BluetoothProfile.ServiceListener.class, int.class);

            Set<String> profileConnectedAddresses = new HashSet<>();
            Object lock = new Object();

            // The listener fills profileConnectedAddresses and signals through the same lock
            // object, so both must be the instances passed here and waited on below.
            BluetoothProfile.ServiceListener listener = new ProfileProxyListener(context,
                    profileConnectedAddresses, bluetoothAdapter, lock, 1);

            // Request the A2DP profile proxy
            boolean success = (Boolean) getProfile.invoke(bluetoothAdapter, context, listener,
                    BluetoothProfile.A2DP);
            // The listener is called back on the main thread, so waiting there could never see it.
            if (success && Looper.myLooper() != Looper.getMainLooper()) {
                synchronized (lock) {
                    try {
                        // Waits at most one second for the listener to call notify on this lock,
                        // which keeps the widget update bounded if the profile proxy never
                        // connects. A timeout or an interruption falls through and uses whatever
                        // addresses were collected so far, possibly none.
                        lock.wait(1000);
                    } catch (InterruptedException e) {
                    }
                }
                connectedAddresses.addAll(profileConnectedAddresses);
            }
        } catch (Exception e) {
            Log.e("EarBudsBatteryWidget", "⚠️ Error accessing A2DP profile", e);
        }

        // Alternative method: Check audio devices
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : audioDevices) {
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    try {
                        // The address is read by reflection. A null address or any exception skips
                        // this audio device without stopping the scan.
                        String address = (String) device.getClass()
                                .getMethod("getAddress")
                                .invoke(device);
                        if (address != null) {
                            // Verify this address belongs to one of our paired devices
                            for (BluetoothDevice btDevice : bondedDevices) {
                                if (ContextCompat.checkSelfPermission(context,
                                        Manifest.permission.BLUETOOTH_CONNECT)
                                        == PackageManager.PERMISSION_GRANTED) {
                                    if (btDevice.getAddress().equals(address)) {
                                        // Check if this is likely an earbuds/headphone device
                                        if (isEarbudsDevice(btDevice, context)) {
                                            connectedAddresses.add(address);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBatteryWidget", "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }

        // The scan stops at the first connected earbuds device in bonded-set iteration order.
        // Later connected devices are never reported.
        for (BluetoothDevice device : bondedDevices) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                continue;
            }

            // Check if device is actually an earbuds/headphone device
            if (!isEarbudsDevice(device, context)) {
                continue;
            }

            try {
                @SuppressLint("MissingPermission") String deviceName = device.getName();
                String deviceAddress = device.getAddress();
                boolean isConnected = false;
                // The reflective isConnected result takes precedence. connectedAddresses is
                // consulted only when that call throws, so the A2DP and audio scans matter only in
                // that case.
                try {
                    isConnected = (boolean) device.getClass()
                            .getMethod("isConnected")
                            .invoke(device);
                } catch (Exception e) {
                    isConnected = connectedAddresses.contains(deviceAddress);
                }
                if (isConnected) {
                    Integer batteryLevel = null;
                    try {
                        batteryLevel = (Integer) device.getClass()
                                .getMethod("getBatteryLevel")
                                .invoke(device);
                    } catch (Exception e) {
                        Log.d("EarBudsBatteryWidget", "⚠️ getBatteryLevel failed, trying alternatives");
                    }
                    // A null or negative level from the first call triggers a second pass.
                    // "getBatteryLevel" is retried first in that list, and the first Integer
                    // returned wins, even a negative one.
                    if (batteryLevel == null || batteryLevel < 0) {
                        try {
                            Class<?> deviceClass = device.getClass();
                            String[] methodNames = {
                                    "getBatteryLevel", "getBattery", "getBatteryInfo",
                                    "getHeadsetBattery", "getAccessoryBattery"
                            };
                            for (String methodName : methodNames) {
                                try {
                                    Method method = deviceClass.getMethod(methodName);
                                    Object result = method.invoke(device);
                                    if (result instanceof Integer) {
                                        batteryLevel = (Integer) result;
                                        break;
                                    }
                                } catch (NoSuchMethodException ex) {
                                    // Only a missing method moves on to the next name. Any other
                                    // exception from invoke leaves the loop entirely and is logged
                                    // by the outer catch.
                                    continue;
                                }
                            }
                        } catch (Exception e) {
                            Log.e("EarBudsBatteryWidget", "⚠️ Error trying alternative battery methods", e);
                        }
                    }
                    // Only 0 to 100 counts as a real level. Anything else still returns the device
                    // name, with -1 so the widget shows "Connect" instead of a percentage.
                    if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100) {
                        String deviceDisplayName = (deviceName != null) ? deviceName : "Unknown Earbuds";
                        return new BatteryInfo(batteryLevel, deviceDisplayName);
                    } else {
                        String deviceDisplayName = (deviceName != null) ? deviceName : "Connected Earbuds";
                        return new BatteryInfo(-1, deviceDisplayName);
                    }
                }
            } catch (Exception e) {
                Log.e("EarBudsBatteryWidget", "⚠️ Error processing device", e);
            }
        }
        // Reaching this point means no bonded earbuds device was connected. The result separates
        // "never paired any earbuds" from "paired but not connected".
        boolean hasEarbuds = false;
        for (BluetoothDevice device : bondedDevices) {
            if (isEarbudsDevice(device, context)) {
                hasEarbuds = true;
                break;
            }
        }
        if (!hasEarbuds) {
            Log.d("EarBudsBatteryWidget", "⚠️ No earbuds found in paired devices");
            return new BatteryInfo(-1, "No Earbuds");
        }

        Log.d("EarBudsBatteryWidget", "⚠️ No connected earbuds found");
        return new BatteryInfo(-1, "No Buds Found");
    }

    // Helper method to determine if device is earbuds/headphones
    public static boolean isEarbudsDevice(BluetoothDevice device, Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            @SuppressLint("MissingPermission") String deviceName = device.getName();

            // Check device name patterns
            if (deviceName != null) {
                // Matching is case-insensitive substring matching. Broad words such as "audio" or
                // "sound" make many non-earbuds names match as well.
                String name = deviceName.toLowerCase();
                // The lowercased name is reused only in the UUID failure log below.
                deviceName = name;
                if (name.contains("airpods") ||
                        name.contains("earbuds") ||
                        name.contains("headphones") ||
                        name.contains("headset") ||
                        name.contains("buds") ||
                        name.contains("pods") ||
                        name.contains("galaxy buds") ||
                        name.contains("pixel buds") ||
                        name.contains("jabra") ||
                        name.contains("sony") ||
                        name.contains("bose") ||
                        name.contains("beats") ||
                        name.contains("sennheiser") ||
                        name.contains("audio") ||
                        name.contains("sound") ||
                        name.contains("music") ||
                        name.contains("jbl") ||
                        name.contains("skullcandy") ||
                        name.contains("anker") ||
                        name.contains("soundcore") ||
                        name.contains("oneplus buds") ||
                        name.contains("realme buds") ||
                        name.contains("mi earbuds") ||
                        name.contains("redmi earbuds") ||
                        name.contains("nothing ear") ||
                        name.contains("oppo enco") ||
                        name.contains("vivo tws") ||
                        name.contains("boat") ||
                        name.contains("noise") ||
                        name.contains("ptron") ||
                        name.contains("boult") ||
                        name.contains("wings") ||
                        name.contains("lifestyle") ||
                        name.contains("gaming headset")) {
                    return true;
                }
            }
            // A device whose getBluetoothClass returns null throws here and is caught by the outer
            // catch, which means false is returned and the UUID check is skipped.
            int deviceClass = device.getBluetoothClass().getDeviceClass();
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
                Method getUuids = device.getClass().getMethod("getUuids");
                ParcelUuid[] uuids = (ParcelUuid[]) getUuids.invoke(device);
                if (uuids != null) {
                    for (ParcelUuid uuid : uuids) {
                        String uuidString = uuid.toString().toUpperCase();
                        if (uuidString.contains("0000110D") ||
                                uuidString.contains("0000110B")) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // A UUID lookup failure is logged at debug level only, and the method falls
                // through to return false.
                Log.d("EarBudsBatteryWidget", "Could not check UUIDs for device: " + deviceName);
            }

        } catch (Exception e) {
            Log.e("EarBudsBatteryWidget", "Error checking if device is earbuds", e);
        }

        return false;
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every update pass makes sure the theme checker service is running before the widgets are
        // drawn.
        ServiceHelper.startServiceIfNotStarted(context, EarBudsBattery2.class, ThemeCheckerService.class);

        // findEarbudsBattery runs once per widget id.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            BatteryInfo result = findEarbudsBattery(context);
            int batteryLevel = result.level;
            updateWidget(appWidgetId, context, appWidgetManager, options, result.text, batteryLevel);
        }
    }

    public static void updateWidget(int appWidgetId, Context context, AppWidgetManager appWidgetManager, Bundle options, String earbudsType, int batteryLevel) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When this preference is false, the layout loaded is material_you_for_2, with a
        // store-page click target, whatever the "material_you" setting is.
        Boolean materialYou = sharedPreferences.getBoolean("EarBudsBattery2", false);
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews widgetView;

        if (!materialYou) {
            widgetView = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // Request code 0 is shared by every widget instance, so all instances reuse this one
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            widgetView.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        }else {
            if(sharedPreferences.getBoolean("material_you",false)) {
                widgetView  = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery2_r_you);
            }else{
                widgetView = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery2_r);
            }
        }

        Boolean permission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;

        if (permission){
            widgetView.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
        }else {
            widgetView.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
        }

        PendingIntent openAppOrSettingsIntent;
        if (!permission) {
            // Without the permission, open the app so it can be requested
            openAppOrSettingsIntent = PendingIntent.getActivity(context,appWidgetId,MainActivity.createIntent(context, EarBudsBattery2.class.getName(),"BLUETOOTH"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else{
            openAppOrSettingsIntent = WidgetUtils.getActivityForAction(context,Settings.ACTION_BLUETOOTH_SETTINGS, appWidgetId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        widgetView.setOnClickPendingIntent(R.id.percentageofbuds, openAppOrSettingsIntent);
        widgetView.setOnClickPendingIntent(R.id.main_ear_bat, openAppOrSettingsIntent);
        widgetView.setOnClickPendingIntent(R.id.show_if_permission_not_granted,openAppOrSettingsIntent);

        // currentNightMode is read but not used anywhere below.
        int currentNightMode = context.getResources().getConfiguration().uiMode;


        // With null options nothing below runs, including updateAppWidget, so the widget is not
        // redrawn at all.
        if (options != null) {
            int widgetWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int widgetHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int size;
            // In short widgets the width is used, capped by the stored limit. For example, width
            // 250 and height 120 with defaults 145 and 200 give size 200. Otherwise the smaller
            // side is used, so width 250 and height 180 give 180.
            if (widgetHeight < minHeightThreshold) {
                size = Math.min(widgetWidth, maxWidthForScaling);
            } else {
                size = Math.min(widgetWidth, widgetHeight);
            }
            widgetView.setViewLayoutHeight(R.id.main_ear_bat,size,TypedValue.COMPLEX_UNIT_DIP);
            widgetView.setViewLayoutWidth(R.id.main_ear_bat,size,TypedValue.COMPLEX_UNIT_DIP);
            widgetView.setViewLayoutHeight(R.id.ear_buds2,size,TypedValue.COMPLEX_UNIT_DIP);
            widgetView.setViewLayoutWidth(R.id.ear_buds2,size,TypedValue.COMPLEX_UNIT_DIP);
            // The margins scale with size. At size 200 they are 2 dp below the percentage and 6 dp
            // above the name.
            float margin = size * 0.01f;
            widgetView.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);
            float fixedMargin = size * 0.03f;
            widgetView.setViewLayoutMargin(R.id.nameofbuds, RemoteViews.MARGIN_TOP, fixedMargin, TypedValue.COMPLEX_UNIT_DIP);

            String displayPercentText = "";
            if(!permission){
                displayPercentText = "Tap to enable";
            }else {
                // Only -1 is treated as "no level". findEarbudsBattery returns either -1 or a
                // value from 0 to 100.
                if (batteryLevel == -1) {
                    displayPercentText = "Connect";
                } else {
                    displayPercentText = (batteryLevel + "%");
                }
            }

            // Text is drawn as bitmaps whose font size tracks size: 13 and 16 at size 200.
            widgetView.setImageViewBitmap(R.id.nameofbuds, TextBitmapCreator.createTextBitmap(context, earbudsType, size * 0.065f, 26, Paint.ANTI_ALIAS_FLAG, false));
            widgetView.setImageViewBitmap(R.id.percentageofbuds, TextBitmapCreator.createTextBitmap(context, displayPercentText.toUpperCase(), size * 0.08f, 4, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG, true));

            appWidgetManager.updateAppWidget(appWidgetId, widgetView);
        }
    }
}
