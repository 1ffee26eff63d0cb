/*
 * The shared hub between the public user and device APIs and the event tracker. Setters write the
 * volatile fields and concurrent maps from any thread; trackEvent snapshots them into a Seed and
 * hands the seed to the tracker on the runner.
 */
package co.ab180.airbridge.internal

import co.ab180.airbridge.event.Event
import co.ab180.airbridge.event.Seed
import co.ab180.airbridge.internal.concurrent.CoroutineRunner
import co.ab180.airbridge.internal.event.model.EventSource
import co.ab180.airbridge.internal.event.model.EventType
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the current user and the device aliases, and hands events to the tracker with them.
 */
internal class AirbridgeCore(
        private val eventTracker: EventTracker,
        private val airbridgeApi: AirbridgeApi,
        private val runner: CoroutineRunner
) {
    @Volatile
    var userId: String? = null

    @Volatile
    var userEmail: String? = null

    val userAlias = ConcurrentHashMap<String, String>()

    val deviceAlias = ConcurrentHashMap<String, String>()

    fun trackEvent(type: EventType, source: EventSource, event: Event) {
        // The HashMap copies fix the aliases at tracking time, so later setAlias or clear calls do
        // not reach this seed.
        val seed = Seed(type, source, event, userId, userEmail, HashMap(userAlias), HashMap(deviceAlias))
        runner.launch { eventTracker.track(seed) }
    }

    fun expireUser() {
        userId = null
        userEmail = null
        // Device aliases survive; only the user is forgotten.
        userAlias.clear()
    }

    fun registerPushToken(token: String) {
        runner.launch { airbridgeApi.registerPushToken(token) }
    }
}
