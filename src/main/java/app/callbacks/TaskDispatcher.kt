/*
 * Declares posting of runnables, either generally or onto the main thread.
 */
package app.callbacks

interface TaskDispatcher {
    fun post(runnable: Runnable)
    fun postOnMainThread(runnable: Runnable)
}
