package callbacks;

import android.media.session.MediaController;
import android.media.session.MediaSessionManager;

import com.renroza.nothing.widgetspro.componants.music.MusicBarR;
import com.renroza.nothing.widgetspro.componants.music.MusicLarge2;

import java.util.List;

/**
 * The session listener of the MediaMonitorService of MusicBarR (kind 0) and MusicLarge2 (kind 5):
 * when the active sessions change, the service tells its widget to redraw if a session is active.
 */
public final class SessionsChangedListener implements MediaSessionManager.OnActiveSessionsChangedListener {
    public final Object service;
    public final int kind;

    public SessionsChangedListener(Object service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void onActiveSessionsChanged(List<MediaController> controllers) {
        // Kind 0 means MusicBarR's service; every other kind means MusicLarge2's. The service
        // decides for itself whether a session is active.
        if (kind == 0) {
            ((MusicBarR.MediaMonitorService) service).sendMediaUpdateIfActive();
        } else {
            ((MusicLarge2.MediaMonitorService) service).broadcastMediaUpdateIfActive();
        }
    }
}
