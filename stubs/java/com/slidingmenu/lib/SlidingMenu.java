/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no registry serves: a small
 * working replacement with only the members the app calls. The menu layout is inflated with the
 * activity as its context (so android:onClick reaches the activity) and laid over the left part
 * of the window's content; toggle() shows and hides it. No drag gestures, shadow or fade.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_WINDOW = 0;

    private View menu;
    private int behindOffset;
    private boolean slidingEnabled = true;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMode(int mode) {
    }

    /**
     * The touch mode is ignored here; the library uses it to set where a swipe may open the menu.
     */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setSlidingCompressEnabled(boolean enabled) {
    }

    /** Moves the window's content into this view and puts this view in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View above = decor.getChildAt(0);
        decor.removeView(above);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        int width = getResources().getDisplayMetrics().widthPixels - behindOffset;
        addView(menu, new LayoutParams(width, LayoutParams.MATCH_PARENT));
        menu.setVisibility(View.GONE);
    }

    private boolean isMenuShowing() {
        return menu != null && menu.getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        if (menu == null || !slidingEnabled) {
            return;
        }
        menu.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
    }
}
