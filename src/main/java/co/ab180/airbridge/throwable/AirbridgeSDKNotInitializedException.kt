/*
 * Extends IllegalStateException, so a catch of that type also catches this one.
 */
package co.ab180.airbridge.throwable

class AirbridgeSDKNotInitializedException : IllegalStateException("Airbridge SDK is not initialized. Call Airbridge.init first.")
