/*
 * Carries the index of the tab to switch to; the constructor sets it and nothing checks its range.
 */
package com.norlalia.palmfactory.rxbus.event;

import java.io.Serializable;

public class TabSwitchEvent implements Serializable {
    public int targetTabIndex;

    public TabSwitchEvent(int targetTabIndex) {
        this.targetTabIndex = targetTabIndex;
    }
}
