/*
 * Delivers seeds to AirbridgeApi.sendEvent one at a time, oldest first.
 */
package co.ab180.airbridge.internal

import co.ab180.airbridge.event.Seed
import co.ab180.airbridge.internal.concurrent.CoroutineRunner
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Queues seeds and sends them in order. A seed whose sending fails stays queued for the next track
 * or flush; reset drops the queue.
 */
internal class EventTrackerImpl(private val airbridgeApi: AirbridgeApi) : EventTracker {
    private val seeds = ConcurrentLinkedQueue<Seed>()
    /**
     * track runs on AirbridgeCore's runner and flush runs on this one, and sendEvent suspends, so
     * the mutex keeps two senders from sending the same peeked seed.
     */
    private val sending = Mutex()
    private val runner = CoroutineRunner("event-runner")

    override suspend fun track(seed: Seed) {
        seeds.add(seed)
        send()
    }

    override fun flush() {
        runner.launch { send() }
    }

    override fun reset() {
        seeds.clear()
    }

    override fun close() {
        runner.close()
    }

    private suspend fun send() = sending.withLock {
        while (true) {
            // Peek, send, then remove: a throw from sendEvent leaves the seed at the head of the
            // queue and exits the loop, releasing the lock.
            val seed = seeds.peek() ?: break
            airbridgeApi.sendEvent(seed)
            seeds.remove(seed)
        }
    }
}
