/*
 * Loads one book's bookmarks from the database and lists them with grey one-pixel dividers, one
 * row per bookmark showing chapter name, one-based page and insert time. Each bookmark becomes a
 * map that a SimpleAdapter binds to the bookmark_list_item layout. The Bookmark objects are kept
 * in a parallel list, so a row position also indexes its bookmark, and updateListUI removes the
 * same position from both lists before the adapter refreshes.
 */
package com.FenveRen.ShareReader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.info.Bookmark;
import com.FenveRen.ShareReader.util.SRDBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class BookmarkListView extends ListView {
	private final Context mContext;
	
	private TextView titleTextView;
	private TextView pageindexTextView;
	private TextView insertTimeTextView;
	
	private ArrayList<HashMap<String, Object>> bookmarkListItem;
	private ArrayList<Bookmark> bkList;
	private SimpleAdapter listItemAdapter;
	
	public BookmarkListView(Context context, int bookId) {
		super(context);
		mContext = context;
		
		// The helper is closed once the bookmarks are read; the returned list outlives it.
		SRDBHelper mHelper = new SRDBHelper(context);
		bkList = mHelper.getBookmarksByBookId(bookId);
		mHelper.close();

		bookmarkListItem = new ArrayList<HashMap<String, Object>>();
		// A null query result leaves the row list empty, so the list shows no rows.
		if (bkList != null) {
			for (int i = 0; i < bkList.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemTitle", bkList.get(i).getChapterName());
				// Zero-based stored page plus one gives the number shown; page index 4 appears as
				// 5.
				map.put("ItemIndex", bkList.get(i).getPageIndex() + 1);
				map.put("ItemTime", formatTime(bkList.get(i).getInsertTime()));
				bookmarkListItem.add(map);
			}
		}
		
		titleTextView = (TextView) findViewById(R.id.tv_bookmark_title);
		pageindexTextView = (TextView) findViewById(R.id.tv_bookmark_pageindex);
		insertTimeTextView = (TextView) findViewById(R.id.tv_bookmark_inserttime);
		// Keys and view ids pair by position, so ItemTitle fills the title view, ItemIndex the
		// page view and ItemTime the time view. Reordering only one of the two arrays would put
		// values in the wrong views. The Integer page value is shown as text.
		listItemAdapter = new SimpleAdapter(context, bookmarkListItem, R.layout.bookmark_list_item, 
				new String[] { 
						"ItemTitle", 
						"ItemIndex", 
						"ItemTime"
				}, 
				new int[] { 
						R.id.tv_bookmark_title,
						R.id.tv_bookmark_pageindex,
						R.id.tv_bookmark_inserttime
				});
		
		setScrollingCacheEnabled(false);
		setDivider(new ColorDrawable(Color.rgb(0xA0, 0xA0, 0xA0)));
		setDividerHeight(1);
		setAdapter(listItemAdapter);
		setSelector(R.drawable.list_item_bg);
	}
	
	public ArrayList<Bookmark> getBookmarks() {
		return bkList;
	}
	
	/**
	 * Removes the bookmark and its row at the same position so the two lists stay aligned before
	 * the adapter redraws. An index at or past the end of a list leaves that list unchanged.
	 */
	public void updateListUI(int bookmarkListIndex) {
		if (bkList != null && bkList.size() > bookmarkListIndex)
			bkList.remove(bookmarkListIndex);			
		if (bookmarkListItem != null && bookmarkListItem.size() > bookmarkListIndex)
			bookmarkListItem.remove(bookmarkListIndex);
		if (listItemAdapter != null)
			listItemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Creates a formatter per call with the default locale and time zone, and renders epoch
	 * milliseconds as year-month-day hour:minute:second.
	 */
	private String formatTime(long timeMillis) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(timeMillis);
	}
}
