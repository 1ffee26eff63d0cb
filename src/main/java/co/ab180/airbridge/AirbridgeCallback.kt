/*
 * Callback contract for async results, with base classes that supply empty defaults for the
 * methods a caller does not need.
 */
package co.ab180.airbridge

interface AirbridgeCallback<T> {

    fun onSuccess(result: T)
    fun onFailure(throwable: Throwable)

    fun onComplete()

    abstract class SimpleCallback<T> : AirbridgeCallback<T> {
        override fun onComplete() {}
    }

    /**
     * Fixes the result type to Any? and leaves only onComplete to implement.
     */
    abstract class CompleteCallback : AirbridgeCallback<Any?> {
        override fun onFailure(throwable: Throwable) {}
        override fun onSuccess(result: Any?) {}
    }
}
