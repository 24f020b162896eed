package com.FenveRen.ShareReader;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The host's part for tests: the card is mounted and /mnt/sdcard/ShareReader starts empty.
 */
public class TestStorage {
    public static final File HOME = new File("/mnt/sdcard/ShareReader");

    public static void mountEmpty() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        delete(HOME);
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
