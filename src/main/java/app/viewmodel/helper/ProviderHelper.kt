package app.viewmodel.helper

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import androidx.lifecycle.Q_2
import androidx.lifecycle.U_2
import androidx.lifecycle.Z_2
import androidx.lifecycle.b0_2
import androidx.lifecycle.d0_2
import androidx.lifecycle.e0_2
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import app.collection.CompactMap
import app.handler.HandlerCallback
import app.pool.InstancePool
import app.sync.LockObject
import app.widget.click.ClickHandler
import app.widget.click.ClickRecord
import app.widget.click.ClickTarget
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashSet
import kotlin.reflect.KClass

class ProviderHelper {

    // Each instance uses these slots for a single role: view model lookup,
    // timeout records, dependency graph sorting or permission checks.
    @JvmField var storeOrLock: Any? = null

    @JvmField var factoryOrHandler: Any? = null

    @JvmField var extrasOrCurrent: Any? = null

    @JvmField var lockOrNext: Any? = null

    /**
     * Type 1 sets up dependency graph sorting, INSTANCE_MAIN_THREAD sets up timeout records on the
     * main looper, and any other value leaves only a deque.
     */
    constructor(type: Int) {

        when (type) {

            1 -> {

                storeOrLock = InstancePool(10)

                factoryOrHandler = CompactMap(0)

                extrasOrCurrent = ArrayList<Any>()

                lockOrNext = HashSet<Any>()

            }

            INSTANCE_MAIN_THREAD -> {

                storeOrLock = Any()

                factoryOrHandler = Handler(Looper.getMainLooper(), HandlerCallback(1, this))

            }

            else -> {

                storeOrLock = null

                factoryOrHandler = null

                extrasOrCurrent = null

                lockOrNext = ArrayDeque<Any>()

            }

        }

    }

    constructor(store: e0_2, factory: b0_2, defaultExtras: CreationExtras) {

        storeOrLock = store

        factoryOrHandler = factory

        extrasOrCurrent = defaultExtras

        lockOrNext = LockObject()

    }

    constructor()

    fun <T : Z_2> getViewModel(modelClass: KClass<T>, key: String): T {

        // Lookup and creation share one lock so two callers with the same key cannot both create
        // and store a model.
        synchronized(lockOrNext as LockObject) {

            val store = storeOrLock as e0_2

            val viewModel = store.a.get(key) as Z_2?

            if (modelClass.isInstance(viewModel)) {

                val factory = factoryOrHandler as b0_2

                if (factory is U_2) {

                    viewModel!!

                    val lifecycle = factory.d

                    if (lifecycle != null) {

                        Q_2.a(viewModel, factory.e!!, lifecycle)

                    }

                }

                return (viewModel as T)

            }

            // Copies the default extras so adding the key does not change the shared defaults.
            val mutableCreationExtras = MutableCreationExtras(extrasOrCurrent as CreationExtras)

            mutableCreationExtras.a.put(d0_2.b, key)

            val factory = factoryOrHandler as b0_2

            // Tries the newest factory entry point first, falling back to older signatures when
            // the factory does not implement them.
            val created: Z_2 = try {

                factory.c(modelClass, mutableCreationExtras)

            } catch (e1: AbstractMethodError) {

                try {

                    factory.b(modelClass.java, mutableCreationExtras)

                } catch (e2: AbstractMethodError) {

                    factory.a(modelClass.java)

                }

            }

            // A model displaced under the same key is cleared so it releases its resources.
            val previous = store.a.put(key, created) as Z_2?

            previous?.`clear$lifecycle_viewmodel_release`()

            return created as T

        }

    }

    companion object {

        private const val INSTANCE_MAIN_THREAD = 3

        private const val INSTANCE_GLOBAL = 0

        @JvmField
        var mainInstance: ProviderHelper? = null

        @JvmField
        var instance: ProviderHelper? = null

        @JvmStatic
        fun getInstance(): ProviderHelper {

            synchronized(ProviderHelper::class.java) {

                if (instance == null) {

                    instance = ProviderHelper(

                        INSTANCE_GLOBAL

                    )

                }

                return instance!!

            }

        }

        @JvmStatic
        fun getMainInstance(): ProviderHelper = when (mainInstance) {

            null -> ProviderHelper(

                INSTANCE_MAIN_THREAD

            ).also { mainInstance = it }

            else -> mainInstance!!

        }

        private const val LONG_DURATION = 2_750

        private const val SHORT_DURATION = 1_500
    }

