/*
 * ReferrerType declares no constants, so no value of it can exist.
 */
package co.ab180.airbridge.internal

/**
 * Only the referrer type of ReferrerRecord; nothing here collects referrer records.
 */
internal class ChunkCollector {
    enum class ReferrerType
}
