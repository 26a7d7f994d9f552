// Stand-in for Matisse (com.zhihu.matisse): the settings of one pick, then forResult starts it.
// The system picker draws its own grid and offers its own camera, so the grid, counting, orientation,
// thumbnail, engine and capture settings are accepted and not used.
package com.zhihu.matisse;

import android.content.Intent;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.Set;

public final class SelectionCreator {

    private final Matisse matisse;
    private final String mimeType;
    private int maxSelectable = 1;
    private boolean crop;
    private UCrop.Options cropOptions;
    private Uri cropUri;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeType = mimeTypes.iterator().next().type;
    }

    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(GlideEngine imageEngine) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    /** Crops the picked image with uCrop before returning it. */
    public SelectionCreator crop(boolean crop) {
        this.crop = crop;
        return this;
    }

    public SelectionCreator cropOptions(UCrop.Options options) {
        cropOptions = options;
        return this;
    }

    /** Where the cropped image is written; its path is the one returned. */
    public SelectionCreator cropUri(Uri uri) {
        cropUri = uri;
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(matisse.getActivity(), MatisseActivity.class)
                .putExtra(MatisseActivity.EXTRA_MIME_TYPE, mimeType)
                .putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, maxSelectable);
        if (crop && cropUri != null) {
            intent.putExtra(MatisseActivity.EXTRA_CROP_URI, cropUri);
            if (cropOptions != null) {
                intent.putExtra(MatisseActivity.EXTRA_CROP_OPTIONS, cropOptions.getOptionBundle());
            }
        }
        matisse.startForResult(intent, requestCode);
    }
}
