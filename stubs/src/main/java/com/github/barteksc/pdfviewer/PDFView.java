// Stand-in for android-pdf-viewer (com.github.barteksc.pdfviewer): a PDF view. Rendering PDF pages is
// not rebuilt here, so load() keeps the file and page and the view stays empty.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.io.File;

public class PDFView extends RelativeLayout {

    private File file;
    private int page;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The settings of one load. */
    public class Configurator {

        private final File file;
        private int defaultPage;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public void load() {
            PDFView.this.file = file;
            PDFView.this.page = defaultPage;
        }
    }
}
