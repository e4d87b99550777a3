package qk

import io.reactivex.rxjava3.disposables.Disposable

/**
 * addTo of RxKotlin under its shortened name: puts this subscription into [container], which
 * disposes it together with the others.
 */
fun Disposable.a(container: xj.a_2): Disposable {
    container.add(this)
    return this
}
