// Stand-in for PictureSelector 2.x's event bus (com.luck.picture.lib.rxbus2): the thread a
// subscriber method runs on.
package com.luck.picture.lib.rxbus2;

public enum ThreadMode {

    /** The thread that posts the event. */
    CURRENT_THREAD,

    /** The main thread. */
    MAIN
}
