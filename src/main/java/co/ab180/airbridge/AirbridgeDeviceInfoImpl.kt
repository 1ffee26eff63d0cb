/*
 * Answers the app's questions about the device and lets it set device aliases. Every getter comes
 * in two forms: a suspend form that returns the value, and a callback form that runs the suspend
 * form through callBack on a GlobalScope coroutine on the IO dispatcher. Aliases are written into
 * AirbridgeCore's shared map, and trackEvent copies that map into each seed, so a change never
 * reaches seeds already made. The attribution result is read from AttributionState, which
 * AirbridgeApi.fetchAttribution writes.
 */
package co.ab180.airbridge

import android.content.Context
import co.ab180.airbridge.internal.AirbridgeApi
import co.ab180.airbridge.internal.AirbridgeCore
import co.ab180.airbridge.internal.state.attribution.AttributionState
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Device aliases go with every event tracked after they are set. No Huawei services and no app
 * store's referrer client are on this build, so those getters answer null, as on a device without
 * them.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
internal class AirbridgeDeviceInfoImpl(
        private val context: Context,
        private val airbridgeApi: AirbridgeApi,
        private val airbridgeCore: AirbridgeCore,
        private val attributionState: AttributionState
) : AirbridgeDeviceInfo {

    /**
     * Unlike AirbridgeCore.expireUser, which leaves device aliases in place, this empties them, so
     * later seeds send an empty deviceAlias object.
     */
    override fun clearDeviceAlias() {
        airbridgeCore.deviceAlias.clear()
    }

    override suspend fun getAttributionResult(): Map<String, String>? {
        // Read from preferences on each call, so it stays null until a fetch has stored a result,
        // and it survives restarts.
        return attributionState.result
    }

    override fun getAttributionResult(callback: AirbridgeCallback<Map<String, String>>) {
        callBack(callback) { getAttributionResult() }
    }

    override suspend fun getGalaxyStoreInstallReferrerDetails(): ReferrerDetails? {
        return null
    }

    override fun getGalaxyStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>) {
        callBack(callback) { getGalaxyStoreInstallReferrerDetails() }
    }

    /**
     * Only the id is read from the client, so the limit-ad-tracking flag stays false.
     */
    override suspend fun getGoogleAdvertisingIdInfo(): AdvertisingIdInfo? = withContext(Dispatchers.IO) {
        // AdvertisingIdClient blocks and must not run on the main thread, hence the IO context;
        // when the client throws, the callback form reports it through onFailure.
        AdvertisingIdInfo(AdvertisingIdClient.getAdvertisingIdInfo(context).id, false)
    }

    override fun getGoogleAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>) {
        callBack(callback) { getGoogleAdvertisingIdInfo() }
    }

    override suspend fun getGoogleInstallReferrerDetails(): ReferrerDetails? {
        return null
    }

    override fun getGoogleInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>) {
        callBack(callback) { getGoogleInstallReferrerDetails() }
    }

    override suspend fun getHuaweiAdvertisingIdInfo(): AdvertisingIdInfo? {
        return null
    }

    override fun getHuaweiAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>) {
        callBack(callback) { getHuaweiAdvertisingIdInfo() }
    }

    override suspend fun getHuaweiInstallReferrerDetails(): ReferrerDetails? {
        return null
    }

    override fun getHuaweiInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>) {
        callBack(callback) { getHuaweiInstallReferrerDetails() }
    }

    override suspend fun getOneStoreInstallReferrerDetails(): ReferrerDetails? {
        return null
    }

    override fun getOneStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>) {
        callBack(callback) { getOneStoreInstallReferrerDetails() }
    }

    override suspend fun getUUID(): String {
        // The first access of the lazy uuid reads preferences and may write a new value; later
        // calls reuse that value.
        return airbridgeApi.uuid
    }

    override fun getUUID(callback: AirbridgeCallback<String>) {
        callBack(callback) { getUUID() }
    }

    override fun removeDeviceAlias(key: String) {
        airbridgeCore.deviceAlias.remove(key)
    }

    /**
     * Overwrites any earlier value for the key; ConcurrentHashMap accepts writes from any thread.
     */
    override fun setDeviceAlias(key: String, value: String) {
        airbridgeCore.deviceAlias[key] = value
    }

    /**
     * As DeepLinkResolverImpl does: onSuccess only for a non-null value, then onComplete; a throw
     * reaches onFailure.
     */
    private fun <T> callBack(callback: AirbridgeCallback<T>, get: suspend () -> T?) {
        // Callbacks therefore run on an IO thread, not the main thread, unlike
        // AirbridgePlacement.click, which posts its result through a main-looper handler.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                get()?.also { callback.onSuccess(it) }
                callback.onComplete()
            } catch (t: Throwable) {
                callback.onFailure(t)
            }
        }
    }
}
