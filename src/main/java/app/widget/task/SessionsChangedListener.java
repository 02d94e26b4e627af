package app.widget.task;

import android.app.Service;
import android.content.Intent;
import android.media.session.MediaSessionManager;
import android.util.Log;

import com.renroza.nothing.widgetspro.componants.music.MusicBarR2;
import com.renroza.nothing.widgetspro.componants.music.MusicDisk;
import com.renroza.nothing.widgetspro.componants.music.MusicDiskR;
import com.renroza.nothing.widgetspro.componants.music.MusicLarge;
import com.renroza.nothing.widgetspro.componants.music.MusicSimple;
import com.renroza.nothing.widgetspro.componants.music.MusicSimpleR;
import com.renroza.nothing.widgetspro.componants.music.MusicSmall;
import com.renroza.nothing.widgetspro.componants.music.MusicSmallR;

import java.util.List;

/**
 * Forwards active media session changes to one of several music widget monitor services, chosen by
 * kind when constructed.
 */
public final class SessionsChangedListener implements MediaSessionManager.OnActiveSessionsChangedListener {
    public final Service service;
    // Selects which music widget's monitor service this listener belongs to
    public final int kind;

    /**
     * The service passed in must be the MediaMonitorService type that matches kind, or the cast in
     * onActiveSessionsChanged throws ClassCastException.
     */
    public SessionsChangedListener(Service service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    /**
     * The session list is ignored; every change only triggers a widget refresh, so the widget
     * reads session state itself.
     */
    @Override public final void onActiveSessionsChanged(List list) {
        Service svc = this.service;
        // Kinds 0 to 6 map to fixed widget classes; any other value, including negative ones,
        // falls to the MusicSmallR service.
        switch (this.kind) {
            case 0:
                MusicBarR2.MediaMonitorService musicBarR2Service = (MusicBarR2.MediaMonitorService) svc;
                // The explicit component targets only this widget's provider, so the shared action
                // string reaches no other widget class.
                Intent musicBarR2Intent = new Intent(musicBarR2Service.getApplicationContext(), MusicBarR2.class);
                musicBarR2Intent.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                musicBarR2Service.sendBroadcast(musicBarR2Intent);
                Log.d("MusicBarR2NewTest", "Sent media update broadcast");
                // The broadcast runs before the service's own update call; each kind calls a
                // different service method, so the calls are not interchangeable.
                musicBarR2Service.broadcastMediaUpdate();
                return;
            case 1:
                MusicDisk.MediaMonitorService musicDiskService = (MusicDisk.MediaMonitorService) svc;

                Intent musicDiskIntent = new Intent(musicDiskService.getApplicationContext(), MusicDisk.class);
                musicDiskIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                musicDiskService.sendBroadcast(musicDiskIntent);
                Log.d("MusicDiskNewTest", "Sent media update broadcast");
                musicDiskService.broadcastMediaUpdate();

                return;
            case 2:
                MusicDiskR.MediaMonitorService musicDiskRService = (MusicDiskR.MediaMonitorService) svc;
                Intent musicDiskRIntent = new Intent(musicDiskRService.getApplicationContext(), MusicDiskR.class);
                musicDiskRIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                musicDiskRService.sendBroadcast(musicDiskRIntent);
                Log.d("MusicDiskNewTest", "Sent media update broadcast");
                // This kind calls broadcastSessionUpdate rather than broadcastMediaUpdate.
                musicDiskRService.broadcastSessionUpdate();
                return;
            case 3:
                MusicLarge.MediaMonitorService musicLargeService = (MusicLarge.MediaMonitorService) svc;
                Intent musicLargeIntent = new Intent(musicLargeService.getApplicationContext(), MusicLarge.class);
                musicLargeIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                musicLargeService.sendBroadcast(musicLargeIntent);
                Log.d("MusicLargeNewasdasdTest", "Sent media update broadcast");
                // Only the MusicLarge, MusicSimpleR and MusicSmall services use the IfActive
                // variant.
                musicLargeService.broadcastMediaUpdateIfActive();
                return;
            case 4:
                MusicSimple.MediaMonitorService musicSimpleService = (MusicSimple.MediaMonitorService) svc;
                Intent musicSimpleIntent = new Intent(musicSimpleService.getApplicationContext(), MusicSimple.class);
                musicSimpleIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                musicSimpleService.sendBroadcast(musicSimpleIntent);
                Log.d("MusicSimpleNewTest", "Sent media update broadcast");
                // The MusicSimple service rechecks sessions instead of broadcasting an update
                // directly.
                musicSimpleService.checkActiveSessions();
                return;
            case 5:

                MusicSimpleR.MediaMonitorService musicSimpleRService = (MusicSimpleR.MediaMonitorService) svc;

                Intent musicSimpleRIntent = new Intent(musicSimpleRService.getApplicationContext(), MusicSimpleR.class);
                musicSimpleRIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                musicSimpleRService.sendBroadcast(musicSimpleRIntent);
                // This log tag is the same one kind 4 uses, so the log alone cannot tell the two
                // apart.
                Log.d("MusicSimpleNewTest", "Sent media update broadcast");
                musicSimpleRService.broadcastMediaUpdateIfActive();
                return;
            case 6:
                MusicSmall.MediaMonitorService musicSmallService = (MusicSmall.MediaMonitorService) svc;
                Intent musicSmallIntent = new Intent(musicSmallService.getApplicationContext(), MusicSmall.class);
                musicSmallIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                musicSmallService.sendBroadcast(musicSmallIntent);
                Log.d("MusicSmallNewTest", "Sent media update broadcast");
                musicSmallService.broadcastMediaUpdateIfActive();
                return;
            default:
                MusicSmallR.MediaMonitorService musicSmallRService = (MusicSmallR.MediaMonitorService) svc;

                Intent musicSmallRIntent = new Intent(musicSmallRService.getApplicationContext(), MusicSmallR.class);
                musicSmallRIntent.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                musicSmallRService.sendBroadcast(musicSmallRIntent);
                Log.d("MusicSmallRNewTest", "Sent media update broadcast");
                musicSmallRService.broadcastMediaUpdate();
                return;
        }
    }
}
