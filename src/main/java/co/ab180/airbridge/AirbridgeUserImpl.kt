/*
 * Writes straight into AirbridgeCore, which copies these values into each seed when an event is
 * tracked; a null id or email clears that field for later events.
 */
package co.ab180.airbridge

import co.ab180.airbridge.internal.AirbridgeCore

internal class AirbridgeUserImpl(private val airbridgeCore: AirbridgeCore) : AirbridgeUser {

    override fun setId(id: String?) {
        airbridgeCore.userId = id
    }

    override fun setEmail(email: String?) {
        airbridgeCore.userEmail = email
    }

    override fun setAlias(key: String, value: String) {
        airbridgeCore.userAlias[key] = value
    }
}
