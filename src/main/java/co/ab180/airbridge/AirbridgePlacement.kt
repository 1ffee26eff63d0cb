/*
 * Records clicks and impressions of tracking links through AirbridgeApi on the runner's background
 * queue. A click posts the link, resolves it as a VIEW intent through the deep-link resolver and
 * starts an activity for any deep link that comes back; the outcome reaches the callback through
 * the main-thread handler.
 */
package co.ab180.airbridge

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import co.ab180.airbridge.internal.AirbridgeApi
import co.ab180.airbridge.internal.AirbridgeLogger
import co.ab180.airbridge.internal.DeepLinkResolver
import co.ab180.airbridge.internal.concurrent.CoroutineRunner

/**
 * A tracking link shown in the app. A click is recorded at the attribution server and opens the
 * link's deep link; an impression is only recorded. Neither is sent while tracking is deferred.
 */
internal class AirbridgePlacement(
        private val context: Context,
        private val airbridgeApi: AirbridgeApi,
        private val deepLinkResolver: DeepLinkResolver,
        private val runner: CoroutineRunner,
        private val handler: Handler,
        private val logger: AirbridgeLogger
) {
    /**
     * The callback, on the main thread, gets whether a deep link was opened, then onComplete, or
     * the failure.
     */
    fun click(trackingLink: String, isDeferred: Boolean, callback: AirbridgeCallback<Boolean>?) {
        // Nothing is sent and the callback is never called, not even onComplete.
        if (isDeferred) {
            logger.log("The click will be ignored because tracking is not started")
            return
        }
        runner.launch {
            // runCatching turns a failed click request or a failed startActivity into the failure
            // result; a failed request skips resolving altogether.
            val result = runCatching {
                airbridgeApi.click(trackingLink)
                val deepLink = deepLinkResolver.resolveUri(Intent(Intent.ACTION_VIEW, Uri.parse(trackingLink)))
                deepLink?.let {
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
                    // Activity, such as an Application.
                    context.startActivity(Intent(Intent.ACTION_VIEW, it).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                deepLink != null
            }
            handler.post {
                result.onSuccess {
                    callback?.onSuccess(it)
                    callback?.onComplete()
                }.onFailure { callback?.onFailure(it) }
            }
        }
    }

    fun impression(trackingLink: String, isDeferred: Boolean) {
        if (isDeferred) {
            logger.log("The impression will be ignored because tracking is not started")
            return
        }
        // There is no callback here; a failure is only logged by the runner's exception handler.
        runner.launch { airbridgeApi.impression(trackingLink) }
    }
}
