/*
 * Used through Event's enum constructor, which stores value rather than the constant's name.
 */
package co.ab180.airbridge.event

/**
 * Categories with a fixed meaning; value is the category sent with the event.
 */
enum class StandardEventCategory(val value: String) {
    SIGN_IN("sign_in")
}
