// Stand-in for NiceVideoPlayer (com.xiao.nicevideoplayer): the base of a player's controls, laid
// over the player. Subclasses call mNiceVideoPlayer (start(), release()) and may override the hooks.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class NiceVideoPlayerController extends FrameLayout {

    protected NiceVideoPlayer mNiceVideoPlayer;

    public NiceVideoPlayerController(Context context) {
        super(context);
    }

    public void setNiceVideoPlayer(NiceVideoPlayer niceVideoPlayer) {
        mNiceVideoPlayer = niceVideoPlayer;
    }

    /** The player's state changed, to one of NiceVideoPlayer's STATE_ constants. */
    protected void onPlayStateChanged(int playState) {
    }

    /** The player was given to this controller or released: show the idle controls. */
    protected void reset() {
    }
}
