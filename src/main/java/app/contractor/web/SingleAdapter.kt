/*
 * Converts an RxJava 2 SingleSource into an RxJava 3 Single. The source is subscribed when the new
 * Single is subscribed, and its success, error and disposable are forwarded.
 */
package app.contractor.web

import io.reactivex.SingleObserver
import io.reactivex.SingleSource
import io.reactivex.disposables.Disposable as Rx2Disposable
import io.reactivex.rxjava3.core.Single

fun <T : Any> SingleSource<T>.toRxSingle(): Single<T> = Single.create<T> { emitter ->
    try {
        this.subscribe(object : SingleObserver<T> {
            override fun onSuccess(t: T) = emitter.onSuccess(t)

            // Wrapping the RxJava 2 disposable means that disposing the RxJava 3 subscription also
            // disposes the upstream.
            override fun onSubscribe(d: Rx2Disposable) = emitter.setDisposable(RxDisposableWrapper(d))

            override fun onError(throwable: Throwable) = emitter.onError(throwable)
        })
    }
    catch (e: InterruptedException) {
        // An interrupt raised during subscribe is reported as an error only if the downstream is
        // still subscribed.
        if (!emitter.isDisposed) emitter.onError(e)
    }
}
