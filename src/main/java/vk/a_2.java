/*
 * Wraps a BehaviorSubject and passes every Subject call through to it, so subscribers, the latest
 * value and any terminal event all live in the wrapped instance. Instances come from c, which
 * starts with no value, or from d, which starts with the value it is given; either one is then
 * used as an ordinary Subject.
 */
package vk;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * RxJava 3 {@link BehaviorSubject} under its shortened name: c creates an empty one and d one
 * holding a first value; a new subscriber first receives the latest value.
 */
public class a_2<T> extends Subject<T> {

    private final BehaviorSubject<T> subject;

    /**
     * Protected, so callers go through c or d; the wrapped subject is set once and never replaced.
     */
    protected a_2(BehaviorSubject<T> subject) {
        this.subject = subject;
    }

    /** create */
    public static <T> a_2<T> c() {
        return new a_2<T>(BehaviorSubject.<T>create());
    }

    /** createDefault */
    public static <T> a_2<T> d(T initialValue) {
        return new a_2<T>(BehaviorSubject.createDefault(initialValue));
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        // The observer is subscribed straight to the inner subject, which hands it the latest
        // value, or the terminal event once one has been sent.
        subject.subscribe(observer);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        subject.onSubscribe(disposable);
    }

    @Override
    public void onNext(T value) {
        subject.onNext(value);
    }

    @Override
    public void onError(Throwable error) {
        subject.onError(error);
    }

    @Override
    public void onComplete() {
        subject.onComplete();
    }

    @Override
    public boolean hasObservers() {
        return subject.hasObservers();
    }

    /**
     * These report the inner subject's terminal state, so they stay true for good once onError or
     * onComplete has been called.
     */
    @Override
    public boolean hasThrowable() {
        return subject.hasThrowable();
    }

    @Override
    public boolean hasComplete() {
        return subject.hasComplete();
    }

    @Override
    public Throwable getThrowable() {
        return subject.getThrowable();
    }
}
