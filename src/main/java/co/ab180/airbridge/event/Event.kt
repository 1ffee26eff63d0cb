/*
 * A plain holder that AirbridgeCore.trackEvent wraps in a Seed and AirbridgeApi.sendEvent turns
 * into JSON, leaving null fields out.
 */
package co.ab180.airbridge.event

/**
 * An event as the app tracks it: a category with optional action, label, value and attributes.
 */
class Event(
        val category: String,
        val action: String?,
        val label: String?,
        val value: Number?,
        val customAttributes: Map<String, Any>?,
        val semanticAttributes: Map<String, Any>?
) {
    /**
     * Sends the enum's value as the category, so SIGN_IN becomes "sign_in".
     */
    constructor(
            category: StandardEventCategory,
            action: String?,
            label: String?,
            value: Number?,
            customAttributes: Map<String, Any>?,
            semanticAttributes: Map<String, Any>?
    ) : this(category.value, action, label, value, customAttributes, semanticAttributes)
}
