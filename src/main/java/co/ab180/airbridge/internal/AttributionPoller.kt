/*
 * Fetches attribution from AirbridgeApi on this poller's own runner and passes any non-null result
 * to the configured listener. launchPolling picks a path from AttributionState: long polling of up
 * to five attempts while the state says to wait, nothing once it is done, otherwise a single
 * fetch.
 */
package co.ab180.airbridge.internal

import co.ab180.airbridge.AirbridgeConfig
import org.koin.java.KoinJavaComponent
import co.ab180.airbridge.internal.state.attribution.AttributionState
import co.ab180.airbridge.internal.concurrent.CoroutineRunner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.system.measureTimeMillis

internal class AttributionPoller(
    private val networkPolicy: NetworkPolicy = NetworkPolicy(70000)
) : Poller {
    private val airbridgeConfig: AirbridgeConfig by KoinJavaComponent.inject(AirbridgeConfig::class.java)
    private val attributionState: AttributionState by KoinJavaComponent.inject(AttributionState::class.java)
    private val airbridgeApi: AirbridgeApi by KoinJavaComponent.inject(AirbridgeApi::class.java)

    /**
     * Owns the coroutines started by launchPolling; close() shuts it down.
     */
    private val runner = CoroutineRunner("attribution-runner")

    override suspend fun fetchAttribution(longPollingTimeInMillis: Int): Map<String, String>? {
        return airbridgeApi.fetchAttribution(longPollingTimeInMillis)
    }

    private fun notifyAttributionListener(attribution: Map<String, String>) {
        airbridgeConfig.onAttributionResultReceiveListener?.onAttributionResultReceived(attribution)
    }

    override fun launchPolling(): Job = runner.launch {
        when {
            // shouldWait is checked before isDone, so a state reporting both still long-polls.
            attributionState.shouldWait -> {
                fetchWithLongPolling(maxAttempts = 5)
            }
            attributionState.isDone -> return@launch
            else -> {
                val attribution = fetchAttribution()
                if (attribution != null) {
                    notifyAttributionListener(attribution)
                }
            }
        }
    }

    override fun close() {
        runner.close()
    }

    private suspend fun fetchWithLongPolling(maxAttempts: Int): Unit = withContext(Dispatchers.IO) {
        var attempt = 0
        while (isActive && attempt < maxAttempts) {
            val elapsed = measureTimeMillis {
                fetchAttribution(networkPolicy.timeoutMillis)?.let {
                    notifyAttributionListener(it)
                    // This non-local return leaves the inline timing block and ends the whole loop
                    // after the first non-null result.
                    return@withContext
                }
                // Only null results count, so the loop stops after five empty responses.
                attempt++
            }

            // Space attempts at least one timeout period apart
            if (isActive && elapsed < networkPolicy.timeoutMillis) {
                // Pads each attempt up to the timeout: a 3000 ms fetch with a 10000 ms timeout
                // then sleeps 7000 ms.
                delay(networkPolicy.timeoutMillis - elapsed)
            } else {
                // Still suspends briefly, which also checks for cancellation when the scope is no
                // longer active.
                delay(1L)
            }
        }
    }
}
