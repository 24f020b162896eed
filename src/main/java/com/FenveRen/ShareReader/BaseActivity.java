/*
 * Base activity that opens the app's private preference store and, on each creation, writes the
 * display size in pixels and in dip into static fields of Constant so other code can read them.
 */
package com.FenveRen.ShareReader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import com.FenveRen.ShareReader.data.Constant;
import com.FenveRen.ShareReader.util.DensityUtil;

public class BaseActivity extends Activity {

	protected SharedPreferences settings;
	protected WindowManager.LayoutParams lParams;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = getSharedPreferences("sharereader_preferences", Context.MODE_PRIVATE);

		// read screen size info
		Constant.pxScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		Constant.pxScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The dip values are converted from the pixel values stored just above, so these lines
		// must come after them.
		Constant.dipScreenHeight = DensityUtil.px2dip(getApplicationContext(), Constant.pxScreenHeight);
		Constant.dipScreenWidth = DensityUtil.px2dip(getApplicationContext(), Constant.pxScreenWidth);
	}
}
