/*
 * Bridges a WebView page to the SDK, with its methods running on the WebView's background thread.
 * event hands the parsed fields to AirbridgeCore.trackEvent with source WEB, so web events join
 * the same queue and carry the same user and device aliases as app events.
 */
package co.ab180.airbridge.internal.hybrid

import android.webkit.JavascriptInterface
import co.ab180.airbridge.event.Event
import co.ab180.airbridge.internal.AirbridgeApi
import co.ab180.airbridge.internal.AirbridgeCore
import co.ab180.airbridge.internal.event.model.EventSource
import co.ab180.airbridge.internal.event.model.EventType
import org.json.JSONObject

/**
 * What a web page calls through window.AirbridgeNative: getInfo answers the web token that the app
 * gave and the device's UUID; event tracks an event given as JSON (category, action, label, value,
 * customAttributes, semanticAttributes).
 */
internal class AirbridgeJavascriptInterface(
        private val webToken: String,
        private val airbridgeCore: AirbridgeCore,
        private val airbridgeApi: AirbridgeApi
) {
    @JavascriptInterface
    fun getInfo(): String {
        return JSONObject().put("webToken", webToken).put("uuid", airbridgeApi.uuid).toString()
    }

    @JavascriptInterface
    fun event(payload: String) {
        // Invalid JSON or a missing category throws JSONException, and nothing is tracked.
        val json = JSONObject(payload)
        airbridgeCore.trackEvent(EventType.UNDEFINED, EventSource.WEB, Event(
                json.getString("category"),
                json.optString("action").ifEmpty { null },
                json.optString("label").ifEmpty { null },
                if (json.has("value")) json.getDouble("value") else null,
                json.optJSONObject("customAttributes")?.toMap(),
                json.optJSONObject("semanticAttributes")?.toMap()
        ))
    }

    /**
     * Values keep their org.json types, so nested objects stay JSONObject.
     */
    private fun JSONObject.toMap(): Map<String, Any> = keys().asSequence().associateWith { get(it) }
}
