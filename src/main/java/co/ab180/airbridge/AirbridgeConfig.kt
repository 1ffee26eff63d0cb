/*
 * Builds the immutable settings that AirbridgeInstance.init takes: it copies logLevel into the
 * shared logger and registers the config in Koin, and AirbridgeApi reads appName and appToken from
 * there for every request.
 */
package co.ab180.airbridge

/**
 * Settings given to Airbridge.init. Built through Builder(appName, appToken); the listener, if set,
 * receives the attribution result once the attribution poller has it.
 */
class AirbridgeConfig private constructor(
        val appName: String,
        val appToken: String,
        val sessionTimeoutSeconds: Long,
        val logLevel: Int,
        val onAttributionResultReceiveListener: OnAttributionResultReceiveListener?
) {
    class Builder(private val appName: String, private val appToken: String) {
        /**
         * 300 seconds, five minutes, unless set.
         */
        private var sessionTimeoutSeconds = 300L
        /**
         * At INFO the shared logger prints nothing, because it logs only at DEBUG or below.
         */
        private var logLevel = android.util.Log.INFO
        private var onAttributionResultReceiveListener: OnAttributionResultReceiveListener? = null

        fun setSessionTimeoutSeconds(seconds: Long) = apply { sessionTimeoutSeconds = seconds }

        fun setLogLevel(level: Int) = apply { logLevel = level }

        fun setOnAttributionResultReceiveListener(listener: OnAttributionResultReceiveListener) =
                apply { onAttributionResultReceiveListener = listener }

        /**
         * Each call makes a new config from the builder's current values.
         */
        fun build() = AirbridgeConfig(appName, appToken, sessionTimeoutSeconds, logLevel, onAttributionResultReceiveListener)
    }
}

fun interface OnAttributionResultReceiveListener {
    fun onAttributionResultReceived(result: Map<String, String>)
}
