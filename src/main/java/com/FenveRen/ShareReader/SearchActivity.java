/*
 * onCreate wires three listeners that drive the screen. An editor action finishes with the typed
 * text as the result, the clear icon empties the field, and the cancel button finishes without
 * setting a result.
 */
package com.FenveRen.ShareReader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks for a keyword and returns it as "keyword" with RESULT_OK; cancel returns nothing.
 */
public class SearchActivity extends Activity {
	private EditText searchEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_view);

		searchEditText = (EditText) findViewById(R.id.et_sm_search);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action returns the text, whatever its actionId. An empty field still
				// returns an empty keyword.
				setResult(RESULT_OK, new Intent().putExtra("keyword", v.getText().toString()));
				finish();
				return true;
			}
		});

		findViewById(R.id.iv_sm_search_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});

		findViewById(R.id.btn_search_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult is called on this path, so the caller gets RESULT_CANCELED and no
				// data Intent.
				finish();
			}
		});
	}
}
