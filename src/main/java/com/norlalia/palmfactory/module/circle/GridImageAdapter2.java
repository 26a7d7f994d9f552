package com.norlalia.palmfactory.module.circle;

import android.content.Context;

import com.norlalia.palmfactory.R;

/**
 * The GridImageAdapter list for the pictures of the user's card (EditPersonalInfoActivity): each
 * picture at full width, and deleting one is also reported through delectClick().
 */
public class GridImageAdapter2 extends GridImageAdapter {

    public interface onAddPicClickListener extends GridImageAdapter.onAddPicClickListener {
        void delectClick();
    }

    public interface OnItemClickListener extends GridImageAdapter.OnItemClickListener {
    }

    private final onAddPicClickListener listener;

    public GridImageAdapter2(Context context, onAddPicClickListener listener) {
        super(context, listener);
        this.listener = listener;
    }

    @Override
    protected int itemLayout() {
        return R.layout.item_image_list;
    }

    @Override
    protected void onDeleted() {
        listener.delectClick();
    }
}
