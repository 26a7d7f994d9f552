package com.norlalia.palmfactory.widget.head;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

/**
 * A group avatar: the avatars of up to nine members put together in a grid (one alone, up to four
 * in 2 x 2, more in 3 x 3), as displayImage(urls).load().
 */
public class SynthesizedImageView extends AppCompatImageView {
    private static final int SIZE = 300;
    private static final int GAP = 4;
    /** Counts loads, so a view recycled for another group ignores the pictures of the earlier one. */
    private int generation;

    public SynthesizedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Loader displayImage(List<String> urls) {
        return new Loader(urls.subList(0, Math.min(9, urls.size())));
    }

    public class Loader {
        private final List<String> urls;

        Loader(List<String> urls) {
            this.urls = urls;
        }

        /** Loads every picture; once all have arrived (or failed) the grid is drawn. */
        public void load() {
            final int current = ++generation;
            final Bitmap[] bitmaps = new Bitmap[urls.size()];
            final int[] pending = {urls.size()};
            for (int i = 0; i < urls.size(); i++) {
                final int index = i;
                Glide.with(getContext()).asBitmap().load(urls.get(i)).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        bitmaps[index] = resource;
                        arrived();
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        arrived();
                    }

                    private void arrived() {
                        if (--pending[0] == 0 && current == generation) {
                            setImageBitmap(compose(bitmaps));
                        }
                    }
                });
            }
        }
    }

    /** Missing pictures stay as grey cells. */
    private static Bitmap compose(Bitmap[] bitmaps) {
        int columns = bitmaps.length == 1 ? 1 : bitmaps.length <= 4 ? 2 : 3;
        int rows = (bitmaps.length + columns - 1) / columns;
        int cell = (SIZE - GAP * (columns + 1)) / columns;
        // Fewer rows than columns are centred vertically.
        int top = (SIZE - rows * cell - (rows - 1) * GAP) / 2;
        Bitmap result = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.parseColor("#E9EAF2"));
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] != null) {
                int left = GAP + (i % columns) * (cell + GAP);
                int y = top + (i / columns) * (cell + GAP);
                canvas.drawBitmap(bitmaps[i], null, new Rect(left, y, left + cell, y + cell), null);
            }
        }
        return result;
    }
}
