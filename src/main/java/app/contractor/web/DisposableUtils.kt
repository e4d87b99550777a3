/*
 * Disposes an RxJava Disposable only when it is non-null and not yet disposed; disposeSafely is
 * the static Java entry that delegates to Disposer.
 */
package app.contractor.web

import io.reactivex.rxjava3.disposables.Disposable

object DisposableUtils {

    object Disposer {
        fun dispose(disposable: Disposable?) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose()
            }
        }
    }

    @JvmStatic
    fun disposeSafely(disposable: Disposable?) {
        Disposer.dispose(disposable)
    }
}
