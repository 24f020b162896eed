/*
 * Loads one book's notes from the database and shows them as a list with grey one-pixel dividers,
 * one row per note. Each note is turned into a map of display values (text, one-based page,
 * formatted insert time, paragraph and offsets), and BookNoteAdapter renders these maps. The note
 * objects are kept in a parallel list, so a row position also indexes its note, and updateListUI
 * removes the same position from both lists to keep them aligned.
 */
package com.FenveRen.ShareReader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.adapter.BookNoteAdapter;
import com.FenveRen.ShareReader.info.BookNote;
import com.FenveRen.ShareReader.util.SRDBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class BookNoteListView extends ListView {
	private final Context mContext;

	private TextView titleTextView;
	private TextView pageindexTextView;
	
	private ArrayList<HashMap<String, Object>> booknoteListItem;
	private ArrayList<BookNote> bnList;
	private BookNoteAdapter listItemAdapter;

	public BookNoteListView(Context context, int bookId) {
		super(context);
		mContext = context;

		// The helper is closed right after the query, but the returned list is kept and used for
		// the rest of the view's life.
		SRDBHelper mHelper = new SRDBHelper(context);
		bnList = mHelper.getBookNotesByBookId(bookId);
		mHelper.close();

		booknoteListItem = new ArrayList<HashMap<String, Object>>();
		// If the query returns null, the row list stays empty and the adapter shows zero rows.
		if (bnList != null) {
			for (int i = 0; i < bnList.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemTitle", bnList.get(i).getNote());
				// Stored page indexes are zero-based but shown one-based; for example, a stored 0
				// displays as 1.
				map.put("ItemIndex", bnList.get(i).getPageIndex() + 1);
				map.put("ItemTime", formatTime(bnList.get(i).getInsertTime()));
				map.put("ItemParagraph", bnList.get(i).getStartParagraph());
				map.put("ItemStart", bnList.get(i).getStartOffset());
				map.put("ItemEnd", bnList.get(i).getEndOffset());
				booknoteListItem.add(map);
			}
		}

		titleTextView = (TextView) findViewById(R.id.tv_booknote_title);
		pageindexTextView = (TextView) findViewById(R.id.tv_booknote_pageindex);
		listItemAdapter = new BookNoteAdapter(booknoteListItem, mContext);

		setScrollingCacheEnabled(false);
		setDivider(new ColorDrawable(Color.rgb(0xA0, 0xA0, 0xA0)));
		setDividerHeight(1);
		setAdapter(listItemAdapter);
		setSelector(R.drawable.list_item_bg);
	}

	public ArrayList<BookNote> getBookNotes() {
		return bnList;
	}

	/**
	 * Removes the note and its row at the same position, so both lists stay index-aligned before
	 * the adapter redraws. An index at or past the end of a list leaves that list unchanged.
	 */
	public void updateListUI(int bookNoteListIndex) {
		if (bnList != null && bnList.size() > bookNoteListIndex)
			bnList.remove(bookNoteListIndex);
		if (booknoteListItem != null && booknoteListItem.size() > bookNoteListIndex)
			booknoteListItem.remove(bookNoteListIndex);
		if (listItemAdapter != null)
			listItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds a new formatter on each call, using the default locale and time zone, and formats the
	 * epoch milliseconds as a pattern such as year-month-day hour:minute:second.
	 */
	private String formatTime(long timeMillis) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(timeMillis);
	}
}
