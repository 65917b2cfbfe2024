package com.xh.xhcore.common.util;

import java.io.File;
import java.io.IOException;

public final class XHFileUtil {
    private XHFileUtil() {
    }

    /** Makes sure file exists as a file, creating it and its folders if needed; false if that fails. */
    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
