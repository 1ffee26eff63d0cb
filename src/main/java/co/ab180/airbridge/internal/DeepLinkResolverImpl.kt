/*
 * Resolves an Intent's data string to a deep link Uri through AirbridgeApi. It marks the intent
 * consumed first, so later calls on the same intent return null. resolveUriAsync runs this on
 * GlobalScope and reports through the callback.
 */
package co.ab180.airbridge.internal

import android.content.Intent
import android.net.Uri
import co.ab180.airbridge.AirbridgeCallback
import co.ab180.airbridge.internal.extension.consumeDeepLink
import co.ab180.airbridge.internal.extension.isDeepLinkConsumed
import org.koin.java.KoinJavaComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Suppress("EXPERIMENTAL_API_USAGE")
internal class DeepLinkResolverImpl : DeepLinkResolver {
	private val service: AirbridgeApi by KoinJavaComponent.inject(AirbridgeApi::class.java)

	override suspend fun resolveUri(intent: Intent): Uri? {
		if (intent.isDeepLinkConsumed) {
			return null
		}
		// The intent is marked before the network call, so a null or failed resolution still
		// leaves it consumed.
		intent.consumeDeepLink()

		val uri = intent.dataString
		val deepLinkUri = service.resolveDeepLink(uri)
		if (deepLinkUri != null) {
			return Uri.parse(deepLinkUri)
		}
		return null
	}

	override fun resolveUriAsync(intent: Intent, callback: AirbridgeCallback<Uri>): Job = GlobalScope.launch(Dispatchers.Default) {
		try {
			// onSuccess fires only for a non-null Uri, and onComplete follows either way. After an
			// exception, only onFailure runs.
			resolveUri(intent)?.also { callback.onSuccess(it) }
			callback.onComplete()
		} catch (t: Throwable) {
			callback.onFailure(t)
		}
	}
}
