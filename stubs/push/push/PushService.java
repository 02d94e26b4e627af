package push;

import android.content.Context;
import android.util.Log;

import androidx.core.content.ContextCompat;

import logging.LogLevel;

/**
 * Stand-in for the push notification service's SDK (its entry object: debug, init and
 * notifications), which this host cannot reach. It keeps what the app hands it (log level, app id)
 * so the Application starts; it sends and receives nothing.
 */
public class PushService {

    private static final String TAG = "PushService";

    private final Debug debug = new Debug();
    private final Notifications notifications = new Notifications();
    private Context context;
    private String appId;

    public Debug getDebug() {
        return debug;
    }

    public Notifications getNotifications() {
        return notifications;
    }

    public void initWithContext(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        debug.log(LogLevel.INFO, "initWithContext appId=" + appId);
    }

    public boolean isInitialized() {
        return context != null;
    }

    public String getAppId() {
        return appId;
    }

    public final class Debug {
        private LogLevel logLevel = LogLevel.WARN;

        public LogLevel getLogLevel() {
            return logLevel;
        }

        public void setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
        }

        void log(LogLevel level, String message) {
            if (level.ordinal() <= logLevel.ordinal()) {
                Log.println(Log.INFO, TAG, message);
            }
        }
    }

    public final class Notifications {
        /**
         * Answers with whether notifications are allowed now; the stand-in shows no prompt and,
         * with fallbackToSettings false, opens no settings screen.
         */
        public void requestPermission(boolean fallbackToSettings, PermissionCallback callback) {
            boolean granted = context != null && (android.os.Build.VERSION.SDK_INT < 33
                    || ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == 0);
            debug.log(LogLevel.DEBUG, "requestPermission granted=" + granted);
            callback.onResult(granted);
        }
    }
}
