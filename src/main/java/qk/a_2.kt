package qk

import io.reactivex.rxjava3.disposables.Disposable

/**
 * RxKotlin's disposable helpers under their shortened name; a puts a subscription into a
 * container.
 */
object a_2 {
    /** addTo */
    @JvmStatic
    fun a(disposable: Disposable, container: xj.a_2): Disposable = disposable.a(container)
}
