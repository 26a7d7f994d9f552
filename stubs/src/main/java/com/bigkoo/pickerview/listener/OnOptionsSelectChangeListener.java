// Stand-in for Android-PickerView (com.bigkoo.pickerview): told the positions while the wheels move.
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {

    void onOptionsSelectChanged(int options1, int options2, int options3);
}
