/*
 * Its name is sent as the event's type field by AirbridgeApi.sendEvent.
 */
package co.ab180.airbridge.internal.event.model

/**
 * UNDEFINED is an event that the app or a web page tracks itself.
 */
internal enum class EventType {
    UNDEFINED
}
