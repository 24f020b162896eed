/*
 * Binds each book to a recycled list row: a type icon from getCoverResId, the name, the author or
 * a placeholder, and the edit-mode selection mark from the base class.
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
 * List rows: type icon, title and author.
 */
public class BookListAdapter extends BaseBookAdapter {

	public BookListAdapter(ArrayList<Book> books, Context context) {
		super(books, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and then reused. Every field is set on each call, so a reused row
		// shows nothing of its previous book.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.book_list_item, parent, false);
		}
		Book book = getBooks().get(position);
		((ImageView) convertView.findViewById(R.id.iv_booklist_item)).setImageResource(getCoverResId(book));
		((TextView) convertView.findViewById(R.id.tv_booklist_title)).setText(book.getName());
		TextView author = (TextView) convertView.findViewById(R.id.tv_booklist_author);
		// Only a null author shows the unknown string. An empty author is shown as is.
		if (book.getAuthor() == null) {
			author.setText(R.string.unknown);
		} else {
			author.setText(book.getAuthor());
		}
		showSelection((ImageView) convertView.findViewById(R.id.iv_bookitem_selection), position);
		return convertView;
	}
}
