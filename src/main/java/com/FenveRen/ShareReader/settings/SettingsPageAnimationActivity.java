/*
 * Lists page-turn animations from the pageAnimation string array, checks the row whose index
 * equals the incoming "page_animation" extra, and tracks that index in curPos. The back label and
 * the back key return curPos as "page_animation" without saving it. The done button also writes it
 * to the inherited settings preferences and adds doClosing true. Tapping a row moves the check
 * mark through updateListViewUI.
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

public class SettingsPageAnimationActivity extends BaseFullScreenActivity{

	private ListView pageAnimationListView;
	private SimpleAdapter listItemAdapter;
	private ArrayList<HashMap<String, Object>> pageAnimationList;
	
	/**
	 * Stays -1 when the incoming index matches no row, e.g. an extra of 5 with three labels, and
	 * that -1 is what every exit returns until a row is tapped.
	 */
	private int curPos = -1;
	private String[] pageAnimations; 
	
	private TextView backTextView;
	private Button doneButton; 
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
        setContentView(R.layout.activity_settings_pageanimation);
        
        // Array order defines the stored value: an animation is saved and passed around as its
        // position in this array, not as its label.
        pageAnimations = getResources().getStringArray(R.array.pageAnimation);
        backTextView = (TextView) findViewById(R.id.toolbar_sub_settings_back);
        backTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Back returns the index without a doClosing extra and without persisting it.
				intent.putExtra("page_animation", curPos);
				setResult(RESULT_OK, intent);
				finish();

			}
		});
        
        doneButton = (Button) findViewById(R.id.toolbar_sub_settings_done);
        doneButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(settings != null){				
		    		SharedPreferences.Editor editor = settings.edit();
		    		// Stored as the row index, e.g. tapping the second row saves 1.
		    		editor.putInt("page_animation", curPos);
		    		editor.commit();
				}
				Intent intent = new Intent();
				intent.putExtra("page_animation", curPos);	       	
				intent.putExtra("doClosing", true);
	        	setResult(RESULT_OK, intent);
				finish();			
			}
		});
        
        this.pageAnimationListView = (ListView)this.findViewById(R.id.lv_pageanimation);
        
        this.pageAnimationList = new ArrayList<HashMap<String, Object>>();
        int pageAni = getIntent().getIntExtra("page_animation", Settings.default_page_animation);
        for (int i = 0; i < pageAnimations.length; i++) {
        	HashMap<String, Object> map = new HashMap<String, Object>();
			// The key name "ItemPageAnimation" must match the from-array given to the adapter below.
			map.put("ItemPageAnimation", pageAnimations[i]);
			// Matching is by position, so with pageAni 2 the third label is checked and curPos
			// becomes 2.
			if(pageAni == i){				
				map.put("ItemCheck", R.drawable.btn_check_buttonless_on);
				curPos = i;
			}
			else
				map.put("ItemCheck", null);			
			this.pageAnimationList.add(map);
		}
       
		this.listItemAdapter = new SimpleAdapter(this, this.pageAnimationList, R.layout.pageanimation_list_item,
														  new String[] {"ItemPageAnimation", "ItemCheck"}, 
					            						  new int[] {R.id.tv_pageanimation_name, R.id.iv_pageanimation_check});
		this.pageAnimationListView.setAdapter(this.listItemAdapter);
		this.pageAnimationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				updateListViewUI(arg2);
			}
		});        
	}
	
	/**
	 * Clears the check from every other row that had one, marks pos, and redraws; curPos is set
	 * first, so the exit handlers then report the tapped index.
	 */
	private void updateListViewUI(int pos){
		this.curPos = pos;
		HashMap<String, Object> listItem = new HashMap<String, Object>();
		for(int i = 0; i < pageAnimationList.size(); i++){
			listItem = pageAnimationList.get(i);
			if(listItem.get("ItemCheck") != null){
				if(i != pos){
					listItem.put("ItemCheck", null);
					pageAnimationList.set(i, listItem);
				}
			}
		}
		listItem = pageAnimationList.get(pos);
		listItem.put("ItemCheck", R.drawable.btn_check_buttonless_on);
		pageAnimationList.set(pos, listItem);
		if(listItemAdapter != null)
			listItemAdapter.notifyDataSetChanged();		
		
	    savePageAnimation();
	}
	
	private void savePageAnimation(){
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before the default back handling finishes the activity, so the caller
        // still receives the current index.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent intent = new Intent();
           	intent.putExtra("page_animation", curPos);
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
