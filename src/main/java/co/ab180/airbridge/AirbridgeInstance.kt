/*
 * Wires the SDK together and switches it on and off. init must run first: koin is lateinit, so
 * disableSDK and startTracking throw until init has run. Koin creates each single on first get and
 * resolves each get() by type, so the order of declarations in definitions does not matter.
 */
package co.ab180.airbridge

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import co.ab180.airbridge.internal.AirbridgeApi
import co.ab180.airbridge.internal.AirbridgeCore
import co.ab180.airbridge.internal.AirbridgeLogger
import co.ab180.airbridge.internal.AttributionPoller
import co.ab180.airbridge.internal.DeepLinkResolver
import co.ab180.airbridge.internal.DeepLinkResolverImpl
import co.ab180.airbridge.internal.EventTracker
import co.ab180.airbridge.internal.EventTrackerImpl
import co.ab180.airbridge.internal.Poller
import co.ab180.airbridge.internal.concurrent.CoroutineRunner
import co.ab180.airbridge.internal.state.attribution.AttributionState
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * Holds the SDK's state behind Airbridge. init starts the global Koin (the internals inject through
 * KoinJavaComponent) with the definitions below, then starts tracking.
 */
internal class AirbridgeInstance {
    lateinit var koin: Koin

    @Volatile
    var isSdkEnabled = true

    @Volatile
    var isTrackingStarted = false

    var lifecycleIntegration: AirbridgeLifecycleIntegration? = null

    fun init(app: Application, config: AirbridgeConfig) {
        AirbridgeLogger.logger.level = config.logLevel
        // startKoin sets up Koin's global context, which can be started only once per process, so
        // a second init throws.
        koin = startKoin { modules(definitions(app, config)) }.koin
        lifecycleIntegration = object : AirbridgeLifecycleIntegration {
            // Null when the activity has no intent or the intent carries no data URI.
            override fun getDataString(activity: Activity): String? = activity.intent?.dataString
        }
        // The config offers no way to defer tracking, so it starts here.
        startTracking()
    }

    fun enableSDK() {
        isSdkEnabled = true
    }

    fun disableSDK() {
        isSdkEnabled = false
        // Drops seeds that are still queued, so events tracked before disabling are never sent
        // later.
        koin.get<EventTracker>().reset()
    }

    fun startTracking() {
        // Only the first call, normally the one made by init, launches polling.
        if (isTrackingStarted) {
            return
        }
        isTrackingStarted = true
        koin.get<Poller>().launchPolling()
    }

    private fun definitions(app: Application, config: AirbridgeConfig) = module {
        single<Context> { app }
        single { config }
        single { AirbridgeLogger.logger }
        // Bound to the main looper, so work posted through it runs on the main thread.
        single { Handler(Looper.getMainLooper()) }
        single { CoroutineRunner("airbridge-runner") }
        single { AttributionState(get()) }
        single { AirbridgeApi(get(), get(), get()) }
        single<EventTracker> { EventTrackerImpl(get()) }
        single { AirbridgeCore(get(), get(), get()) }
        single<DeepLinkResolver> { DeepLinkResolverImpl() }
        single<Poller> { AttributionPoller() }
    }
}
