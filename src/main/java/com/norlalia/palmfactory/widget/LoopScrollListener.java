/*
 * Callback with one method that receives the position of the item reported as selected.
 */
package com.norlalia.palmfactory.widget;

public interface LoopScrollListener {

    void onItemSelect(int position);
}
