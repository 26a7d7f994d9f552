// Stand-in for Matisse (com.zhihu.matisse): an activity without a view of its own. It asks the
// system's content picker for images, crops the first with uCrop when a crop target is given, and
// returns the local file paths (content is copied into the cache directory) to its caller.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends Activity {

    public static final String EXTRA_MIME_TYPE = "extra_mime_type";
    public static final String EXTRA_MAX_SELECTABLE = "extra_max_selectable";
    public static final String EXTRA_CROP_URI = "extra_crop_uri";
    public static final String EXTRA_CROP_OPTIONS = "extra_crop_options";

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the picker is already open
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType(getIntent().getStringExtra(EXTRA_MIME_TYPE))
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1) > 1);
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        if (requestCode == REQUEST_PICK) {
            List<Uri> picked = pickedUris(data, getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1));
            Uri cropUri = getIntent().getParcelableExtra(EXTRA_CROP_URI);
            if (cropUri != null && !picked.isEmpty()) {
                Intent crop = UCrop.of(picked.get(0), cropUri).getIntent(this);
                Bundle options = getIntent().getBundleExtra(EXTRA_CROP_OPTIONS);
                if (options != null) {
                    crop.putExtras(options);
                }
                startActivityForResult(crop, UCrop.REQUEST_CROP);
                return;
            }
            for (Uri uri : picked) {
                String path = localPath(uri);
                if (path != null) {
                    paths.add(path);
                }
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            paths.add(UCrop.getOutput(data).getPath());
        }
        // Only the path list is returned, unlike the library's activity, which also returns the
        // picked uris under a separate extra read by Matisse.obtainResult.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        finish();
    }

    /** The picked uris, at most max of them. */
    private static List<Uri> pickedUris(Intent data, int max) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            // The system picker does not cap how many items are chosen, so picks beyond max are
            // dropped here, whereas the library's own grid stops the user at the limit.
            for (int i = 0; i < clip.getItemCount() && uris.size() < max; i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /** A file uri's path, or a copy of the content in the cache directory; null if it cannot be read. */
    private String localPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        File file = new File(getCacheDir(), "matisse-" + System.nanoTime() + (extension == null ? "" : "." + extension));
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
}
