/*
 * Holds one timeout in milliseconds, fixed when the object is made.
 */
package co.ab180.airbridge.internal

internal class NetworkPolicy(val timeoutMillis: Int)
