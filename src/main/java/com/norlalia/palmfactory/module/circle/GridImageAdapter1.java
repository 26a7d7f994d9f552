package com.norlalia.palmfactory.module.circle;

import android.content.Context;

/**
 * The GridImageAdapter grid for a picked video (EditPersonalInfoActivity): a frame of the video
 * with a delete button, and the "add" cell while none is picked.
 */
public class GridImageAdapter1 extends GridImageAdapter {

    public interface onAddPicClickListener extends GridImageAdapter.onAddPicClickListener {
    }

    public interface OnItemClickListener extends GridImageAdapter.OnItemClickListener {
    }

    public GridImageAdapter1(Context context, onAddPicClickListener listener) {
        super(context, listener);
    }
}
