/*
 * Draws the picked media plus one trailing add cell. getItemCount adds the add cell only while the
 * list is below selectMax, isAddCell marks it as the position just past the list, and
 * onBindViewHolder binds either that cell or a media cell. Deletion edits the shared list in
 * place, redraws, then calls the onDeleted hook; itemLayout is the other hook subclasses override.
 */
package com.norlalia.palmfactory.module.circle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.norlalia.palmfactory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of picked pictures or videos (a thumbnail each, with a delete button), followed by an
 * "add" cell while fewer than selectMax are picked. The list is the caller's own: deleting removes
 * from it.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    private final LayoutInflater mInflater;
    private final onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mItemClickListener;
    /**
     * Starts empty, so an adapter that never gets setList shows only the add cell.
     */
    private List<LocalMedia> list = new ArrayList<>();
    private int selectMax = 9;

    public GridImageAdapter(Context context, onAddPicClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mOnAddPicClickListener = listener;
    }

    /** Only swaps the reference; the caller notifies the adapter. */
    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public List<LocalMedia> getList() {
        return list;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public int getSelectMax() {
        return selectMax;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /** The item layout: an iv_image thumbnail and an iv_del delete button. */
    protected int itemLayout() {
        return R.layout.item_grid_image;
    }

    /** Called after an item has been deleted from the list. */
    protected void onDeleted() {
    }

    private boolean isAddCell(int position) {
        return position == list.size();
    }

    @Override
    public int getItemCount() {
        // With selectMax 9: 3 items give 4 cells, the last being the add cell; 9 items give 9
        // cells and no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(itemLayout(), parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (isAddCell(position)) {
            // Holders are recycled between add and media cells, so each branch resets scale type,
            // delete visibility and click listener itself.
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.image.setImageResource(R.drawable.add_grey_icon);
            holder.del.setVisibility(View.GONE);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAddPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        LocalMedia media = list.get(position);
        // Shows the compressed file when one exists, else the original path.
        String path = TextUtils.isEmpty(media.getCompressPath()) ? media.getPath() : media.getCompressPath();
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Glide shows a frame for a video file.
        Glide.with(holder.itemView.getContext()).load(path).into(holder.image);
        holder.del.setVisibility(View.VISIBLE);
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because earlier deletions shift rows; the
                // check skips detached holders and a click that would land on the add cell.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && index < list.size()) {
                    list.remove(index);
                    // A full redraw, not a single-row removal, so the count and the add cell at
                    // the end are recomputed too.
                    notifyDataSetChanged();
                    onDeleted();
                }
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView del;

        public ViewHolder(View view) {
            super(view);
            // Any layout from itemLayout() must contain both ids, since each holder looks them up
            // here.
            image = view.findViewById(R.id.iv_image);
            del = view.findViewById(R.id.iv_del);
            // The delete icon is set once per holder, not on every bind.
            del.setImageResource(R.drawable.ic_tag_del);
        }
    }
}
