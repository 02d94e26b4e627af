package com.renroza.nothing.widgetspro.services;

import android.service.notification.NotificationListenerService;

/**
 * The notification listener the user grants access to: the music widgets name this component when
 * they ask MediaSessionManager for the active media sessions (getActiveSessions and
 * addOnActiveSessionsChangedListener accept a caller whose listener is enabled), and check that
 * the app stands in the enabled_notification_listeners setting before they do.
 */
public class NotificationListener extends NotificationListenerService {
}
