/*
 * AirbridgeInstance.startTracking calls launchPolling once; the Job it returns can be cancelled,
 * and close comes from Closeable.
 */
package co.ab180.airbridge.internal

import kotlinx.coroutines.Job
import java.io.Closeable

/**
 * A longPollingTimeInMillis of 0 is a plain fetch; otherwise the server may hold the request that
 * long until it has an answer.
 */
internal interface Poller : Closeable {
    suspend fun fetchAttribution(longPollingTimeInMillis: Int = 0): Map<String, String>?

    fun launchPolling(): Job
}
