/*
 * Do-nothing AirbridgeDeviceInfo returned by Airbridge.deviceInfo while the SDK is disabled. The
 * suspend getters return null, except that both advertising-ID getters return one shared
 * AdvertisingIdInfo and getUUID returns an empty string. Every callback overload returns at once
 * without invoking any callback method, so a caller waiting for onComplete gets no signal. The
 * alias methods ignore their arguments.
 */
package co.ab180.airbridge

internal class AirbridgeDeviceInfoNullImpl : AirbridgeDeviceInfo {
    /**
     * One instance serves both advertising-ID getters: an empty id with limitAdTrackingEnabled
     * false.
     */
    private val emptyAdvertisingIdInfo = AdvertisingIdInfo("", false)

    override fun clearDeviceAlias() {}

    override suspend fun getAttributionResult(): Map<String, String>? {
        return null
    }

    /**
     * This and the other callback overloads below never call onSuccess, onFailure or onComplete.
     */
    override fun getAttributionResult(callback: AirbridgeCallback<Map<String, String>>) {}

    override suspend fun getGalaxyStoreInstallReferrerDetails(): ReferrerDetails? {
        return null
    }

    override fun getGalaxyStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>) {}

    /**
     * Returns the shared empty info, not null, so callers that only null-check will treat it as a
     * real result.
     */
    override suspend fun getGoogleAdvertisingIdInfo(): AdvertisingIdInfo? {
        return emptyAdvertisingIdInfo
    }

    override fun getGoogleAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>) {}

    override suspend fun getGoogleInstallReferrerDetails(): ReferrerDetails? {
        return null
    }

    override fun getGoogleInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>) {}

    override suspend fun getHuaweiAdvertisingIdInfo(): AdvertisingIdInfo? {
        return emptyAdvertisingIdInfo
    }

    override fun getHuaweiAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>) {}

    override suspend fun getHuaweiInstallReferrerDetails(): ReferrerDetails? {
        return null
    }

    override fun getHuaweiInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>) {}

    override suspend fun getOneStoreInstallReferrerDetails(): ReferrerDetails? {
        return null
    }

    override fun getOneStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>) {}

    /**
     * Narrows the interface's String? to a non-null String and returns an empty string instead of
     * null.
     */
    override suspend fun getUUID(): String {
        return ""
    }

    override fun getUUID(callback: AirbridgeCallback<String>) {}

    override fun removeDeviceAlias(key: String) {}

    override fun setDeviceAlias(key: String, value: String) {}
}