    fun sendSafe(clickRecord: ClickRecord, event: Int): Boolean {

        // The target is held weakly; once it is collected nothing is sent and false is returned.
        val target = clickRecord.target.get()

        target?.let {

            (factoryOrHandler as Handler).removeCallbacksAndMessages(clickRecord)

            val handler = ClickHandler.handler

            handler.sendMessage(

                handler.obtainMessage(

                    1,

                    event,

                    0,

                    it.source

                )

            )

            return true

        }

        return false

    }

    /**
     * Depth-first topological sort: arrayList holds finished nodes in dependency order, set holds
     * nodes on the current path, and meeting a node on that path means a cycle.
     */
    fun visit(obj: Any?, arrayList: ArrayList<Any?>, set: HashSet<Any?>) {
        if (arrayList.contains(obj)) {
            return
        }
        if (set.contains(obj)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        set.add(obj)
        val edgeList = (factoryOrHandler as CompactMap).get(obj) as ArrayList<Any?>?
        if (edgeList != null) {
            val size = edgeList.size
            for (i in 0 until size) {
                visit(edgeList[i], arrayList, set)
            }
        }
        // Removed from the path only after all dependencies are placed, so each node follows its
        // dependencies in arrayList.
        set.remove(obj)
        arrayList.add(obj)
    }

    fun hasNetworkStatePermission(context: Context): Boolean {

        // The permission result is checked once and cached in this slot; later calls reuse it.
        if ((extrasOrCurrent as Boolean?) == null) {

            extrasOrCurrent = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == 0

        }

        if (!(extrasOrCurrent as Boolean) && Log.isLoggable("FirebaseMessaging", 3)) {

            Log.d(
                "FirebaseMessaging",
                "Missing Permission: android.permission.ACCESS_NETWORK_STATE this should normally be included by the manifest merger, but may needed to be manually added to your manifest"
            )

        }

        return extrasOrCurrent as Boolean

    }

    fun hasWakeLockPermission(context: Context): Boolean {

        // Cached the same way as the network state check, in a separate slot.
        if ((factoryOrHandler as Boolean?) == null) {

            factoryOrHandler = context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == 0

        }

        if (!(factoryOrHandler as Boolean) && Log.isLoggable("FirebaseMessaging", 3)) {

            Log.d(
                "FirebaseMessaging",
                "Missing Permission: android.permission.WAKE_LOCK this should normally be included by the manifest merger, but may needed to be manually added to your manifest"
            )

        }

        return factoryOrHandler as Boolean

    }

    fun isCurrent(clickTarget: ClickTarget?): Boolean {

        val current = extrasOrCurrent as ClickRecord?

        return current != null && clickTarget != null && current.target.get() === clickTarget

    }

    fun cancelTimeout(clickTarget: ClickTarget?) {

        // Pausing and resuming share the lock so the current record and its paused flag change
        // together.
        synchronized(storeOrLock!!) {

            if (isCurrent(clickTarget)) {

                val clickRecord = extrasOrCurrent as ClickRecord

                if (!clickRecord.paused) {

                    clickRecord.paused = true

                    (factoryOrHandler as Handler).removeCallbacksAndMessages(clickRecord)

                }

            }

        }

    }

    fun resumeTimeout(clickTarget: ClickTarget?) {

        synchronized(storeOrLock!!) {

            if (isCurrent(clickTarget)) {

                val clickRecord = extrasOrCurrent as ClickRecord

                if (clickRecord.paused) {

                    clickRecord.paused = false

                    scheduleTimeout(clickRecord)

                }

            }

        }

    }

    fun scheduleTimeout(clickRecord: ClickRecord) {

        var duration = clickRecord.duration

        // A duration of -2 never schedules a timeout.
        if (duration == -2) {

            return

        }

        // Other non-positive values map to presets: -1 gives 1500 ms, anything else gives 2750 ms;
        // positive values are used as milliseconds.
        if (duration <= 0) {

            if (duration == -1) {

                duration = SHORT_DURATION

            } else {

                duration = LONG_DURATION

            }

        }

        val handler = factoryOrHandler as Handler

        // Drops any pending timeout for this record first so only one is ever queued.
        handler.removeCallbacksAndMessages(clickRecord)

        handler.sendMessageDelayed(

            Message.obtain(

                handler,

                0,

                clickRecord

            ),

            duration.toLong()

        )

    }

    fun processNext() {
        val next = lockOrNext as ClickRecord?
        if (next != null) {
            extrasOrCurrent = next
            // The queued record is promoted to current and the queue slot cleared before dispatch.
            lockOrNext = null
            val clickTarget = next.target.get()
            if (clickTarget != null) {
                val handler = ClickHandler.handler
                handler.sendMessage(handler.obtainMessage(0, clickTarget.source))
                return
            }
            // A collected target leaves no current record.
            extrasOrCurrent = null
        }
    }

}
