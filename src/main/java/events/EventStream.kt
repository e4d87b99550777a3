package events

/**
 * Stream of UI events that screens push into with onNext and others observe (an RxJava 3
 * Subject, such as a PublishSubject).
 */
typealias EventStream<T> = io.reactivex.rxjava3.subjects.Subject<T>
