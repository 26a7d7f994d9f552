// Stand-in for PictureSelector 2.x (com.luck.picture.lib): the activity behind PictureSelector.
// MODE_PICK has no view of its own: it asks the system's content picker for images and/or videos
// and returns them as LocalMedia (content is copied into the cache directory so each has a file
// path). MODE_PREVIEW pages through images full screen; MODE_VIDEO plays one video.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity {

    static final String EXTRA_MODE = "extra_mode";
    static final String EXTRA_THEME = "extra_theme";
    static final String EXTRA_MIME_TYPE = "extra_mime_type";
    static final String EXTRA_MAX_SELECT = "extra_max_select";
    static final String EXTRA_SELECTION_MODE = "extra_selection_mode";
    static final String EXTRA_POSITION = "extra_position";
    static final String EXTRA_PATH = "extra_path";
    /** The selection passed in, and the result passed back. */
    static final String EXTRA_MEDIA = "extra_media";

    static final int MODE_PICK = 0;
    static final int MODE_PREVIEW = 1;
    static final int MODE_VIDEO = 2;

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int mode = getIntent().getIntExtra(EXTRA_MODE, MODE_PICK);
        if (mode != MODE_PICK) {
            int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
            setTheme(theme != 0 ? theme : android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        }
        super.onCreate(savedInstanceState);
        if (mode == MODE_PREVIEW) {
            showPreview();
        } else if (mode == MODE_VIDEO) {
            playVideo();
        } else if (savedInstanceState == null) {
            openPicker();
        }
    }

    private void openPicker() {
        int mimeType = getIntent().getIntExtra(EXTRA_MIME_TYPE, PictureMimeType.ofAll());
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE,
                        getIntent().getIntExtra(EXTRA_SELECTION_MODE, PictureConfig.MULTIPLE) == PictureConfig.MULTIPLE);
        if (mimeType == PictureMimeType.ofImage()) {
            pick.setType("image/*");
        } else if (mimeType == PictureMimeType.ofVideo()) {
            pick.setType("video/*");
        } else {
            pick.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            finish();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        int max = getIntent().getIntExtra(EXTRA_MAX_SELECT, 9);
        ArrayList<LocalMedia> result = new ArrayList<>();
        // Earlier picks stay in the result whatever the user does, since the system picker neither
        // shows nor unselects them; PictureSelector's own grid shows them checked and lets the
        // user remove them.
        if (getIntent().getIntExtra(EXTRA_SELECTION_MODE, PictureConfig.MULTIPLE) == PictureConfig.MULTIPLE) {
            // New picks are added after what was selected before, up to the maximum.
            result.addAll((List<LocalMedia>) getIntent().getSerializableExtra(EXTRA_MEDIA));
        } else {
            max = 1;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            LocalMedia media = toMedia(uri);
            // Items past the maximum are dropped without a word, where PictureSelector's grid
            // stops the user at the maximum and tells them so.
            if (media != null && result.size() < max) {
                result.add(media);
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_MEDIA, result));
        finish();
    }

    /** A picked item with a local path; null if its content cannot be read. */
    private LocalMedia toMedia(Uri uri) {
        String type = getContentResolver().getType(uri);
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : copyToCache(uri, type);
        if (path == null) {
            return null;
        }
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
        }
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        media.setPictureType(type);
        boolean video = PictureMimeType.pictureToVideo(type) == PictureConfig.TYPE_VIDEO;
        media.setMimeType(video ? PictureMimeType.ofVideo() : PictureMimeType.ofImage());
        if (video) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                media.setDuration(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                retriever.release();
            } catch (RuntimeException | IOException e) {
                // The length stays 0 when the file cannot be read as a video.
            }
        }
        return media;
    }

    private String copyToCache(Uri uri, String type) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File file = new File(getCacheDir(), "picture-" + System.nanoTime() + (extension == null ? "" : "." + extension));
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private void showPreview() {
        final List<LocalMedia> medias = (List<LocalMedia>) getIntent().getSerializableExtra(EXTRA_MEDIA);
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(0xFF000000);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return medias.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A plain ImageView, so preview pages cannot be pinch-zoomed, unlike the library's
                // external preview.
                ImageView image = new ImageView(PictureSelectorActivity.this);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                Glide.with(PictureSelectorActivity.this).load(medias.get(position).getPath()).into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
        setContentView(pager);
    }

    private void playVideo() {
        VideoView video = new VideoView(this);
        video.setMediaController(new MediaController(this));
        video.setVideoPath(getIntent().getStringExtra(EXTRA_PATH));
        setContentView(video);
        video.start();
    }
}
