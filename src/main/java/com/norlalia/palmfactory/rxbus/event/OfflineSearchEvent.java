/*
 * Carries an int index and a string value, both set by the constructor and public.
 */
package com.norlalia.palmfactory.rxbus.event;

public class OfflineSearchEvent {
    public int index;

    public OfflineSearchEvent(int index, String value) {
        this.index = index;
        this.value = value;
    }

    public String value;

}
