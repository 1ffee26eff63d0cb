/*
 * Implemented by AirbridgeUserImpl, which writes into AirbridgeCore, and by AirbridgeUserNullImpl,
 * which drops every write.
 */
package co.ab180.airbridge

/**
 * The current user, whose id, e-mail and aliases go with every event tracked after they are set.
 */
interface AirbridgeUser {

    fun setId(id: String?)

    fun setEmail(email: String?)

    fun setAlias(key: String, value: String)
}
