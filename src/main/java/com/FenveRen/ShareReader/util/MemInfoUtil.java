/*
 * Reports memory in whole megabytes: free memory comes from ActivityManager, total memory from the
 * first line of /proc/meminfo.
 */
package com.FenveRen.ShareReader.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Free and total memory of the device, in MB.
 */
public class MemInfoUtil {
    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes, and each integer division truncates, so less than 1 MB free
        // reports 0.
        return mi.availMem / 1024 / 1024;
    }

    public static long getTotalMemory() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                // First line: "MemTotal:   123456 kB"
                String[] parts = reader.readLine().trim().split("\\s+");
                // The second field is the kilobyte count, so 123456 kB / 1024 gives 120 MB with
                // the fraction dropped.
                return Long.parseLong(parts[1]) / 1024;
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // A file that cannot be opened or read yields 0 instead of an exception.
            return 0;
        }
    }
}
