package com.FenveRen.ShareReader.pdf;

import android.os.Bundle;

import com.FenveRen.ShareReader.BaseFullScreenActivity;

/**
 * The PDF reader: shows one page at a time, with contents, bookmarks and the saved page.
 */
public class MuPDFActivity extends BaseFullScreenActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
