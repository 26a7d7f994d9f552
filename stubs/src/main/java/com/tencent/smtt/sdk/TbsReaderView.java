// Stand-in for Tencent X5's TbsReaderView, the office document reader: the served SDK release
// refuses to build one, and rendering documents is not rebuilt here. preOpen accepts the types the
// reader opens, openFile keeps the file it is given, and the view stays empty.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.List;

public class TbsReaderView extends FrameLayout {

    /** Read by the SDK's own classes when they describe the reader. */
    public static String gReaderPackName = "";
    public static String gReaderPackVersion = "";

    private static final List<String> TYPES = Arrays.asList("doc", "docx", "ppt", "pptx", "xls", "xlsx", "pdf", "txt");

    private String filePath;

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    /** True when the reader opens files with this extension. */
    public boolean preOpen(String fileExt, boolean isDownload) {
        return TYPES.contains(fileExt.toLowerCase());
    }

    /** Opens the bundle's "filePath". */
    public void openFile(Bundle bundle) {
        filePath = bundle.getString("filePath");
    }

    public void onStop() {
    }
}
