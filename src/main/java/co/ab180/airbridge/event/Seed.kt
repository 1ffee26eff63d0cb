package co.ab180.airbridge.event

import co.ab180.airbridge.internal.event.model.EventSource
import co.ab180.airbridge.internal.event.model.EventType

/**
 * An event ready to send: the event with the user and device aliases as they were when it was
 * tracked.
 */
internal data class Seed(
        val type: EventType,
        val source: EventSource,
        val event: Event,
        val userId: String?,
        val userEmail: String?,
        val userAlias: Map<String, String>,
        val deviceAlias: Map<String, String>,
        val timeInMillis: Long = System.currentTimeMillis()
)
