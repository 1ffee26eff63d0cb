package co.ab180.airbridge

/**
 * An app store's install referrer details.
 */
class ReferrerDetails
