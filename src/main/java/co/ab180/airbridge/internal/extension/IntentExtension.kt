/*
 * A boolean extra on the intent records the mark, so an intent that was never marked reads false.
 */
package co.ab180.airbridge.internal.extension

import android.content.Intent

private const val DEEP_LINK_CONSUMED = "co.ab180.airbridge.deeplink.consumed"

/**
 * Whether a deep link has already been resolved from this intent.
 */
internal val Intent.isDeepLinkConsumed: Boolean
    get() = getBooleanExtra(DEEP_LINK_CONSUMED, false)

internal fun Intent.consumeDeepLink() {
    putExtra(DEEP_LINK_CONSUMED, true)
}
