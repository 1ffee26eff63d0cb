/*
 * Immutable record of one referrer observation, timestamped at creation by default; toString
 * prints it under the name Chunk.
 */
package co.ab180.airbridge.internal

internal data class ReferrerRecord(
    val type: ChunkCollector.ReferrerType,
    val action: String? = null,
    val dataString: String? = null,
    val referrer: String? = null,
    val disposed: Boolean = false,
    val timeInMillis: Long = System.currentTimeMillis()
) {
    override fun toString(): String =
        "Chunk(type=$type, action=$action, dataString=$dataString, referrer=$referrer, disposed=$disposed, timeInMillis=$timeInMillis)"
}
