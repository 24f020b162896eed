/*
 * Offers three fixed line heights, checks the one equal to the incoming "line_height" extra, and
 * tracks the selection in curPos. Every exit returns the chosen height as text under
 * "lineHeightText". The back label and the back key add doClosing false. The done button first
 * writes the float to the inherited settings preferences under "line_height" and then returns
 * doClosing true. Tapping a row moves the check mark and at once sets an interim result that
 * carries only the text.
 */
package com.FenveRen.ShareReader.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.FenveRen.ShareReader.BaseFullScreenActivity;
import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.data.Constant.Settings;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsLineHeightActivity extends BaseFullScreenActivity {

	private ListView lineHeightListView;
	private SimpleAdapter listItemAdapter;
	private ArrayList<HashMap<String, Object>> lineHeightList;
	
	/**
	 * Starts at the default height, 1.5, until a row matches the incoming height or the user taps
	 * a row; every handler indexes lineHeightArray with it.
	 */
	private int curPos = 1;
	/**
	 * The choices in display order; a row's list position equals its index here, which lets curPos
	 * serve as both.
	 */
	private Float[] lineHeightArray = {1.2f, 1.5f, 2.0f};
	
	private TextView backTextView;
	private Button doneButton;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_settings_lineheight);
        
        backTextView = (TextView) findViewById(R.id.toolbar_sub_settings_back);
        backTextView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
	        	// Back returns the current selection's text without saving it to preferences, e.g.
	        	// "1.5" when nothing was tapped and no row matched.
	        	intent.putExtra("lineHeightText", lineHeightArray[curPos].toString());
	        	intent.putExtra("doClosing", false);
	        	setResult(RESULT_OK, intent);
				finish();		
			}
		});
        
        doneButton = (Button) findViewById(R.id.toolbar_sub_settings_done);
        doneButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Persisting happens only here; if settings is null, the text is still returned
				// but nothing is stored.
				if(settings != null){
	        		SharedPreferences.Editor editor = settings.edit();
	        		// With row 2 tapped, curPos is 2, so 2.0f is stored and "2.0" is returned as
	        		// the text.
	        		editor.putFloat("line_height", lineHeightArray[curPos].floatValue());
	        		editor.commit();
	        	}
				Intent intent = new Intent();
	        	intent.putExtra("lineHeightText", lineHeightArray[curPos].toString());
	        	intent.putExtra("doClosing", true);
	        	setResult(RESULT_OK, intent);
				finish();		
			}
		});
        
        this.lineHeightListView = (ListView)this.findViewById(R.id.lv_LineHeight);
        
        this.lineHeightList = new ArrayList<HashMap<String, Object>>();
        // When the extra is absent, the Constant.Settings default is what gets matched against the
        // rows.
        Float lineheight = getIntent().getFloatExtra("line_height", Settings.default_line_height);
        for (int i = 0; i < this.lineHeightArray.length; i++) {
        	HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemLineHeight", this.lineHeightArray[i]);
			// Exact float match: an incoming 1.25f checks no row and leaves curPos at the default.
			if(Float.compare(lineHeightArray[i], lineheight) == 0){				
				map.put("ItemCheck", R.drawable.btn_check_buttonless_on);
				curPos = i;
			}
			else
				map.put("ItemCheck", null);			
			this.lineHeightList.add(map);
		}
       
		this.listItemAdapter = new SimpleAdapter(this, this.lineHeightList, R.layout.lineheight_list_item,
														  new String[] {"ItemLineHeight", "ItemCheck"}, 
					            						  new int[] {R.id.tv_lineheight_name, R.id.iv_lineheight_check});
		this.lineHeightListView.setAdapter(this.listItemAdapter);
		this.lineHeightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				updateListViewUI(arg2);
			}
		});
	}
	
	/**
	 * Makes pos the only checked row: any other row still holding a drawable id is cleared, the
	 * tapped row is marked, and the adapter redraws; it then records an interim result.
	 */
	private void updateListViewUI(int pos){
		this.curPos = pos;
		HashMap<String, Object> listItem = new HashMap<String, Object>();
		for(int i = 0; i < lineHeightList.size(); i++){
			listItem = lineHeightList.get(i);
			if(listItem.get("ItemCheck") != null){
				if(i != pos){
					listItem.put("ItemCheck", null);
					lineHeightList.set(i, listItem);
				}
			}
		}
		listItem = lineHeightList.get(pos);
		listItem.put("ItemCheck", R.drawable.btn_check_buttonless_on);
		lineHeightList.set(pos, listItem);
		if(listItemAdapter != null)
			listItemAdapter.notifyDataSetChanged();		
		
	    // Keeps a result for the new selection in place even before the user leaves through back
	    // or done.
	    saveLineHeight();
	}
	
	private void saveLineHeight(){
		Intent intent = new Intent();
    	// No doClosing extra here; the back label, the back key and the done button each replace
    	// this result with one that includes it.
    	intent.putExtra("lineHeightText", lineHeightArray[curPos].toString());
    	setResult(RESULT_OK, intent);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before the default back handling finishes the activity, so the caller
        // gets the current height and doClosing false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent intent = new Intent();
        	intent.putExtra("lineHeightText", lineHeightArray[curPos].toString());
        	intent.putExtra("doClosing", false);
        	setResult(RESULT_OK, intent);
        }
        
        return super.onKeyDown(keyCode, event);
       
    }
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // umeng data
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// umeng data
	}
}
