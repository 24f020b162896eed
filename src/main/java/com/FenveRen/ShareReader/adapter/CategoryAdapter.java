package com.FenveRen.ShareReader.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.FenveRen.ShareReader.BaseBookActivity;
import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.info.Book;
import com.FenveRen.ShareReader.info.BookCategory;
import com.FenveRen.ShareReader.util.SRDBHelper;

import java.util.ArrayList;

/**
 * Rows of the category chooser: the fixed rows (-2 all books, -1 unsorted) and then the Category
 * table. The row of the current category is checked.
 */
public class CategoryAdapter extends BaseAdapter {
	private Context mContext;
	private String mCurrentCategory;
	private ArrayList<BookCategory> categoryList;

	public CategoryAdapter(Context context, String currentCategory) {
		mContext = context;
		mCurrentCategory = currentCategory;
		loadCategories();
	}

	// The Category table starts empty, so the fixed rows are built here.
	private void loadCategories() {
		categoryList = new ArrayList<BookCategory>();
		categoryList.add(new BookCategory(-2, mContext.getString(R.string.sm_doc_type_all)));
		// The fixed rows use ids -2 and -1, so they cannot clash with table ids.
		categoryList.add(new BookCategory(-1, mContext.getString(R.string.category_unknown)));
		SRDBHelper mHelper = new SRDBHelper(mContext);
		categoryList.addAll(mHelper.getAllCategories());
		mHelper.close();
		notifyDataSetChanged();
	}

	public ArrayList<BookCategory> getCategoryList() {
		return categoryList;
	}

	// the fixed leading rows, which can be neither renamed nor deleted
	public int undeletableCount() {
		return 2;
	}

	// Deletes the category; its books are deleted too, or else moved to Unsorted (-1).
	public void deleteCategory(int index, boolean alsoRemoveBooks) {
		// index counts the fixed rows, so the first table category is at 2. Callers keep index at
		// or above undeletableCount().
		int categoryId = categoryList.get(index).getCategoryId();
		SRDBHelper mHelper = new SRDBHelper(mContext);
		if (alsoRemoveBooks) {
			ArrayList<String> paths = new ArrayList<String>();
			// Paths are collected before the rows are deleted, since the query finds nothing
			// afterwards.
			for (Book book : mHelper.getBooksByCategoryId(categoryId)) {
				paths.add(book.getPath());
			}
			mHelper.deleteBooksByCategoryId(categoryId);
			BaseBookActivity.deleteBookFiles(paths);
		} else {
			// Books move to -1 before the category row goes, so none is left pointing at a removed
			// id.
			mHelper.updateBookCategoryId(categoryId, -1);
		}
		mHelper.deleteCategoryById(categoryId);
		mHelper.close();
		// Reloads the list, so the removed row disappears and later positions move up by one.
		loadCategories();
	}

	public int saveNewCategory(String name) {
		return saveCategory(null, name);
	}

	public int saveEditCategory(int categoryId, String newName) {
		return saveCategory(categoryId, newName);
	}

	// Returns -1 for an empty name, -2 for a name already listed, 0 once saved; a null id inserts.
	private int saveCategory(Integer categoryId, String name) {
		// name must not be null. A name of only spaces counts as non-empty.
		if (name.length() == 0) {
			return -1;
		}
		// Names are compared exactly, case included, and the fixed rows are compared too. An edit
		// that keeps the same name therefore returns -2.
		for (BookCategory bc : categoryList) {
			if (bc.getCategoryName().equals(name)) {
				return -2;
			}
		}
		ContentValues cv = new ContentValues();
		cv.put("categoryName", name);
		SRDBHelper mHelper = new SRDBHelper(mContext);
		if (categoryId == null) {
			mHelper.insertTableItems("Category", cv);
		} else {
			// For an update, the id travels inside the values.
			cv.put("categoryId", categoryId);
			mHelper.updateCategoryTable(cv);
		}
		mHelper.close();
		loadCategories();
		return 0;
	}

	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_item, parent, false);
		}
		String name = categoryList.get(position).getCategoryName();
		((TextView) convertView.findViewById(R.id.tv_category_name)).setText(name);
		// The match is by name, not id. INVISIBLE keeps the check's space, so names line up in
		// every row.
		convertView.findViewById(R.id.iv_category_check).setVisibility(
				name.equals(mCurrentCategory) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
