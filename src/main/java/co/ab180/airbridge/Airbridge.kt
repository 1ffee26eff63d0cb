/*
 * Exposes the SDK's public entry points as one static object that Java callers reach through
 * JvmStatic members. init builds an AirbridgeInstance whose Koin container supplies the
 * collaborators; every other public member checks the initialized flag first and throws
 * AirbridgeSDKNotInitializedException if it is unset. Many calls then return silently, or hand
 * back a null-object implementation, while the SDK is disabled. trackEvent also drops events until
 * tracking has started. The real work goes to components resolved by type from the Koin root
 * scope, chiefly AirbridgeCore, DeepLinkResolver and AirbridgePlacement.
 */
package co.ab180.airbridge

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.WebView
import co.ab180.airbridge.event.Event
import co.ab180.airbridge.event.StandardEventCategory
import co.ab180.airbridge.internal.AirbridgeCore
import co.ab180.airbridge.internal.AirbridgeLogger
import co.ab180.airbridge.internal.DeepLinkResolver
import co.ab180.airbridge.internal.event.model.EventSource
import co.ab180.airbridge.internal.event.model.EventType
import co.ab180.airbridge.internal.hybrid.AirbridgeJavascriptInterface
import co.ab180.airbridge.throwable.AirbridgeSDKNotInitializedException
import org.koin.core.Koin
import org.koin.core.error.KoinAppAlreadyStartedException
import org.koin.core.error.NoScopeDefFoundException
import org.koin.core.error.ScopeAlreadyCreatedException
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

object Airbridge {
    /**
     * This flag is set once init has finished, and nothing here ever clears it.
     */
    private val initialized = AtomicBoolean(false)

    /**
     * Owns the enabled and tracking-started states and the Koin container that every delegating
     * call below reads.
     */
    private val airbridgeInstance = AirbridgeInstance()

    /**
     * Read through airbridgeInstance on each access, so it is only meaningful after init has
     * succeeded.
     */
    private val koin: Koin
        get() = airbridgeInstance.koin

    private val isInitialized: Boolean
        get() = initialized.get()

    @JvmStatic
    fun clearDeviceAlias() {
        // Goes through the deviceInfo getter, so it throws before init and does nothing while the
        // SDK is disabled, because the null implementation ignores it.
        deviceInfo.clearDeviceAlias()
    }

