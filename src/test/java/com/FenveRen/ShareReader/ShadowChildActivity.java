package com.FenveRen.ShareReader;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's ShadowActivity answers getParent() from a field that only its setParent() fills, so
 * the children an ActivityGroup starts through LocalActivityManager got null. Answer the parent
 * that Activity.attach() recorded. Host's part, not the app's.
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {
  @Implementation
  @Override
  protected Activity getParent() {
    // Activity.attach() stores the parent in mParent, so this answers for every child an
    // ActivityGroup starts, not only for those given setParent().
    return ReflectionHelpers.getField(realActivity, "mParent");
  }
}
