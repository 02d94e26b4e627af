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
                MusicBarR2.MediaMonitorService _service0 = (MusicBarR2.MediaMonitorService) svc;
                // The explicit component targets only this widget's provider, so the shared action
                // string reaches no other widget class.
                Intent intent0 = new Intent(_service0.getApplicationContext(), MusicBarR2.class);
                intent0.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                _service0.sendBroadcast(intent0);
                Log.d("MusicBarR2NewTest", "Sent media update broadcast");
                // The broadcast runs before the service's own update call; each kind calls a
                // different service method, so the calls are not interchangeable.
                _service0.broadcastMediaUpdate();
                return;
            case 1:
                MusicDisk.MediaMonitorService _service1 = (MusicDisk.MediaMonitorService) svc;

                Intent intent1 = new Intent(_service1.getApplicationContext(), MusicDisk.class);
                intent1.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                _service1.sendBroadcast(intent1);
                Log.d("MusicDiskNewTest", "Sent media update broadcast");
                _service1.broadcastMediaUpdate();

                return;
            case 2:
                MusicDiskR.MediaMonitorService _service2 = (MusicDiskR.MediaMonitorService) svc;
                Intent intent2 = new Intent(_service2.getApplicationContext(), MusicDiskR.class);
                intent2.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                _service2.sendBroadcast(intent2);
                Log.d("MusicDiskNewTest", "Sent media update broadcast");
                // This kind calls broadcastSessionUpdate rather than broadcastMediaUpdate.
                _service2.broadcastSessionUpdate();
                return;
            case 3:
                MusicLarge.MediaMonitorService _service3 = (MusicLarge.MediaMonitorService) svc;
                Intent intent3 = new Intent(_service3.getApplicationContext(), MusicLarge.class);
                intent3.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                _service3.sendBroadcast(intent3);
                Log.d("MusicLargeNewasdasdTest", "Sent media update broadcast");
                // Only the MusicLarge, MusicSimpleR and MusicSmall services use the IfActive
                // variant.
                _service3.broadcastMediaUpdateIfActive();
                return;
            case 4:
                MusicSimple.MediaMonitorService _service4 = (MusicSimple.MediaMonitorService) svc;
                Intent intent4 = new Intent(_service4.getApplicationContext(), MusicSimple.class);
                intent4.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                _service4.sendBroadcast(intent4);
                Log.d("MusicSimpleNewTest", "Sent media update broadcast");
                // The MusicSimple service rechecks sessions instead of broadcasting an update
                // directly.
                _service4.checkActiveSessions();
                return;
            case 5:

                MusicSimpleR.MediaMonitorService _service5 = (MusicSimpleR.MediaMonitorService) svc;

                Intent intent5 = new Intent(_service5.getApplicationContext(), MusicSimpleR.class);
                intent5.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                _service5.sendBroadcast(intent5);
                // This log tag is the same one kind 4 uses, so the log alone cannot tell the two
                // apart.
                Log.d("MusicSimpleNewTest", "Sent media update broadcast");
                _service5.broadcastMediaUpdateIfActive();
                return;
            case 6:
                MusicSmall.MediaMonitorService _service6 = (MusicSmall.MediaMonitorService) svc;
                Intent intent6 = new Intent(_service6.getApplicationContext(), MusicSmall.class);
                intent6.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                _service6.sendBroadcast(intent6);
                Log.d("MusicSmallNewTest", "Sent media update broadcast");
                _service6.broadcastMediaUpdateIfActive();
                return;
            default:
                MusicSmallR.MediaMonitorService _service7 = (MusicSmallR.MediaMonitorService) svc;

                Intent intent7 = new Intent(_service7.getApplicationContext(), MusicSmallR.class);
                intent7.setAction("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE");
                _service7.sendBroadcast(intent7);
                Log.d("MusicSmallRNewTest", "Sent media update broadcast");
                _service7.broadcastMediaUpdate();
                return;
        }
    }
}
