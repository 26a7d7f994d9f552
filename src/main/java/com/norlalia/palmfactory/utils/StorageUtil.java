package com.norlalia.palmfactory.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.norlalia.palmfactory.module.offline.bean.SDCardInfo;
import com.norlalia.palmfactory.module.offline.bean.StorageSize;

/**
 * Storage figures for the offline screens.
 */
public class StorageUtil {
    private static final String[] SUFFIXES = {"B", "KB", "MB", "GB", "TB"};

    /** Total and free bytes of the phone storage that holds the app's data. */
    public static SDCardInfo getSystemSpaceInfo(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        SDCardInfo info = new SDCardInfo();
        info.total = statFs.getTotalBytes();
        info.free = statFs.getAvailableBytes();
        return info;
    }

    /** A byte count in the largest unit that keeps the value at 1 or more, e.g. 1536 gives 1.5 KB. */
    public static StorageSize convertStorageSize(long size) {
        StorageSize storageSize = new StorageSize();
        float value = size;
        int unit = 0;
        while (value >= 1024 && unit < SUFFIXES.length - 1) {
            value /= 1024;
            unit++;
        }
        storageSize.value = value;
        storageSize.suffix = SUFFIXES[unit];
        return storageSize;
    }
}
