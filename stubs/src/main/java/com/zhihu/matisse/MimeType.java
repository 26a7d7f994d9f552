// Stand-in for Matisse (com.zhihu.matisse): the kinds of media offered for picking.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {

    IMAGE("image/*");

    /** The MIME type asked of the system picker. */
    final String type;

    MimeType(String type) {
        this.type = type;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(IMAGE);
    }
}
