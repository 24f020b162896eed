/*
 * Shows the app recommendation screen by inflating activity_app_recommend. It defines no other
 * behavior.
 */
package com.FenveRen.ShareReader;

import android.app.Activity;
import android.os.Bundle;

public class AppRecommendActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_recommend);
	}
}
