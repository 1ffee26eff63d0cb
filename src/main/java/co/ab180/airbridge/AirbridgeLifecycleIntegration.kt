/*
 * Lets the SDK read an Activity's data string; it is exposed through
 * Airbridge.lifecycleIntegration.
 */
package co.ab180.airbridge

import android.app.Activity

interface AirbridgeLifecycleIntegration {

    fun getDataString(activity: Activity): String?
}
