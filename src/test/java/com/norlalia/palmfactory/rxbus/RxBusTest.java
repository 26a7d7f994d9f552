/*
 * Checks the shared RxBus instance. An event posted before subscribing does not reach later
 * subscribers. One posted after reaches subscribers of its own class and not another's. A disposed
 * subscriber receives nothing.
 */
package com.norlalia.palmfactory.rxbus;

import static org.junit.Assert.assertEquals;

import com.norlalia.palmfactory.rxbus.event.AddCardEvent;
import com.norlalia.palmfactory.rxbus.event.DelFileEvent;

import io.reactivex.observers.TestObserver;

import org.junit.Test;

/** Events reach the current subscribers of their class. */
public class RxBusTest {

    @Test
    public void postReachesCurrentSubscribersOfItsClassOnly() {
        // Posted before either subscription, this event must not be replayed, which the count of
        // one below checks.
        RxBus.get().post(new DelFileEvent(1));
        TestObserver<DelFileEvent> delFiles = RxBus.get().toObservable(DelFileEvent.class).test();
        TestObserver<AddCardEvent> addCards = RxBus.get().toObservable(AddCardEvent.class).test();

        RxBus.get().post(new DelFileEvent(2));

        delFiles.assertValueCount(1);
        assertEquals(2, delFiles.values().get(0).index);
        addCards.assertNoValues();
    }

    @Test
    public void disposedSubscribersGetNothing() {
        TestObserver<DelFileEvent> delFiles = RxBus.get().toObservable(DelFileEvent.class).test();
        // Disposed before the post, so the observer must record nothing.
        delFiles.dispose();

        RxBus.get().post(new DelFileEvent(3));

        delFiles.assertNoValues();
    }
}
