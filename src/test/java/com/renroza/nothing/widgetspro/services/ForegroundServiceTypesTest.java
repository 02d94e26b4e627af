package com.renroza.nothing.widgetspro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.renroza.nothing.widgetspro.componants.music.MusicBarR;
import com.renroza.nothing.widgetspro.componants.music.MusicBarR2;
import com.renroza.nothing.widgetspro.componants.music.MusicDisk;
import com.renroza.nothing.widgetspro.componants.music.MusicDiskR;
import com.renroza.nothing.widgetspro.componants.music.MusicLarge;
import com.renroza.nothing.widgetspro.componants.music.MusicLarge2;
import com.renroza.nothing.widgetspro.componants.music.MusicSimple;
import com.renroza.nothing.widgetspro.componants.music.MusicSimpleR;
import com.renroza.nothing.widgetspro.componants.music.MusicSmall;
import com.renroza.nothing.widgetspro.componants.music.MusicSmallR;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every service that calls startForeground is declared with a type (SDK 34) and the app asks the permissions that type needs. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTypesTest {

    @Test
    public void foregroundServicesDeclareTheirTypeAndItsPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // GET_PERMISSIONS fills requestedPermissions with the uses-permission entries of the
        // manifest.
        List<String> asked = Arrays.asList(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.FOREGROUND_SERVICE));

        // counting steps: health, which also needs a granted sensor permission (the step widgets ask ACTIVITY_RECOGNITION;
        // HIGH_SAMPLING_RATE_SENSORS is granted at install, for the start before that answer)
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH, pm.getServiceInfo(new ComponentName(app, StepCounterServiceOval.class), 0).getForegroundServiceType());
        // All three must be asked for; containsAll fails if any one is missing.
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.FOREGROUND_SERVICE_HEALTH, Manifest.permission.ACTIVITY_RECOGNITION,
                Manifest.permission.HIGH_SAMPLING_RATE_SENSORS)));

        // screen-on redraws, the compass sensor and the music widgets' session monitors fit no other type
        assertTrue(asked.contains(Manifest.permission.FOREGROUND_SERVICE_SPECIAL_USE));
        // Each of these services must carry exactly the special-use type. A combined type value,
        // with other bits set, fails the equality.
        for (Class<?> service : new Class<?>[] {ScreenMonitorService.class, CompassService.class, CompassServiceR.class,
                CompassSmallService.class, CompassSmallRService.class, MusicBarR.MediaMonitorService.class,
                MusicBarR2.MediaMonitorService.class, MusicDisk.MediaMonitorService.class, MusicDiskR.MediaMonitorService.class,
                MusicLarge.MediaMonitorService.class, MusicLarge2.MediaMonitorService.class, MusicSimple.MediaMonitorService.class,
                MusicSimpleR.MediaMonitorService.class, MusicSmall.MediaMonitorService.class, MusicSmallR.MediaMonitorService.class}) {
            // Flags 0 are enough, because the foreground type and the exported flag come with the
            // basic ServiceInfo.
            ServiceInfo info = pm.getServiceInfo(new ComponentName(app, service), 0);
            // The service name is the assertion message, so a failure says which service is wrong.
            assertEquals(service.getName(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE, info.getForegroundServiceType());
            // None of these may be exported, so only this app can start or bind them.
            assertFalse(service.getName(), info.exported);
        }
    }
}
