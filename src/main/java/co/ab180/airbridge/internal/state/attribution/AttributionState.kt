/*
 * Persists the attribution result and a first-launch flag for the rest of the SDK.
 */
package co.ab180.airbridge.internal.state.attribution

import android.content.Context
import org.json.JSONObject

/**
 * The attribution result, kept in the app's preferences. On the app's first launch, before there is
 * a result, the poller waits for it; once there is one it is done; on later launches it fetches
 * once.
 */
internal class AttributionState(context: Context) {
    private val preferences = context.getSharedPreferences("airbridge-attribution", Context.MODE_PRIVATE)

    /**
     * Read and flipped once per instance: the first instance after install finds no flag and
     * reports a first launch, while any later instance does not.
     */
    private val isFirstLaunch = !preferences.getBoolean("launched", false).also {
        preferences.edit().putBoolean("launched", true).apply()
    }

    var result: Map<String, String>?
        get() = preferences.getString("result", null)?.let { stored ->
            val json = JSONObject(stored)
            // Parsed afresh from the stored JSON text on every read.
            json.keys().asSequence().associateWith { json.getString(it) }
        }
        set(value) {
            // Null removes the stored result, because putString with null acts as remove.
            preferences.edit().putString("result", value?.let { JSONObject(it).toString() }).apply()
        }

    val isDone: Boolean
        get() = result != null

    val shouldWait: Boolean
        get() = isFirstLaunch && !isDone
}
