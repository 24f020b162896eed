/*
 * Stand-in for the old Parse push API (com.parse.PushService), which no registry serves. There is
 * no push server: it only keeps the channels and the activity a push would open.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushService {
    private static final Map<String, Class<? extends Activity>> channels = new HashMap<String, Class<? extends Activity>>();
    private static Class<? extends Activity> defaultCallback;

    public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        channels.put(channel, cls);
    }

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultCallback = cls;
    }
}
