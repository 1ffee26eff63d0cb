/*
 * Declares deep link resolution from an Intent, as a suspend call and as a callback launch that
 * returns its Job.
 */
package co.ab180.airbridge.internal

import android.content.Intent
import android.net.Uri
import co.ab180.airbridge.AirbridgeCallback
import kotlinx.coroutines.Job

internal interface DeepLinkResolver {
	suspend fun resolveUri(intent: Intent): Uri?

	fun resolveUriAsync(intent: Intent, callback: AirbridgeCallback<Uri>): Job
}
