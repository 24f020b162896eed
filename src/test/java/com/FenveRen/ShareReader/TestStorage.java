package com.FenveRen.ShareReader;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/**
 * The host's part for tests: the card is mounted and /mnt/sdcard/ShareReader starts empty.
 */
public class TestStorage {
    /**
     * This is the folder that mountEmpty clears. Tests put their books and chapters under it.
     */
    public static final File HOME = new File("/mnt/sdcard/ShareReader");

    public static void mountEmpty() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The folder itself is removed, so each test creates the subfolders it needs.
        delete(HOME);
    }

    /** A Book row for the file, which is made so that the start's library sync keeps the book. */
    public static ContentValues book(String name, File file, int categoryId, long insertTime) {
        // Parents are made first, because createNewFile fails when the parent folder is missing.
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
        // fileType keeps the dot: "b.txt" gives ".txt". A name with no dot gives the whole name,
        // because lastIndexOf returns -1.
        values.put("fileType", file.getName().substring(file.getName().lastIndexOf('.')));
        values.put("insertTime", insertTime);
        return values;
    }

    /** A real press on the list's shown row held past the long-press timeout, then released. */
    public static void longPress(AbsListView list, int position) {
        // This lets pending layout run, so that the row at the position exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The position counts shown child views, not adapter positions.
        View row = list.getChildAt(position);
        int y = row.getTop() + row.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // x = 10 is just inside the row's left edge, and y is the row's middle in list
        // coordinates.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // One second is well past the default long-press timeout, so the press counts as long
        // before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up event keeps the down's time as its downTime, so both belong to one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Deletion is depth first, because a folder deletes only once it is empty. Missing files and
     * failed deletes pass without notice.
     */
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
