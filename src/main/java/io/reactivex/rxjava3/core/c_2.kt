package io.reactivex.rxjava3.core

/** RxJava 3 CompletableObserver under its shortened name. */
typealias c_2 = CompletableObserver
