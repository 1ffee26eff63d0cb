/*
 * Its name is sent as the event's source field by AirbridgeApi.sendEvent.
 */
package co.ab180.airbridge.internal.event.model

/**
 * Who tracked an event: the app's code, or a web page through the Javascript interface.
 */
internal enum class EventSource {
    USER,
    WEB
}
