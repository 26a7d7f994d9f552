/*
 * Shows a grid of local videos with one player per row. Each bind gives the row's NiceVideoPlayer
 * the IJK engine, a new VideoPlayerController, the item's path as its source, and a cover loaded
 * by Glide from the item's cut path into the controller's image view. The list is swapped by
 * setList, which only replaces the reference.
 */
package com.norlalia.palmfactory.module.circle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.utils.VideoPlayerController;
import com.luck.picture.lib.entity.LocalMedia;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class GridVideoAdapter2 extends RecyclerView.Adapter<GridVideoAdapter2.ViewHolder> {
    private Context context;
    /**
     * Starts empty, so getItemCount returns 0 before setList is called; passing null to setList
     * makes getItemCount throw a NullPointerException.
     */
    private List<LocalMedia> list = new ArrayList<>();
    private LayoutInflater mInflater;

    public GridVideoAdapter2(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Does not notify the adapter, so the RecyclerView shows the new items only after a notify
     * call made elsewhere.
     */
    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.gv_filter_video, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.nice_video_player.setPlayerType(NiceVideoPlayer.TYPE_IJK);


        VideoPlayerController controller = new VideoPlayerController(context);
        holder.nice_video_player.setController(controller);
        holder.nice_video_player.setUp(list.get(position).getPath().replace("https:", "http:"), null);


        Glide.with(holder.itemView.getContext())
                .load(list.get(position).getCutPath())
                .into(controller.imageView());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        NiceVideoPlayer nice_video_player;

        public ViewHolder(View view) {
            super(view);
            nice_video_player = view.findViewById(com.emfg.dddsales.R.id.nice_video_player);
        }
    }
}
