/*
 * Lets the user pick a reading font from a built-in default entry plus one entry per file in the
 * app's fonts directory, and checks the row whose label equals the incoming "font_type" extra. A
 * tap moves the check mark and writes the chosen label straight into SettingsActivity's static
 * font type text view, so the label is never passed back in the result. Every exit returns only a
 * "doClosing" flag: false from the back label and the back key, true from the done button.
 */
package com.FenveRen.ShareReader.settings;

import android.content.Intent;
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
import com.FenveRen.ShareReader.data.Constant;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SettingsFontTypeActivity extends BaseFullScreenActivity{

	private ListView fontTypeListView;
	private SimpleAdapter listItemAdapter;
	/**
	 * One map per row: "ItemFontType" holds the shown label, and "ItemCheck" holds the check
	 * drawable id on the selected row and null on the others.
	 */
	private ArrayList<HashMap<String, Object>> fontTypeList;
	private File[] fontFiles;
	
	private TextView backTextView;
	private Button doneButton;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        setContentView(R.layout.activity_settings_fonttype);
        
        backTextView = (TextView) findViewById(R.id.toolbar_sub_settings_back);
        backTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Back and done differ only in this flag, which is false here and true from the
				// done button.
				intent.putExtra("doClosing", false);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
        
        doneButton = (Button) findViewById(R.id.toolbar_sub_settings_done);
        doneButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("doClosing", true);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
        
        this.fontTypeListView = (ListView)this.findViewById(R.id.lv_fontType);
        
        this.fontTypeList = new ArrayList<HashMap<String, Object>>();
        String fontType = getIntent().getStringExtra("font_type");
        HashMap<String, Object> map = new HashMap<String, Object>();
        
        // Row 0 is always the default entry, so font files start at list position 1; it is checked
        // only when the incoming label equals the default string.
        map.put("ItemFontType", getString(R.string.font_type_default));
        if(fontType != null && fontType.equals(getString(R.string.font_type_default)))
        	map.put("ItemCheck", R.drawable.btn_check_buttonless_on);
        else
        	map.put("ItemCheck", null);
        this.fontTypeList.add(map);
        
        // listFiles returns null when the directory is missing or can't be read, which leaves the
        // default row as the only choice; each file name is both the label and the match key, e.g.
        // a file "a.ttf" is checked when font_type is "a.ttf".
        this.fontFiles = new File(Constant.AppDir.DIR_FONTS).listFiles();
        if(this.fontFiles != null){
            for (int i = 0; i < this.fontFiles.length; i++) {
    			map = new HashMap<String, Object>();
    			map.put("ItemFontType", this.fontFiles[i].getName());
    			if(fontType.equals(this.fontFiles[i].getName()))
    				map.put("ItemCheck", R.drawable.btn_check_buttonless_on);
    			else
    				map.put("ItemCheck", null);
    			this.fontTypeList.add(map);
    		}
        }
		
       
		// SimpleAdapter binds each map by key, sending the label to the name TextView and the
		// drawable id to the check ImageView.
		this.listItemAdapter = new SimpleAdapter(this, this.fontTypeList, R.layout.fonttype_list_item,
														  new String[] {"ItemFontType", "ItemCheck"}, 
					            						  new int[] {R.id.tv_fonttype_name, R.id.iv_fonttype_check});
		this.fontTypeListView.setAdapter(this.listItemAdapter);
		this.fontTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The shown label is what SettingsActivity saves as "font_type" when it pauses.
				for (HashMap<String, Object> row : fontTypeList)
					row.put("ItemCheck", null);
				// All rows are cleared before the tapped one is marked, so after a tap only one
				// row carries the drawable; notifyDataSetChanged then redraws from the edited
				// maps.
				fontTypeList.get(arg2).put("ItemCheck", R.drawable.btn_check_buttonless_on);
				listItemAdapter.notifyDataSetChanged();
				SettingsActivity.fontTypeContentTextView.setText(fontTypeList.get(arg2).get("ItemFontType").toString());
			}
		});        
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before the default back handling closes the activity, so the caller
        // still receives doClosing false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent intent = new Intent();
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
