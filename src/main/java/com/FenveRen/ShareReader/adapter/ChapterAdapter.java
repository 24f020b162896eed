/*
 * Lets SimpleAdapter bind each row map's title and page, then sets the background of the row whose
 * map holds IsCurrentPage true.
 */
package com.FenveRen.ShareReader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.FenveRen.ShareReader.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the chapter list: title and first page; the chapter being read is highlighted.
 */
public class ChapterAdapter extends SimpleAdapter {
	private ArrayList<HashMap<String, Object>> rows;

	public ChapterAdapter(ArrayList<HashMap<String, Object>> rows, Context context) {
		super(context, rows, R.layout.chapter_list_item, new String[] { "ItemTitle", "ItemIndex" },
				new int[] { R.id.tv_chapter_title, R.id.tv_chapter_pageindex });
		// The same list is kept so getView can read IsCurrentPage, a key SimpleAdapter does not
		// bind.
		this.rows = rows;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// Boolean.TRUE.equals treats a missing key and false alike. Resource 0 clears the
		// background, so a reused row drops an earlier highlight.
		row.setBackgroundResource(Boolean.TRUE.equals(rows.get(position).get("IsCurrentPage"))
				? R.drawable.background_list_item_light : 0);
		return row;
	}
}
