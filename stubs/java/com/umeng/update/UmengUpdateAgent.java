/*
 * Stand-in for the Umeng update service (com.umeng.update), which no registry serves. There is no
 * update server: the check finds no update.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    public static void update(Context context) {
    }
}
