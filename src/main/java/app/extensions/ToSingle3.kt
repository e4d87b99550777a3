package app.extensions

import app.reactive.EmailValidationObservable
import io.reactivex.rxjava3.core.Single

/**
 * The same deferred result as an RxJava 3 Single; subscribing the Single subscribes this stream.
 */
fun <T : Any> EmailValidationObservable<T>.toSingle3(): Single<T> = Single.wrap(this)
