/*
 * Talks to the attribution server for the rest of the SDK: the event tracker sends seeds, the
 * placement sends clicks and impressions, the core registers push tokens, and fetchAttribution and
 * resolveDeepLink serve attribution and deep links. Every call goes through post, which adds the
 * app name and UUID, runs the blocking HttpURLConnection exchange on the IO dispatcher and throws
 * on any answer other than 200. fetchAttribution is the only call that writes shared state.
 */
package co.ab180.airbridge.internal

import android.content.Context
import co.ab180.airbridge.AirbridgeConfig
import co.ab180.airbridge.event.Seed
import co.ab180.airbridge.internal.state.attribution.AttributionState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/**
 * The attribution server's calls. Each is a POST of a JSON body that carries the app's name and
 * the device's UUID, with the app token in the Authorization header, and answers JSON.
 */
internal class AirbridgeApi(
        context: Context,
        private val airbridgeConfig: AirbridgeConfig,
        private val attributionState: AttributionState
) {
    /**
     * A separate preferences file from AttributionState's; only the uuid is written to it.
     */
    private val preferences = context.getSharedPreferences("airbridge-device", Context.MODE_PRIVATE)

    /**
     * Made once and kept in the app's preferences, so it stays the same for the app.
     */
    val uuid: String by lazy {
        // lazy is synchronized by default, so concurrent first reads share one value, and a uuid
        // already stored always wins over a new one.
        preferences.getString("uuid", null)
                ?: UUID.randomUUID().toString().also { preferences.edit().putString("uuid", it).apply() }
    }

    suspend fun sendEvent(seed: Seed) {
        val event = seed.event
        // org.json's put with a null value removes the key, so a null action, label, value,
        // attribute map, user id or email is left out of the body.
        post("/event", JSONObject()
                .put("type", seed.type.name)
                .put("source", seed.source.name)
                .put("category", event.category)
                .put("action", event.action)
                .put("label", event.label)
                .put("value", event.value)
                .put("customAttributes", event.customAttributes?.let { JSONObject(it) })
                .put("semanticAttributes", event.semanticAttributes?.let { JSONObject(it) })
                .put("user", JSONObject()
                        .put("id", seed.userId)
                        .put("email", seed.userEmail)
                        .put("alias", JSONObject(seed.userAlias)))
                .put("deviceAlias", JSONObject(seed.deviceAlias))
                .put("timeInMillis", seed.timeInMillis))
    }

    suspend fun click(trackingLink: String) {
        post("/click", JSONObject().put("trackingLink", trackingLink))
    }

    suspend fun impression(trackingLink: String) {
        post("/impression", JSONObject().put("trackingLink", trackingLink))
    }

    suspend fun registerPushToken(token: String) {
        post("/push-token", JSONObject().put("token", token))
    }

    /**
     * A result is kept in the attribution state. Null while the server has none.
     */
    suspend fun fetchAttribution(longPollingTimeInMillis: Int): Map<String, String>? {
        // The read timeout grows by the long-poll time, so 30000 gives 40000 ms and a held request
        // is not cut off early.
        val attribution = post("/attribution", JSONObject().put("timeout", longPollingTimeInMillis), longPollingTimeInMillis)
                .optJSONObject("attribution") ?: return null
        // getString coerces each value, so numbers and booleans arrive as text.
        return attribution.keys().asSequence().associateWith { attribution.getString(it) }
                .also { attributionState.result = it }
    }

    /**
     * With no uri the server answers the deep link of the device's last click (deferred deep link).
     */
    suspend fun resolveDeepLink(uri: String?): String? {
        // optString gives "" for a missing field, which becomes null here; a null uri is dropped
        // from the body by put.
        return post("/deeplink", JSONObject().put("uri", uri)).optString("deeplink").ifEmpty { null }
    }

    private suspend fun post(path: String, body: JSONObject, waitMillis: Int = 0): JSONObject = withContext(Dispatchers.IO) {
        // This writes into the caller's body object.
        body.put("app", airbridgeConfig.appName).put("uuid", uuid)
        val connection = URL(BASE_URL + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS + waitMillis
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.setRequestProperty("Authorization", "Bearer " + airbridgeConfig.appToken)
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            // Any status other than 200 becomes an IOException that names the path and the code.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("$path answered ${connection.responseCode}")
            }
            JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            // Runs on success and on failure alike, so each call opens and releases its own
            // connection.
            connection.disconnect()
        }
    }

    companion object {
        private const val BASE_URL = "https://attribution.example"
        private const val TIMEOUT_MILLIS = 10000
    }
}
