/*
 * Full-screen base activity that, on creation, opens the private preference store, removes the
 * title bar, sets the fullscreen window flag and stores the display size in Constant's static
 * fields. On every start it applies the saved brightness to the window.
 */
package com.FenveRen.ShareReader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.FenveRen.ShareReader.data.Constant;
import com.FenveRen.ShareReader.util.DensityUtil;

public class BaseFullScreenActivity extends Activity {

	protected SharedPreferences settings;
	protected WindowManager.LayoutParams lParams;

	@Override
	protected void onCreate (final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = getSharedPreferences ("sharereader_preferences", Context.MODE_PRIVATE);
		
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// read screen size info
		Constant.pxScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		Constant.pxScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		Constant.dipScreenHeight = DensityUtil.px2dip(getApplicationContext(), Constant.pxScreenHeight);
		Constant.dipScreenWidth = DensityUtil.px2dip(getApplicationContext(), Constant.pxScreenWidth);
		
	}

	@Override
	public void onStart () {
		super.onStart();
		
		// apply the saved screen brightness
		if (settings != null) {
			lParams = getWindow().getAttributes();
			// Falls back to the default brightness when no value is saved under this key.
			lParams.screenBrightness = settings.getFloat("brightness", Constant.Settings.default_brightness);
			getWindow().setAttributes(lParams);
		}
	}
}
