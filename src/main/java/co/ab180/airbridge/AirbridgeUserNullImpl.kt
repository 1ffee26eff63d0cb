/*
 * AirbridgeCore is left untouched, so later events still carry whatever user was set earlier.
 */
package co.ab180.airbridge

/**
 * Used while the SDK is disabled: every write is dropped.
 */
internal class AirbridgeUserNullImpl : AirbridgeUser {

    override fun setId(id: String?) {}

    override fun setEmail(email: String?) {}

    override fun setAlias(key: String, value: String) {}
}
