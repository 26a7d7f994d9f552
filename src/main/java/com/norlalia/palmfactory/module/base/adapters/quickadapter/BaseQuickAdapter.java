/*
 * Supplies a generic RecyclerView adapter over a List of items, inflating the same layoutResId for
 * every row. onCreateViewHolder makes the adapter itself the click and long-click listener of each
 * row view. onBindViewHolder then writes the row's position into the view's tag and calls the
 * subclass's convert to fill it. Later, onClick and onLongClick read that tag back and pass the
 * position to the registered listeners.
 */
package com.norlalia.palmfactory.module.base.adapters.quickadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, H extends BaseAdapterHelper>
        extends RecyclerView.Adapter<BaseAdapterHelper> implements View.OnClickListener, View.OnLongClickListener {

    public final Context context;
    protected static final String TAG = BaseQuickAdapter.class.getSimpleName();
    protected final int layoutResId;

    protected boolean displayIndeterminateProgress = false;
    /**
     * The list given to the constructor is kept by reference, so callers who change it must notify
     * the adapter for RecyclerView to redraw.
     */
    protected final List<T> data;

    public BaseQuickAdapter(Context context, int layoutResId, List<T> data) {
        // A null list becomes an empty ArrayList, so getItemCount and getItem never meet a null
        // data field.
        this.data = data == null ? new ArrayList<T>() : data;
        this.context = context;
        this.layoutResId = layoutResId;

    }

    public BaseQuickAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public T getItem(int position) {
        // Positions at or past the end return null rather than throwing; a negative position still
        // reaches List.get and throws.
        if(position >= data.size()) return null;
        return data.get(position);
    }

    @Override
    public BaseAdapterHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself, while
        // parent still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new BaseAdapterHelper(view);
    }

    @Override
    public void onBindViewHolder(BaseAdapterHelper holder, int position) {
        // The tag is rewritten on every bind, so a recycled view always carries the position it
        // was last bound to; onClick and onLongClick depend on it.
        holder.itemView.setTag(position);
        // The cast is unchecked; the holder is always the plain BaseAdapterHelper built in
        // onCreateViewHolder.
        convert((H) holder, getItem(position));
    }


    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag is read back as an Integer, which works because onBindViewHolder stores the
            // position there as a boxed int.
            mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onItemLongClick(v, (Integer) v.getTag());
            // Returning true consumes the long press, so no click follows. With no listener, false
            // lets the normal click go ahead.
            return true;
        }
        return false;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener = null;
    private OnItemLongClickListener onItemLongClickListener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    /**
     * Called for each bound row with that row's holder and its item, or with null if getItem finds
     * the position out of range.
     */
    protected abstract void convert(H helper, T item);
}
