/*
 * Contract for tracking event seeds, with flush, reset and close.
 */
package co.ab180.airbridge.internal

import co.ab180.airbridge.event.Seed
import java.io.Closeable

internal interface EventTracker : Closeable, Cloneable {
    suspend fun track(seed: Seed)
    fun flush()
    fun reset()
}
