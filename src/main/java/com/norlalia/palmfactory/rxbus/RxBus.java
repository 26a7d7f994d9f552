package com.norlalia.palmfactory.rxbus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus: post() delivers an event to everyone currently subscribed to its class
 * through toObservable(). Events are not kept, so a later subscriber sees only later posts.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();

    // Serialized, so posts from several threads reach the subscribers one at a time.
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private RxBus() {
    }

    public static RxBus get() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
