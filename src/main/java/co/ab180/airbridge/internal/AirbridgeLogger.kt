/*
 * One shared logger, whose level AirbridgeInstance.init sets from the config.
 */
package co.ab180.airbridge.internal

import android.util.Log

/**
 * Logs under the tag "Airbridge" when the config's log level lets debug messages through.
 */
internal class AirbridgeLogger {
    @Volatile
    var level = Log.INFO

    fun log(message: String) {
        // True only at DEBUG or VERBOSE, so the INFO default prints nothing.
        if (level <= Log.DEBUG) {
            Log.d("Airbridge", message)
        }
    }

    companion object {
        val logger = AirbridgeLogger()
    }
}
