// Stand-in for NiceVideoPlayer (com.xiao.nicevideoplayer): a player view holding its controller and
// the video's URL. Playing video is not rebuilt here: start() reports STATE_ERROR to the controller.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Map;

public class NiceVideoPlayer extends FrameLayout {

    public static final int TYPE_IJK = 111;

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;

    private int playerType = TYPE_IJK;
    private NiceVideoPlayerController controller;
    private String url;
    private Map<String, String> headers;
    private int state = STATE_IDLE;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    /** The controller fills the player and drives it. */
    public void setController(NiceVideoPlayerController controller) {
        removeAllViews();
        this.controller = controller;
        controller.reset();
        controller.setNiceVideoPlayer(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    /** Becomes the current player; with no video playing here, the controller is told of an error. */
    public void start() {
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        state = STATE_ERROR;
        if (controller != null) {
            controller.onPlayStateChanged(state);
        }
    }

    public void release() {
        state = STATE_IDLE;
        if (controller != null) {
            controller.reset();
        }
    }
}
