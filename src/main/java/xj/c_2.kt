package xj

/** RxJava 3 Disposable under its shortened name. */
typealias c_2 = io.reactivex.rxjava3.disposables.Disposable
