package com.FenveRen.ShareReader;

import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * On SDK 34+ ActivityThread.performLaunchActivity() calls
 * SdkSandboxActivityAuthority.isSdkSandboxActivityIntent(mSystemContext, intent), and
 * mSystemContext is null under Robolectric, so LocalActivityManager.startActivity()
 * (ActivityGroup) NPEs. Skip the package-manager lookup; keep the action check.
 */
@Implements(
    className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
    isInAndroidSdk = false,
    minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {
  @Implementation
  protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
    // The context is never touched, so the null system context passes through. A null intent
    // answers false rather than throwing. Only the sandbox start action counts.
    return intent != null
        && "android.app.sdksandbox.action.START_SANDBOXED_ACTIVITY".equals(intent.getAction());
  }
}
