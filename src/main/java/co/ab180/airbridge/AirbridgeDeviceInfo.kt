/*
 * Device and attribution queries exposed by the SDK. Each query comes in two forms: a suspend
 * function that returns a nullable result, and a callback form for callers outside coroutines. The
 * getters cover attribution results, the install referrer details of several stores, the Google
 * and Huawei advertising IDs and a UUID. The remaining three methods set, remove and clear device
 * alias entries by key.
 */
package co.ab180.airbridge

interface AirbridgeDeviceInfo {

    fun clearDeviceAlias()

    /**
     * A null return leaves the caller with no result; the callback form reports results through
     * AirbridgeCallback instead.
     */
    suspend fun getAttributionResult(): Map<String, String>?

    fun getAttributionResult(callback: AirbridgeCallback<Map<String, String>>)

    suspend fun getGalaxyStoreInstallReferrerDetails(): ReferrerDetails?

    fun getGalaxyStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>)

    suspend fun getGoogleAdvertisingIdInfo(): AdvertisingIdInfo?

    fun getGoogleAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>)

    suspend fun getGoogleInstallReferrerDetails(): ReferrerDetails?

    fun getGoogleInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>)

    suspend fun getHuaweiAdvertisingIdInfo(): AdvertisingIdInfo?

    fun getHuaweiAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>)

    suspend fun getHuaweiInstallReferrerDetails(): ReferrerDetails?

    fun getHuaweiInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>)

    suspend fun getOneStoreInstallReferrerDetails(): ReferrerDetails?

    fun getOneStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>)

    suspend fun getUUID(): String?

    fun getUUID(callback: AirbridgeCallback<String>)

    fun removeDeviceAlias(key: String)

    fun setDeviceAlias(key: String, value: String)
}
