/*
 * Pairs an int index with a string value in one event; the constructor sets both.
 */
package com.norlalia.palmfactory.rxbus.event;

public class SolutionSearchEvent {
    public int index;

    public SolutionSearchEvent(int index, String value) {
        this.index = index;
        this.value = value;
    }

    public String value;

}
