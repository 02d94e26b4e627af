package app.push

import android.content.Intent
import app.notification.ButtonClickListener3
import com.onesignal.NotificationOpenedActivityHMS
import kotlin.jvm.internal.Ref

/**
 * Forwards the opened intent to the listener held in the reference's element.
 */
suspend fun Ref.ObjectRef<*>.handleHmsOpenIntent(controller: NotificationOpenedActivityHMS, intent: Intent) {

    (element as ButtonClickListener3).handleHMSNotificationOpenIntent(

        controller, intent

    )

}
