package com.norlalia.palmfactory.utils;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xiao.nicevideoplayer.NiceVideoPlayerController;

/**
 * The controller laid over a NiceVideoPlayer in the video lists: it shows the video's cover
 * image, which callers load into imageView().
 */
public class VideoPlayerController extends NiceVideoPlayerController {
    private final ImageView cover;

    public VideoPlayerController(Context context) {
        super(context);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cover, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public ImageView imageView() {
        return cover;
    }
}
