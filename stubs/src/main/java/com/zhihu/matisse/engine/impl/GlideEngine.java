// Stand-in for Matisse (com.zhihu.matisse): the Glide thumbnail loader. The system picker shows its
// own thumbnails, so there is nothing to load.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
