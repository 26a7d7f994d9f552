/*
 * Carries one int index in an event; the constructor sets it once and leaves it public for
 * receivers to read.
 */
package com.norlalia.palmfactory.rxbus.event;

public class DelFileEvent {
    public int index;

    public DelFileEvent(int index) {
        this.index = index;
    }
}
