/*
 * Stand-in for the old Parse push API (com.parse.PushService), which no registry serves. There is
 * no push server, so no push arrives: subscribing and setting the callback do nothing.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {
    public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
    }

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
    }
}
