/*
 * Shows the text of a push notification. onCreate reads the JSON string in the "com.parse.Data"
 * extra, renders its "content" field as HTML with tappable links, and the back label finishes the
 * activity. onPause and onResume report the screen's sessions to the Umeng analytics agent.
 */
package com.FenveRen.ShareReader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.FenveRen.ShareReader.util.SRLog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyActivity extends Activity{
	private TextView backTextView;
	private TextView notifyTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_notify);
		
		backTextView = (TextView)findViewById(R.id.toolbar_notify_back);
		backTextView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		notifyTextView = (TextView)findViewById(R.id.tv_notify_content);
		Intent intent = getIntent();
		SRLog.e("JSONObject", "here");
		if(intent!=null){
			try {
				Bundle extras = intent.getExtras();
				// If the payload is not valid JSON or lacks "content", the JSONException is caught
				// and the text view is left as the layout sets it.
				JSONObject jsonObject = new JSONObject(extras.getString("com.parse.Data"));
				String content = jsonObject.getString("content");
				SRLog.e("JSONObject", content);
			    notifyTextView.setVisibility(View.VISIBLE);
				notifyTextView.setText(Html.fromHtml(content));
				notifyTextView.setClickable(true);
				// Needed so links in the rendered HTML respond to taps.
				notifyTextView.setMovementMethod(LinkMovementMethod.getInstance());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
