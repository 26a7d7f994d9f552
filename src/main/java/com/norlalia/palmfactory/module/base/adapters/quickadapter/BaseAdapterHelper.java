/*
 * Serves as a RecyclerView.ViewHolder that caches the row's child views by id, so that repeated
 * binds avoid calling findViewById again. Each typed getter funnels into retrieveView, which looks
 * in the cache first and falls back to a lookup on itemView, storing the result. The cache belongs
 * to one holder, so it stays valid as long as the holder keeps the same itemView.
 */
package com.norlalia.palmfactory.module.base.adapters.quickadapter;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norlalia.palmfactory.widget.head.SynthesizedImageView;

public class BaseAdapterHelper extends RecyclerView.ViewHolder {

    /**
     * Maps a view id to the child view found under itemView. Starts empty and fills lazily on each
     * first request.
     */
    private SparseArray<View> views;

    public BaseAdapterHelper(View itemView) {
        super(itemView);
        this.views = new SparseArray<>();
    }


    /**
     * Every typed getter below differs only in its return type, and each one relies on the
     * unchecked cast in retrieveView.
     */
    public TextView getTextView(int viewId) {
        return retrieveView(viewId);
    }

    public Button getButton(int viewId) {
        return retrieveView(viewId);
    }

    public RadioButton getRadioButton(int viewId) {
        return retrieveView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return retrieveView(viewId);
    }

    public SynthesizedImageView getSynthesizedImageView(int viewId) {
        return retrieveView(viewId);
    }

    public CheckBox getCheckBox(int viewId) {
        return retrieveView(viewId);
    }

    public AppCompatCheckBox getAppCompatCheckBox(int viewId) {
        return retrieveView(viewId);
    }

    public SwitchCompat getSwitchCompat(int viewId) {
        return retrieveView(viewId);
    }


    public SeekBar getSeekBar(int viewId) {
        return retrieveView(viewId);
    }

    public LinearLayout getLinearLayout(int viewId) {
        return retrieveView(viewId);
    }

    public FrameLayout getFrameLayout(int viewId) {
        return retrieveView(viewId);
    }

    public ConstraintLayout getConstraintLayout(int viewId) {
        return retrieveView(viewId);
    }

    public RecyclerView getRecyclerView(int viewId) {
        return retrieveView(viewId);
    }

    public ProgressBar getProgressBar(int viewId) {
        return retrieveView(viewId);
    }

    public View getView(int viewId) {
        return retrieveView(viewId);
    }


    /**
     * Because T is erased, the cast can't fail here. Asking for a view with the wrong type instead
     * throws ClassCastException where the caller uses the result as the concrete type.
     */
    protected <T extends View> T retrieveView(int viewId) {
        T view = (T) views.get(viewId);
        if (view == null) {
            // If no view has this id, findViewById returns null and null is cached. Since
            // SparseArray.get also returns null for that entry, the lookup runs again on the next
            // call.
            view = (T) itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }
}
