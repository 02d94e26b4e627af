package com.renroza.nothing.widgetspro.host;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Explicit broadcasts as Android delivers them: only to the named receiver. Robolectric also hands an
 * intent that names a component to every receiver whose filter matches its action (so an APPWIDGET_UPDATE
 * meant for one widget reached all of them). An explicit intent is sent here with a receiver permission
 * that no filter holds, which leaves Robolectric only its match on the named class.
 * Installed for every test through robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowExplicitBroadcasts extends ShadowContextImpl {
    /**
     * No receiver declares this permission, so Robolectric can reach none through a filter match.
     * That leaves only the component the intent names.
     */
    static final String ONLY_THE_NAMED_RECEIVER = "com.renroza.nothing.widgetspro.host.ONLY_THE_NAMED_RECEIVER";

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        // An intent without a component is implicit, so it keeps the usual delivery to every
        // matching filter.
        if (intent.getComponent() != null) {
            super.sendBroadcast(intent, ONLY_THE_NAMED_RECEIVER);
        } else {
            super.sendBroadcast(intent);
        }
    }
}
