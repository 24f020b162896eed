/*
 * Shows the book list in a grid and drives two toolbar panels: a normal panel (sliding menu,
 * category chooser, view switch, edit) and an edit panel (recategorize selected, delete, select
 * all or none, done). Replies from child activities come back to onActivityResult by request code:
 * 0 for a category change, 1 for a file import and 2 for recategorizing. Each reply reloads the
 * inherited mBookList, and updateChildOwnView pushes that list into the adapter. Several buttons
 * call the host through getParent, so the activity must run embedded in MainActivity for those
 * casts to succeed.
 */
package com.FenveRen.ShareReader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.FenveRen.ShareReader.adapter.BookShelfAdapter;
import com.FenveRen.ShareReader.info.Book;
import com.FenveRen.ShareReader.local.FileBrowserActivity;
import com.FenveRen.ShareReader.util.DensityUtil;
import com.FenveRen.ShareReader.util.SRLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * a ShareReader bookshelf activity, showing books in a grid.<br>
 * used inside {@link MainActivity}.
 * 
 */
public class BookShelfActivity extends BaseBookActivity {

	private GridView bookShelf;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_bookshelf_view);
		toolbarNormalPanel = (RelativeLayout) findViewById(R.id.toolbar_bookshelf);
		toolbarEditPanel = (RelativeLayout) findViewById(R.id.toolbar_bookshelf_edit);
		bookShelf = (GridView) findViewById(R.id.gv_bookshelf);
		// The adapter starts on the inherited mBookList; later refreshes hand it the list again
		// through updateData.
		bookItemsAdapter = new BookShelfAdapter(mBookList, mContext);
		bookShelf.setAdapter(bookItemsAdapter);

		// 点击事件
		bookShelf.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// In edit mode a tap only toggles that cell's selection; otherwise the position
				// goes to startShowingBook.
				if (isEditMode())
					bookItemsAdapter.toggleSelection(position);
				else
					startShowingBook(position);
			}
		});
		// more button
		toolbar_normal_more = (Button) findViewById(R.id.toolbar_book_more);
		toolbar_normal_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getParent()).changeSlidingMenu();
			}
		});

		// category button
		toolbar_normal_category = (Button) findViewById(R.id.toolbar_book_category);
		toolbar_normal_category.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BookShelfActivity.this,
						ChooseCategoryActivity.class);
				// The button's current label is sent as the current category, and request code 0
				// routes the reply to the category branch of onActivityResult.
				intent.putExtra("currentCategory",
						toolbar_normal_category.getText());
				intent.putExtra("historyClass", BookShelfActivity.this
						.getClass().getName());
				BookShelfActivity.this.startActivityForResult(intent, 0);
			}
		});

		toolbar_normal_bookview_switch = (ImageButton) findViewById(R.id.toolbar_bookview_switch);
		toolbar_normal_bookview_switch
				.setImageResource(R.drawable.toolbar_bookview_switch_list);
		toolbar_normal_bookview_switch.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		toolbar_normal_bookview_switch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getParent()).changeBookListTab(v);
			}
		});

		// edit button
		toolbar_normal_edit = (Button) findViewById(R.id.toolbar_book_edit);
		toolbar_normal_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the panels, switches the adapter to edit mode and notifies it so the grid
				// redraws in that mode.
				toolbarNormalPanel.setVisibility(RelativeLayout.INVISIBLE);
				toolbarEditPanel.setVisibility(RelativeLayout.VISIBLE);
				// set the adapter to edit mode
				bookItemsAdapter.setEditMode();
				bookItemsAdapter.notifyDataSetChanged();
				adjustToolbarLayoutParams();
			}
		});

		// category button in edit mode
		toolbar_edit_category = (Button) findViewById(R.id.toolbar_book_edit_category);
		toolbar_edit_category.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookShelfActivity.this,
						ChooseCategoryActivity.class);
				Bundle bundle = new Bundle();

				intent.putExtra("currentCategory", mCurrentCategory);
				intent.putExtra("isEditClassifyMode", true);
				
			
				// Selection flags and adapter books are walked by the same index, so flags [false,
				// true, true] pick books 1 and 2. The two lists must be the same length for get(i)
				// to stay in range.
				ArrayList<Boolean> selectionList = bookItemsAdapter
						.getSelectedStatusList();
				ArrayList<Book> selectedBooks = new ArrayList<Book>();
				for (int i = 0; i < selectionList.size(); i++)
					if (selectionList.get(i))
						selectedBooks.add(bookItemsAdapter.getBooks().get(i));
				bundle.putParcelableArrayList("selectedBooks", selectedBooks);

				intent.putExtras(bundle);
				startActivityForResult(intent, 2);

			}
		});
		// delete button
		toolbar_edit_delete = (Button) findViewById(R.id.toolbar_book_edit_delete);
		toolbar_edit_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selection list is stored in the shared field before the delete dialog is
				// shown.
				mSelectedStatusList = bookItemsAdapter.getSelectedStatusList();
				showDeleteChoices(mSelectedStatusList, bookItemsAdapter);
			}
		});

		// select all button:
		toolbar_edit_selectall = (Button) findViewById(R.id.toolbar_book_edit_selectall);
		toolbar_edit_selectall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// True means the button currently reads "select all", so the next tap selects
				// everything and flips the label. The toolbar layout is recomputed after each
				// label change.
				if (isSelectAllButton) {
					bookItemsAdapter.selectAll();
					toolbar_edit_selectall.setText(R.string.unselect_all);
					isSelectAllButton = false;
					adjustToolbarLayoutParams();
				} else {
					bookItemsAdapter.unSelectAll();
					toolbar_edit_selectall.setText(R.string.select_all);
					isSelectAllButton = true;
					adjustToolbarLayoutParams();
				}
			}
		});
		// done button
		toolbar_edit_done = (Button) findViewById(R.id.toolbar_book_edit_done);
		toolbar_edit_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// go back to normal mode
				toolbar_edit_selectall.setText(R.string.select_all);
				toolbarNormalPanel.setVisibility(RelativeLayout.VISIBLE);
				toolbarEditPanel.setVisibility(RelativeLayout.INVISIBLE);
				bookItemsAdapter.setNormalMode();
				isSelectAllButton = true;
				adjustToolbarLayoutParams();
			}
		});

		adjustToolbarLayoutParams();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled chooser, or one that returns no data, leaves the shelf unchanged.
		if (RESULT_CANCELED == resultCode || data == null) {
			return;
		}

		switch (requestCode) {
		case 0:

			// Falls back to -2 when the reply carries no id.
			int id = data.getIntExtra("newId", -2);
			String newCategory = data.getStringExtra("newCategory");
			toolbar_normal_category.setText(newCategory);

			// adjust length of button:
			int newLength = newCategory.length();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbar_normal_category
					.getLayoutParams();
			// The width allows 14 dp per character, with a floor of 49 dp and a cap of 80 dp. For
			// example, 2 characters give 28, which rises to 49 dp; 5 characters give 70 dp; 7
			// characters give 98, which is capped at 80 dp.
			if (newLength * 14 < 49) {
				// default layout, that is 49
				lp.width = DensityUtil.dip2px(mContext, 49);
				toolbar_normal_category.setLayoutParams(lp);
			} else {
				int newPixel;
				if (newLength * 14 <= 80)
					newPixel = DensityUtil.dip2px(mContext, newLength * 14);
				else
					newPixel = DensityUtil.dip2px(mContext, 80);

				lp.width = newPixel;
				toolbar_normal_category.setLayoutParams(lp);
			}

			// Stores the new id and name, then reloads the books for that id before refreshing the
			// grid.
			mCurrentCategoryId = id;
			mCurrentCategory = newCategory;
			updateBooksByCategoryId(id);
			updateChildOwnView();
			break;
		case 1:
			// This is the reply from FileBrowserActivity, started by showImport. The chosen paths
			// and the copy flag go to an ImportFileTask run on a new thread, so the import does
			// not block the UI thread, while the host shows a progress dialog.
			Bundle bundle = data.getExtras();
			boolean isCopy = bundle.getBoolean("isCopy");
			ArrayList<String> allPaths = bundle.getStringArrayList("allPaths");
			((MainActivity) getParent()).changeSlidingMenu();
			((MainActivity) getParent()).showProgressDialog();
			ImportFileTask importTask = new ImportFileTask(allPaths, isCopy);
			new Thread(importTask).start();
			break;
		case 2:
			SRLog.e("Category_Test", mCurrentCategoryId + "");
			// Reloads by the stored category id because the selected books may have moved to
			// another category.
			getBookListByCategoryId(mContext, mCurrentCategoryId);
			updateChildOwnView();
			break;
		}

	}

	@Override
	public void showImport() {
		Intent intent = new Intent();
		intent.setClass(this, FileBrowserActivity.class);
		// Request code 1 routes the chosen files to the import branch of onActivityResult.
		startActivityForResult(intent, 1);
	}

	@Override
	public void updateChildOwnView() {
		SRLog.e("mBookList", mBookList.size() + "");
		// Gives the adapter the current list, then notifies it so the grid redraws.
		bookItemsAdapter.updateData(mBookList);
		bookItemsAdapter.notifyDataSetChanged();

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// When a category was picked from the sliding menu, showViewBySlidingMenuHistory handles
		// the view and the rest of the resume logic is skipped.
		if (slidingMenuCategoryClicked) {
			showViewBySlidingMenuHistory(CATEGORY_SHOW_WHAT);
			return;
		}
		// check this page's category
		String mOldCategory = toolbar_normal_category.getText().toString();
		
		// When the stored category differs from the button label, the label, layout and books are
		// synced to the stored one. Otherwise the label becomes the current category. Either way
		// the grid is then refreshed.
		if ((null != mCurrentCategory)
				&& !(mCurrentCategory.equals(mOldCategory))) {
			toolbar_normal_category.setText(mCurrentCategory);
			adjustToolbarLayoutParams();
			updateBooksByCategoryId(mCurrentCategoryId); 
			
		}
		else mCurrentCategory = toolbar_normal_category.getText().toString();
		updateChildOwnView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so the analytics session covers only the time the page
		// is in front.
		MobclickAgent.onPause(this);
	}

}
