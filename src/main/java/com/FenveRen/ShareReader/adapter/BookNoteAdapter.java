package com.FenveRen.ShareReader.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.FenveRen.ShareReader.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the note list: note, page and time. The rows list is kept, so removing from it and
 * notifying updates the list.
 */
public class BookNoteAdapter extends SimpleAdapter {

	public BookNoteAdapter(ArrayList<HashMap<String, Object>> rows, Context context) {
		// Each row map needs ItemTitle, ItemIndex and ItemTime. Their values fill the three text
		// views in that order.
		super(context, rows, R.layout.booknote_list_item,
				new String[] { "ItemTitle", "ItemIndex", "ItemTime" },
				new int[] { R.id.tv_booknote_title, R.id.tv_booknote_pageindex, R.id.tv_booknote_inserttime });
	}
}
