/*
 * Shows scan results from the launching intent as an expandable list, lets the user select whole
 * groups or single entries, and hands the chosen file paths back to the caller. The results arrive
 * as a parcelable list in the extras. All selection state lives in the adapter: the activity only
 * forwards clicks to it, and reads the selected count and the paths back from it. The import
 * button opens a dialog showing that count. Confirming the dialog ends the activity with RESULT_OK
 * and the path list. The toolbar back control closes it without a path list.
 */
package com.FenveRen.ShareReader.local;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.FenveRen.ShareReader.BaseFullScreenActivity;
import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.adapter.SmartScanResultAdapter;
import com.FenveRen.ShareReader.info.SmartScanResult;
import com.FenveRen.ShareReader.util.SRLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Implements the selection-count callback so the adapter, which receives this activity in its
 * constructor, can report selection changes back.
 */
public class SmartScanResultActivity extends BaseFullScreenActivity implements
		SmartScanResultInterfaceListener {

	private Context mContext;

	private TextView backTextView;
	private TextView titleTextView;
	private Button selectAllButton;
	/**
	 * Decides what the select-all button does on its next press. When false, the press selects
	 * every entry and relabels the button to unselect-all; when true, it does the reverse. Only
	 * that button flips the flag, so selections made by tapping rows do not change it.
	 */
	private boolean isSelectAll = false;
	private Button importButton;

	private ExpandableListView resultExpandableListView;
	private SmartScanResultAdapter resultAdapter;

	// smart scan result pop menu
	private View popupView;

	private TextView infoTextView;
	private Button shortcutButton;
	private Button cancelButton;
	/**
	 * A new dialog is built on each press of the import button; its buttons dismiss whichever
	 * instance this field holds at that moment.
	 */
	private AlertDialog importChoicesAlertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_scan_result_view);

		mContext = getApplicationContext();

		// Reset so that the first press of the select-all button selects everything.
		isSelectAll = false;

		backTextView = (TextView) findViewById(R.id.toolbar_online_book_back);
		backTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SmartScanResultActivity.this.finish();
				SRLog.e("MyBackTest", "hehre");

				setResult(Activity.RESULT_CANCELED);

			}
		});

		titleTextView = (TextView) findViewById(R.id.toolbar_online_book_title);
		titleTextView.setText(R.string.smart_scan_title);

		selectAllButton = (Button) findViewById(R.id.btn_smart_scan_result_action_select_all);
		selectAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clicks are ignored while the adapter does not yet exist.
				if (resultAdapter != null) {
					if (isSelectAll) {
						selectAllButton
								.setText(R.string.smart_scan_result_action_select_all);
						resultAdapter.unselectAll();
						isSelectAll = false;
					} else {
						selectAllButton
								.setText(R.string.smart_scan_result_action_unselect_all);
						resultAdapter.selectAll();
						isSelectAll = true;
					}
				}
			}
		});

		importButton = (Button) findViewById(R.id.btn_smart_scan_result_action_import);
		updateSelectedCount(0);
		importButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showDialog();
			}
		});

		Intent intent = getIntent();
		Bundle extrasBundle = intent.getExtras();
		ArrayList<SmartScanResult> smartScanResults = null;

		resultExpandableListView = (ExpandableListView) findViewById(R.id.elv_smart_scan_result);
		// A header tap goes to the adapter with -1 as the child index. Returning true consumes the
		// click, so the list never collapses the group; together with the expand loop below, every
		// group stays open.
		resultExpandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						if (resultAdapter != null) {
							resultAdapter.updateSelection(groupPosition, -1);
						}

						return true;
					}
				});

		resultExpandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						if (resultAdapter != null) {
							resultAdapter.updateSelection(groupPosition,
									childPosition);
						}

						// Returning false leaves the list's default child-click handling in place
						// after the adapter has updated the selection.
						return false;
					}
				});

		// The caller must put the results under this key; the size is logged right away.
		smartScanResults = extrasBundle.getParcelableArrayList("smartscanresults");
		
		SRLog.e("SmartScan", smartScanResults.size()+"");
		
		resultAdapter = new SmartScanResultAdapter(getApplicationContext(),
				SmartScanResultActivity.this, smartScanResults);
		resultExpandableListView.setAdapter(resultAdapter);
		// Removes the expand and collapse arrow, which has no use because group clicks never
		// collapse a group.
		resultExpandableListView.setGroupIndicator(null);
		if (smartScanResults != null) {
			// Expands each group in turn so every result is visible when the screen opens.
			for (int i = 0; i < smartScanResults.size(); i++) {
				resultExpandableListView.expandGroup(i);
			}
		}
	}

	@Override
	public void updateSelectedCount(int selectedCount) {

	}

	/**
	 * Builds the result intent from the adapter's importing paths under allPaths, with isCopy set
	 * to false, returns it as RESULT_OK and closes the screen.
	 */
	private void onImportFiles(boolean isCopy) {

		Intent intent = new Intent();

		SRLog.e("MyBackTest", "onImportFiles");
		intent.putExtra("isCopy", false);
		intent.putStringArrayListExtra("allPaths",
				resultAdapter.getAllImportingFiles());
		setResult(Activity.RESULT_OK, intent);
		finish();

	}

	private void showDialog() {

		importChoicesAlertDialog = new AlertDialog.Builder(
				SmartScanResultActivity.this).create();
		// AlertDialog puts its own layout into place when it is first shown, so the custom layout
		// is set after show(), and the findViewById calls below search that layout.
		importChoicesAlertDialog.show();
		importChoicesAlertDialog.setContentView(R.layout.popup_import_choices);

		infoTextView = (TextView) importChoicesAlertDialog
				.findViewById(R.id.tv_import_choices_info);
		// The info string is a format pattern filled with the adapter's selected count at the
		// moment the dialog opens; for example, with 3 entries selected, 3 is substituted into the
		// pattern.
		infoTextView
				.setText(String.format(
						SmartScanResultActivity.this
								.getString(R.string.popup_import_choices_info),
						resultAdapter.getSelectedCount()));

		shortcutButton = (Button) importChoicesAlertDialog
				.findViewById(R.id.btn_import_choices_shortcut);
		shortcutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (importChoicesAlertDialog != null) {
					importChoicesAlertDialog.dismiss();
				}

				// The dialog is dismissed before the import, so it is not left attached to an
				// activity that is finishing.
				onImportFiles(false);
			}
		});

		cancelButton = (Button) importChoicesAlertDialog
				.findViewById(R.id.btn_import_choices_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (importChoicesAlertDialog != null) {
					importChoicesAlertDialog.dismiss();
				}
			}
		});

	}


	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session; it is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
