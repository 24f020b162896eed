/*
 * Lets the user pick a reading background from three stored keys and returns the choice to
 * SettingsActivity. Each key is shown as the string resource "background_" plus the key. The row
 * whose label matches the incoming "background" extra is checked, and curPos tracks the chosen
 * row. The toolbar back and the Back key only return the label and key. Done also writes the key
 * to preferences and adds doClosing, so SettingsActivity closes as well.
 */
package com.FenveRen.ShareReader.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsBackgroundActivity extends BaseFullScreenActivity {
    /*
     * Back text view.
     */
    private TextView backTextView;

    /*
     * Done button.
     */
    private Button doneButton;

    /*
     * List view of background.
     */
    private ListView backgroundListView;

    /*
     * List of background.
     */
    private ArrayList<HashMap<String, Object>> backgroundList;

    /*
     * Adapter of background list.
     */
    private SimpleAdapter listItemAdapter;

    /**
     * These are the values saved under the "background" preference, and row i of the list shows
     * backgroundName[i], so list positions index this array directly.
     */
    private String[] backgroundName = new String[]{"default", "yellow", "black"};
    /**
     * Starts at the default background until a row matches the incoming label or is tapped; the
     * index lookups use it.
     */
    private int curPos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_background);
        backTextView = (TextView) findViewById(R.id.toolbar_sub_settings_back);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Both extras come from the same curPos, so the label and key always describe one
                // row; SettingsActivity reads them to update its text view and myBackground.
                intent.putExtra("backgroundText", getStringByName(backgroundName[curPos]));
                intent.putExtra("backgroundName", backgroundName[curPos]);
                // Without doClosing, SettingsActivity stays open, and this path does not write the
                // preference itself.
                setResult(RESULT_OK, intent);
                SettingsBackgroundActivity.this.finish();
            }
        });

        doneButton = (Button) findViewById(R.id.toolbar_sub_settings_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // settings comes from the base activity; if it is null the key is not saved, but
                // the result is still returned.
                if (SettingsBackgroundActivity.this.settings != null) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("background", backgroundName[curPos]);
                    editor.commit();
                }
                Intent intent = new Intent();
                intent.putExtra("backgroundText", getStringByName(backgroundName[curPos]));
                intent.putExtra("backgroundName", backgroundName[curPos]);
                // With doClosing true, SettingsActivity pushes any font size or line height change
                // to the book view and then finishes too.
                intent.putExtra("doClosing", true);
                setResult(RESULT_OK, intent);
                SettingsBackgroundActivity.this.finish();
            }
        });
        //Get the background list view
        backgroundListView = (ListView) findViewById(R.id.lv_background);
        // Initialize the adapter of list view.
        backgroundList = new ArrayList<HashMap<String, Object>>();
        // Passed from intent.
        String background = getIntent().getStringExtra("background");
        for (int i = 0; i < backgroundName.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemBackground", getStringByName(backgroundName[i]));
            // If the extra is null or matches no label, no row is checked and curPos stays 0, so
            // "default" is returned. For example, the label of "yellow" checks row 1 and sets
            // curPos to 1.
            if (background != null && background.equals(getStringByName(backgroundName[i]))) {
                map.put("ItemCheck", R.drawable.btn_check_buttonless_on);
                curPos = i;
            } else {
                map.put("ItemCheck", null);
            }

            backgroundList.add(map);
        }

        // Binds each row's "ItemBackground" text to the name view and its "ItemCheck" drawable id
        // to the check image.
        listItemAdapter = new SimpleAdapter(this, backgroundList,// 数据源
                R.layout.background_list_item,// ListItem的XML实现
                new String[]{"ItemBackground", "ItemCheck"},
                new int[]{R.id.tv_background_name, R.id.iv_background_check});

        // Add and Show the list of backgrounds
        backgroundListView.setAdapter(listItemAdapter);

        backgroundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the tapped position, which lines up with backgroundName because the rows
                // were added in array order.
                updateListViewUI(arg2);
            }
        });
    }

    /**
     * Update the listviews UI.
     *
     * @param position
     *            position of current selected view.
     */
    private void updateListViewUI(int position) {
        curPos = position;
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Clears the check from every row except the tapped one, which is checked just below, so
        // at most one row shows a check.
        for (int i = 0; i < backgroundList.size(); i++) {
            map = backgroundList.get(i);
            if (map.get("ItemCheck") != null && i != position) {
                map.put("ItemCheck", null);
                backgroundList.set(i, map);
            }
        }

        map = backgroundList.get(position);
        map.put("ItemCheck", R.drawable.btn_check_buttonless_on);
        backgroundList.set(position, map);

        // Makes the list rebind its rows from the changed maps, so the check mark moves on screen.
        if (listItemAdapter != null)
            listItemAdapter.notifyDataSetChanged();

        saveBackground();
    }

    private void saveBackground() {
    }

    /**
     * Called only with entries of backgroundName, so each key needs a matching "background_"
     * string resource to resolve.
     */
    private String getStringByName(String background) {
        String backgroundTypeNamePref = "background_";
        Resources mResources = getResources();
        int id = mResources.getIdentifier(backgroundTypeNamePref + background,
                "string", getPackageName());
        return getString(id);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("backgroundText", getStringByName(backgroundName[curPos]));
            intent.putExtra("backgroundName", backgroundName[curPos]);

            // The result is set before super.onKeyDown, so it is in place when Back closes the
            // screen; it matches the toolbar back result.
            setResult(RESULT_OK, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call below, so the analytics library can track
        // this screen's visible time.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
