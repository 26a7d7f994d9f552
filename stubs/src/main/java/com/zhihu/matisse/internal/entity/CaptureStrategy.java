// Stand-in for Matisse (com.zhihu.matisse): where camera captures are stored. Capturing is left to
// the system picker, which stores its own.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
