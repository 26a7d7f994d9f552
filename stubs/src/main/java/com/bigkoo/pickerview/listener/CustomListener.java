// Stand-in for Android-PickerView (com.bigkoo.pickerview): given the view of a custom picker layout.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {

    void customLayout(View v);
}