    @JvmOverloads
    @JvmStatic
    fun click(trackingLink: String, callback: AirbridgeCallback<Boolean>? = null) {
        // Check SDK initialized
        if (!isInitialized) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (!airbridgeInstance.isSdkEnabled) {
            return
        }
        // A new AirbridgePlacement is built on every call. Its six dependencies are resolved from
        // the root scope by the constructor's parameter types, and the second argument is true
        // when tracking has not started yet.
        AirbridgePlacement(
                koin.scopeRegistry.rootScope.get(),
                koin.scopeRegistry.rootScope.get(),
                koin.scopeRegistry.rootScope.get(),
                koin.scopeRegistry.rootScope.get(),
                koin.scopeRegistry.rootScope.get(),
                koin.scopeRegistry.rootScope.get()
        ).click(trackingLink, !airbridgeInstance.isTrackingStarted, callback)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun disableSDK() {
        if (!isInitialized) {
            throw AirbridgeSDKNotInitializedException()
        }
        airbridgeInstance.disableSDK()
    }

    @JvmStatic
    fun enableSDK() {
        if (!isInitialized) {
            throw AirbridgeSDKNotInitializedException()
        }
        airbridgeInstance.enableSDK()
    }

    @JvmStatic
    fun expireUser() {
        if (!isInitialized) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (!airbridgeInstance.isSdkEnabled) {
            return
        }
        // Unlike trackEvent, this does not depend on tracking having started.
        koin.scopeRegistry.rootScope.get<AirbridgeCore>().expireUser()
    }

    @JvmStatic
    val currentUser: AirbridgeUser
        get() {
            if (!isInitialized) {
                throw AirbridgeSDKNotInitializedException()
            }
            // While disabled, callers get a do-nothing user object instead of an exception, so
            // code written against the returned value keeps working.
            return if (!airbridgeInstance.isSdkEnabled) {
                AirbridgeUserNullImpl()
            } else AirbridgeUserImpl(koin.scopeRegistry.rootScope.get())
        }

    @JvmStatic
    fun getDeeplink(intent: Intent, callback: AirbridgeCallback<Uri>) {
        if (!isInitialized) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (!airbridgeInstance.isSdkEnabled) {
            return
        }
        // When the SDK is disabled the early return above means the callback is never invoked, not
        // even onComplete.
        koin.scopeRegistry.rootScope.get<DeepLinkResolver>().resolveUriAsync(intent, callback)
    }

    @JvmStatic
    val deviceInfo: AirbridgeDeviceInfo
        get() {
            if (!isInitialized) {
                throw AirbridgeSDKNotInitializedException()
            }
            return if (!airbridgeInstance.isSdkEnabled) {
                // A new null implementation is created on each access while disabled; its methods
                // return empty values or ignore their callbacks.
                AirbridgeDeviceInfoNullImpl()
            } else AirbridgeDeviceInfoImpl(
                    koin.scopeRegistry.rootScope.get(),
                    koin.scopeRegistry.rootScope.get(),
                    koin.scopeRegistry.rootScope.get(),
                    koin.scopeRegistry.rootScope.get()
            )
        }

    @JvmStatic
    fun impression(trackingLink: String) {
        if (!isInitialized) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (!airbridgeInstance.isSdkEnabled) {
            return
        }
        // Built the same way as in click, but with no callback, so the caller learns nothing about
        // the outcome.
        AirbridgePlacement(
                koin.scopeRegistry.rootScope.get(),
                koin.scopeRegistry.rootScope.get(),
                koin.scopeRegistry.rootScope.get(),
                koin.scopeRegistry.rootScope.get(),
                koin.scopeRegistry.rootScope.get(),
                koin.scopeRegistry.rootScope.get()
        ).impression(trackingLink, !airbridgeInstance.isTrackingStarted)
    }

    @JvmStatic
    @Throws(
            KoinAppAlreadyStartedException::class,
            NoScopeDefFoundException::class,
            ScopeAlreadyCreatedException::class
    )
    @Synchronized
    fun init(app: Application, config: AirbridgeConfig) {
        // One caller at a time runs airbridgeInstance.init, until one of them finishes it. Later
        // calls return at once, even if they pass a different config.
        if (initialized.get()) {
            return
        }
        airbridgeInstance.init(app, config)
        // The flag is set only after init returns normally. If airbridgeInstance.init throws, the
        // flag stays false and a later call tries the whole init again.
        initialized.set(true)
    }

    @JvmStatic
    fun isSDKEnabled(): Boolean {
        if (!isInitialized) {
            throw AirbridgeSDKNotInitializedException()
        }
        // Reports the state directly, with no enabled check, so it stays usable while the SDK is
        // disabled.
        return airbridgeInstance.isSdkEnabled
    }

    @JvmStatic
    fun registerPushToken(token: String) {
        if (!isInitialized) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (!airbridgeInstance.isSdkEnabled) {
            return
        }
        // The token goes to AirbridgeCore whether or not tracking has started.
        koin.scopeRegistry.rootScope.get<AirbridgeCore>().registerPushToken(token)
    }

    @JvmStatic
    fun removeDeviceAlias(key: String) {
        // Like clearDeviceAlias, this throws before init and is ignored while the SDK is disabled.
        deviceInfo.removeDeviceAlias(key)
    }

    @JvmStatic
    fun setDeviceAlias(key: String, value: String) {
        // The deviceInfo getter supplies the initialized check and the disabled no-op for this
        // call.
        deviceInfo.setDeviceAlias(key, value)
    }

    @JvmStatic
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SuppressLint("AddJavascriptInterface")
    fun setJavascriptInterface(webView: WebView, webToken: String) {
        if (!isInitialized) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (!airbridgeInstance.isSdkEnabled) {
            return
        }
        // Page scripts reach the bridge under the global name AirbridgeNative; the object is given
        // the web token and two dependencies from the root scope.
        webView.addJavascriptInterface(
                AirbridgeJavascriptInterface(
                        webToken,
                        koin.scopeRegistry.rootScope.get(),
                        koin.scopeRegistry.rootScope.get()
                ), "AirbridgeNative"
        )
        AirbridgeLogger.logger.log("Javascript interface has been injected ($webToken)")
    }

    @JvmStatic
    @Throws(IOException::class)
    fun setSDKEnabled(enable: Boolean) {
        if (!isInitialized) {
            throw AirbridgeSDKNotInitializedException()
        }
        // The initialized check is repeated inside enableSDK and disableSDK, so only disableSDK's
        // IOException can escape past this point.
        if (enable) {
            enableSDK()
        } else {
            disableSDK()
        }
    }

    @JvmStatic
    fun startTracking() {
        if (!isInitialized) {
            throw AirbridgeSDKNotInitializedException()
        }
        // No enabled check here, so the tracking state can be started even while the SDK is
        // disabled.
        airbridgeInstance.startTracking()
    }

    @JvmStatic
    fun trackEvent(event: Event) {
        // Check SDK initialized or not
        if (!isInitialized) {
            throw AirbridgeSDKNotInitializedException()
        }

        // Check SDK enabled or not
        if (!airbridgeInstance.isSdkEnabled) {
            return
        }

        // Check tracking started or not
        if (!airbridgeInstance.isTrackingStarted) {
            // The event is logged and dropped, not queued, so events tracked before startTracking
            // are lost.
            AirbridgeLogger.logger
                .log("The Event will be ignored because tracking is not started")
            return
        }
        // Events from this public path are always sent as EventType.UNDEFINED with
        // EventSource.USER.
        koin.scopeRegistry.rootScope.get<AirbridgeCore>()
            .trackEvent(EventType.UNDEFINED, EventSource.USER, event)
    }

    @JvmOverloads
    @JvmStatic
    fun trackEvent(
        category: StandardEventCategory,
        action: String? = null,
        label: String? = null,
        value: Number? = null,
        customAttributes: Map<String, Any>? = null,
        semanticAttributes: Map<String, Any>? = null
    ) {
        // This overload and the string-category one only build an Event, so they pass the same
        // initialized, enabled and tracking checks.
        trackEvent(
            Event(category, action, label, value, customAttributes, semanticAttributes)
        )
    }

    @JvmOverloads
    @JvmStatic
    fun trackEvent(
        category: String,
        action: String? = null,
        label: String? = null,
        value: Number? = null,
        customAttributes: Map<String, Any>? = null,
        semanticAttributes: Map<String, Any>? = null
    ) {
        trackEvent(
            Event(category, action, label, value, customAttributes, semanticAttributes)
        )
    }

    internal val lifecycleIntegration: AirbridgeLifecycleIntegration?
        get() = if (!isInitialized) {
            null
        } else airbridgeInstance.lifecycleIntegration
}
