/*
 * Backs an expandable list of OPDS catalogues, holding one child list per group and taking group
 * titles from R.array.OpdsCategory by position. The edit methods change the held lists in place
 * and then notify the list. newItem replaces group 0 wholesale from the database rather than
 * adding a single row. Position tags on every row let code that holds only the view recover its
 * group and child.
 */
package com.FenveRen.ShareReader.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.info.BookStore;
import com.FenveRen.ShareReader.util.SRDBHelper;

import java.util.ArrayList;

/**
 * OPDS catalogues in two groups: 0 holds own ones from the database, 1 the built-in ones, whose
 * ids index R.array.OpdsIcon. Each row carries its positions as the tags tag_group and tag_child
 * (-1 on a group row).
 */
public class BookStoreAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	/**
	 * Index 0 is the own group and index 1 the built-in one. The constructor adds exactly two, so
	 * getGroupCount is always 2.
	 */
	private ArrayList<ArrayList<BookStore>> bookStores = new ArrayList<ArrayList<BookStore>>();

	public BookStoreAdapter(Context context, ArrayList<BookStore> own, ArrayList<BookStore> thirdParty) {
		mContext = context;
		// A null own list becomes an empty one, so group 0 always exists. thirdParty is kept as
		// passed, so it must be non-null for getChildrenCount(1).
		bookStores.add(own != null ? own : new ArrayList<BookStore>());
		bookStores.add(thirdParty);
	}

	public Object getGroup(int groupPosition) {
		// The string array needs one entry per group, in the same order as bookStores.
		return mContext.getResources().getStringArray(R.array.OpdsCategory)[groupPosition];
	}

	public int getGroupCount() {
		return bookStores.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return bookStores.get(groupPosition).get(childPosition);
	}

	public int getChildrenCount(int groupPosition) {
		return bookStores.get(groupPosition).size();
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		// Ids are plain positions, which shift after deleteItem, so they are not reported as
		// stable.
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
		if (v == null) v = LayoutInflater.from(mContext).inflate(R.layout.bookstore_group_list_item, parent, false);
		((TextView)v.findViewById(R.id.tv_bookstore_group_name)).setText((String)getGroup(groupPosition));
		((ImageView)v.findViewById(R.id.iv_bookstore_group_flag)).setImageResource(
				isExpanded ? R.drawable.icon_exlist_expand : R.drawable.icon_exlist_collapse);
		v.setTag(R.id.tag_group, groupPosition);
		// -1 marks a group row, so readers of the tags can tell it apart from a child at index 0.
		v.setTag(R.id.tag_child, -1);
		return v;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
		BookStore bs = (BookStore)getChild(groupPosition, childPosition);
		if (v == null) v = LayoutInflater.from(mContext).inflate(R.layout.bookstore_child_list_item, parent, false);
		((TextView)v.findViewById(R.id.tv_bookstore_child_name)).setText(bs.getName());
		// The TypedArray is obtained on every child bind and read for one id only. Own catalogues
		// use the default icon, so ids of group 0 never index the array.
		TypedArray icons = mContext.getResources().obtainTypedArray(R.array.OpdsIcon);
		((ImageView)v.findViewById(R.id.iv_bookstore_child_icon)).setImageResource(groupPosition == 0
				? R.drawable.opds_default : icons.getResourceId(bs.getBookStoreId(), R.drawable.opds_default));
		// Releases the TypedArray, which must not be read after this line.
		icons.recycle();
		v.setTag(R.id.tag_group, groupPosition);
		v.setTag(R.id.tag_child, childPosition);
		return v;
	}

	public void deleteItem(int groupPosition, int childPosition) {
		// Removes from the in-memory list only and does not touch the database. Later child
		// positions shift down by one.
		bookStores.get(groupPosition).remove(childPosition);
		notifyDataSetChanged();
	}

	public void editItem(int groupPosition, int childPosition, String name, String link) {
		BookStore bs = (BookStore)getChild(groupPosition, childPosition);
		// Changes the BookStore object in place, so any other holder of it sees the new name and
		// link too. Nothing is written to the database here.
		bs.setName(name);
		bs.setLink(link);
		notifyDataSetChanged();
	}

	// rereads the own catalogues after one was added
	public void newItem() {
		// A helper is opened and closed for each call. Group 0 becomes the full current table
		// content, so any in-memory-only change to it is replaced.
		SRDBHelper mHelper = new SRDBHelper(mContext);
		bookStores.set(0, mHelper.getAllBookStores());
		mHelper.close();
		notifyDataSetChanged();
	}
}
