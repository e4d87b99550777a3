/*
 * Adapts an RxJava 2 Disposable to the RxJava 3 Disposable interface, forwarding dispose and
 * isDisposed to the wrapped instance.
 */
package app.contractor.web

import io.reactivex.disposables.Disposable as Rx2Disposable
import io.reactivex.rxjava3.disposables.Disposable

class RxDisposableWrapper(private val disposable: Rx2Disposable) : Disposable {

    override fun dispose() = disposable.dispose()

    override fun isDisposed(): Boolean = disposable.isDisposed
}
