/*
 * Fills shelf cells and reuses a convert view when one is given. The title view doubles as the
 * cover, taking the type-specific drawable as its background.
 */
package com.FenveRen.ShareReader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.info.Book;

import java.util.ArrayList;

/**
 * Shelf cells: the book's name on a cover that shows its type.
 */
public class BookShelfAdapter extends BaseBookAdapter {

	public BookShelfAdapter(ArrayList<Book> books, Context context) {
		super(books, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.book_shelf_item, parent, false);
		}
		Book book = getBooks().get(position);
		TextView name = (TextView) convertView.findViewById(R.id.tv_bookshelf_item);
		name.setText(book.getName());
		name.setBackgroundResource(getCoverResId(book));
		// Each layout has its own selection view id, and this one is iv_bookitem_selected.
		showSelection((ImageView) convertView.findViewById(R.id.iv_bookitem_selected), position);
		return convertView;
	}
}
