package app.push

import android.content.Context
import com.onesignal.common.services.IServiceProvider

object ServiceLocator {

    /**
     * The provider is built on first access, so initialize and IServiceProvider share one
     * instance.
     */
    private val serviceProvider by lazy(ServiceProviderInitializer)

    val IServiceProvider get() = serviceProvider as IServiceProvider

    fun initialize(

        context: Context

    ) = serviceProvider.initWithContext(

        context, null

    )

}
