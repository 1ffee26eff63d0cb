/*
 * Gives each SDK component its own named background queue.
 */
package co.ab180.airbridge.internal.concurrent

import co.ab180.airbridge.internal.AirbridgeLogger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.Closeable

/**
 * Runs work one piece at a time, in the order launched, on the IO dispatcher's threads until
 * closed. A failure is logged and does not stop later work.
 */
internal class CoroutineRunner(name: String) : Closeable {
    /**
     * SupervisorJob keeps one failed block from cancelling the scope; limitedParallelism(1) allows
     * one thread at a time, but a block that suspends lets the next block start before it ends.
     */
    private val scope = CoroutineScope(
            SupervisorJob() + Dispatchers.IO.limitedParallelism(1) + CoroutineName(name) +
                    CoroutineExceptionHandler { _, t -> AirbridgeLogger.logger.log("$name: $t") }
    )

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

    override fun close() {
        // After cancel the scope starts nothing new; later launch calls return jobs that are
        // already cancelled.
        scope.cancel()
    }
}
