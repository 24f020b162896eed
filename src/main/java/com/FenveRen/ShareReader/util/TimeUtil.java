package com.FenveRen.ShareReader.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current time as text that is safe in a file name.
 */
public class TimeUtil {
    public String dateToFileFormat() {
        // Seventeen digits down to the millisecond; Locale.US keeps them ASCII.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}
