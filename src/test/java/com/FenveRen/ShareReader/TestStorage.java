package com.FenveRen.ShareReader;

import android.content.ContentValues;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

/**
 * The host's part for tests: the card is mounted and /mnt/sdcard/ShareReader starts empty.
 */
public class TestStorage {
    public static final File HOME = new File("/mnt/sdcard/ShareReader");

    public static void mountEmpty() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        delete(HOME);
    }

    /** A Book row for the file, which is made so that the start's library sync keeps the book. */
    public static ContentValues book(String name, File file, int categoryId, long insertTime) {
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ContentValues values = new ContentValues();
        values.put("categoryId", categoryId);
        values.put("name", name);
        values.put("path", file.getPath());
        values.put("fileType", file.getName().substring(file.getName().lastIndexOf('.')));
        values.put("insertTime", insertTime);
        return values;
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
