/*
 * Base class shared by the shelf and list adapters. It owns the book list, the parallel selection
 * flags and the edit-mode switch, while subclasses build rows in getView and call getCoverResId
 * and showSelection. Each selection change updates the flags and then calls notifyDataSetChanged
 * so visible rows redraw. setNormalMode clears every flag as it leaves edit mode.
 */
package com.FenveRen.ShareReader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.info.Book;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Books of the shelf and the list, with a selection flag per book for edit mode. The flags stay
 * parallel to the books: updateData resets them to the new list, all unselected.
 */
public abstract class BaseBookAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	private ArrayList<Book> books;
	private ArrayList<Boolean> selectedStatusList;
	private boolean isEditMode = false;

	protected BaseBookAdapter(ArrayList<Book> books, Context context) {
		inflater = LayoutInflater.from(context);
		// Called from the constructor, so inflater is set first. books must be non-null because
		// its size is read.
		updateData(books);
	}

	public void updateData(ArrayList<Book> books) {
		this.books = books;
		// A fresh mutable copy sized to the books, e.g. 3 books give [false, false, false]. The
		// list from nCopies is immutable, so set and fill would throw on it directly.
		selectedStatusList = new ArrayList<Boolean>(Collections.nCopies(books.size(), false));
	}

	public ArrayList<Book> getBooks() {
		return books;
	}

	public ArrayList<Boolean> getSelectedStatusList() {
		return selectedStatusList;
	}

	public int getSelectedCount() {
		// Counts the true flags, e.g. [true, false, true] gives 2.
		return Collections.frequency(selectedStatusList, true);
	}

	public boolean getIsEditMode() {
		return isEditMode;
	}

	public void setEditMode() {
		isEditMode = true;
	}

	public void setNormalMode() {
		isEditMode = false;
		// Clearing here means no old selection reappears the next time edit mode is entered.
		unSelectAll();
	}

	public void toggleSelection(int position) {
		// position must lie within the books. The call flips one flag, e.g. false becomes true,
		// and redraws.
		selectedStatusList.set(position, !selectedStatusList.get(position));
		notifyDataSetChanged();
	}

	public void selectAll() {
		Collections.fill(selectedStatusList, true);
		notifyDataSetChanged();
	}

	public void unSelectAll() {
		Collections.fill(selectedStatusList, false);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// The cover tells the document type apart.
	protected int getCoverResId(Book book) {
		if (".pdf".equalsIgnoreCase(book.getFileType())) {
			return R.drawable.cover_pdf;
		} else if (".txt".equalsIgnoreCase(book.getFileType())) {
			return R.drawable.cover_txt;
		}
		// Any other type falls back to the epub cover, including null, since
		// equalsIgnoreCase(null) is false.
		return R.drawable.cover_epub;
	}

	// The selection mark shows only in edit mode.
	protected void showSelection(ImageView selection, int position) {
		selection.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		// The image is set even while the mark is hidden, so it is already correct when edit mode
		// shows it.
		selection.setImageResource(selectedStatusList.get(position) ? R.drawable.book_item_selected
				: R.drawable.book_item_unselected);
	}
}
