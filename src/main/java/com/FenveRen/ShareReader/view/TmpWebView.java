package com.FenveRen.ShareReader.view;

import android.content.Context;
import android.webkit.WebView;

import com.FenveRen.ShareReader.data.Constant;

/**
 * The hidden WebView the analysers lay chapters out in. It is never shown, so it gives itself the
 * reader's size.
 */
public class TmpWebView extends WebView {

	public TmpWebView(Context context) {
		super(context);
		getSettings().setAllowFileAccess(true);
		// The view is never attached, so it is measured and laid out by hand. Its width is then
		// the screen's, and pages lay out at reader size.
		measure(MeasureSpec.makeMeasureSpec(Constant.pxScreenWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Constant.pxScreenHeight, MeasureSpec.EXACTLY));
		layout(0, 0, Constant.pxScreenWidth, Constant.pxScreenHeight);
	}

	/**
	 * Screen-wide pages of the chapter loaded last, 0 when its width is not known.
	 */
	public int getTruePageSize() {
		// Ceiling division: a range of 2500 at width 1080 gives (2500 + 1079) / 1080 = 3.
		return getWidth() == 0 ? 0 : (computeHorizontalScrollRange() + getWidth() - 1) / getWidth();
	}
}
