package com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for rows that reveal options when swiped; subclasses fill each row in convert.
 * Holders are always SwipeAdapterHelper, and H is the type convert receives.
 */
public abstract class SwipeBaseQuickAdapter<T, H extends BaseAdapterHelper> extends RecyclerView.Adapter<SwipeAdapterHelper> implements View.OnClickListener, View.OnLongClickListener {

    protected final List<T> data;
    protected final Context context;
    protected final int layoutResId;

    protected static final String TAG = SwipeBaseQuickAdapter.class.getSimpleName();

    private OnItemClickListener mOnItemClickListener = null;
    private OnItemLongClickListener onItemLongClickListener = null;

    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    protected List<String> swipeLayoutIds = new ArrayList<>();

    public SwipeBaseQuickAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    public SwipeBaseQuickAdapter(Context context, int layoutResId, List<T> data) {
        // Null data becomes an empty list. A list passed in is kept by reference, so outside
        // changes show up after the adapter is notified.
        this.data = data == null ? new ArrayList<T>() : data;
        this.context = context;
        this.layoutResId = layoutResId;

        //打开一个就只有一个
        viewBinderHelper.setOpenOnlyOne(true);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public T getItem(int position) {
        // A position past the end returns null instead of throwing; a negative position still
        // throws from List.get.
        if (position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public SwipeAdapterHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        // The adapter handles clicks on the whole row itself. The position comes from the tag set
        // in onBindViewHolder.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        return new SwipeAdapterHelper(view);
    }

    @Override
    public void onBindViewHolder(SwipeAdapterHelper holder, final int position) {
        try {
            // Swipe state is keyed by the item, so an open row stays with its item when the list
            // changes. Removing before adding keeps each id in the list once.
            String id = String.valueOf(System.identityHashCode(getItem(position)));
            swipeLayoutIds.remove(id);
            swipeLayoutIds.add(id);
            // A failure here is only logged, so the row is still tagged and converted.
            viewBinderHelper.bind(holder.getSwipeRevealLayout(), id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This tag must be set before any click, because onClick and onLongClick cast it to int.
        holder.itemView.setTag(position);
        convert((H) holder, getItem(position));
    }

    /**
     * 重写此函数用来设置item数据
     *
     * @param helper
     * @param item
     */
    protected abstract void convert(H helper, T item);

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }


    @Override
    public boolean onLongClick(View view) {
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onItemLongClick(view, (int) view.getTag());
            // Returning true consumes the long press. Returning false with no listener lets the
            // view handle it normally.
            return true;
        }
        return false;
    }

    /**
     * Call from onSaveInstanceState and pass the same Bundle to restoreStates. The ids are the
     * items' identities, so only rows of the same item objects open again.
     */
    public void saveStates(Bundle outState) {
        // Now, save states of all items
        viewBinderHelper.saveStates(outState);
    }

    public void restoreStates(Bundle inState) {
        // Now, restore all items states
        viewBinderHelper.restoreStates(inState);
    }

    //关闭所有打开的
    public void closeAll() {
        // This only reaches rows bound at least once. Ids are never removed, so the ids of items
        // no longer listed stay in the list.
        for (String id : swipeLayoutIds) {
            viewBinderHelper.closeLayout(id);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

}
