/*
 * Shows the books of the current category as a list, with a normal toolbar and an edit toolbar
 * that swap visibility. A tap on an item either toggles its selection in the adapter (edit mode)
 * or opens the book. Sorting by name, author or type reorders the inherited mBookList in place,
 * rebuilds the parallel readability list and refreshes the adapter. Child activities are started
 * with request codes 0 (choose category), 1 (file browser import) and 2 (reclassify selected
 * books), and onActivityResult dispatches on those codes. Several buttons call into the hosting
 * MainActivity through getParent().
 */
package com.FenveRen.ShareReader;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.FenveRen.ShareReader.adapter.BookListAdapter;
import com.FenveRen.ShareReader.info.Book;
import com.FenveRen.ShareReader.local.FileBrowserActivity;
import com.FenveRen.ShareReader.util.DensityUtil;
import com.FenveRen.ShareReader.util.SRDBHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;

public class BookListActivity extends BaseBookActivity {

	private ListView bookList;

	/**
	 * Index of the highlighted sort tab: 0 name, 1 author, 2 type. It starts at 0 and only
	 * updateSelectedSortButton changes it.
	 */
	private int selectedSortButtonNumber;
	private TextView sortedByNameTextView;
	private TextView sortedByAuthorTextView;
	private TextView sortedByTypeTextView;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main_booklist_view);

		selectedSortButtonNumber = 0;

		toolbarNormalPanel = (RelativeLayout) findViewById(R.id.toolbar_booklist);
		toolbarEditPanel = (RelativeLayout) findViewById(R.id.toolbar_booklist_edit);

		bookList = (ListView) findViewById(R.id.lv_booklist);

		// The adapter is built over the list inherited from the base class, and later refreshes go
		// through updateChildOwnView.
		bookItemsAdapter = new BookListAdapter(mBookList, mContext);
		bookList.setAdapter(bookItemsAdapter);

		bookList.setOnItemClickListener (new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap only flips that row's selection flag; otherwise the position
				// is passed on to open that book.
				if (BookListActivity.this.isEditMode())
					bookItemsAdapter.toggleSelection(position);
				else
					startShowingBook(position);
			}
		});

		toolbar_normal_more = (Button) findViewById(R.id.toolbar_book_more);
		toolbar_normal_more.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick (View arg0) {
				((MainActivity) getParent()).changeSlidingMenu();
			}

		});

		toolbar_normal_category = (Button) findViewById(R.id.toolbar_book_category);
		toolbar_normal_category.setOnClickListener (new View.OnClickListener() {
			public void onClick (View v) {
				Intent intent = new Intent();
				intent.setClass(BookListActivity.this,
						ChooseCategoryActivity.class);

				// The current label and this class name go to the chooser, and its result comes
				// back with request code 0.
				intent.putExtra("currentCategory",
						toolbar_normal_category.getText());
				intent.putExtra("historyClass", BookListActivity.this.getClass().getName());

				startActivityForResult(intent, 0);
			}
		});

		toolbar_normal_bookview_switch = (ImageButton) findViewById(R.id.toolbar_bookview_switch);
		toolbar_normal_bookview_switch.setImageResource(R.drawable.toolbar_bookview_switch_shelf);
		toolbar_normal_bookview_switch.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		toolbar_normal_bookview_switch.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick (View arg0) {
				((MainActivity) getParent()).changeBookShelfTab(arg0);
			}

		});

		toolbar_normal_edit = (Button) findViewById(R.id.toolbar_book_edit);
		toolbar_normal_edit.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick (View arg0) {
				// Entering edit mode swaps the toolbars, switches the adapter to edit mode and
				// redraws it, then re-fits the toolbar widths.
				toolbarNormalPanel.setVisibility(View.INVISIBLE);
				toolbarEditPanel.setVisibility(View.VISIBLE);

				bookItemsAdapter.setEditMode();
				bookItemsAdapter.notifyDataSetChanged();
				
				adjustToolbarLayoutParams();
			}
		});

		toolbar_edit_category = (Button) findViewById(R.id.toolbar_book_edit_category);
		toolbar_edit_category.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				// The shortcut category cannot be the source of a reclassify, so only a toast is
				// shown.
				if (mCurrentCategory.equals(getString(R.string.category_shortcut)))
					Toast.makeText(mContext, R.string.info_category_shortcut_error,
							Toast.LENGTH_SHORT).show();

				else {
					Intent intent = new Intent(BookListActivity.this,
							ChooseCategoryActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtra("currentCategory", mCurrentCategory);
					intent.putExtra("isEditClassifyMode", true);
					ArrayList<Boolean> selectedStatusList = bookItemsAdapter.getSelectedStatusList();
					ArrayList<Book> bookInfos = new ArrayList<Book>();
					// The selection flags run parallel to the adapter's books, so index i of one
					// matches index i of the other; for flags [true, false, true] the books at 0
					// and 2 are sent.
					for (int i = 0; i < selectedStatusList.size(); i++)
						if (selectedStatusList.get(i)) {
							bookInfos.add(bookItemsAdapter.getBooks().get(i));
						}

					bundle.putParcelableArrayList("selectedBooks", bookInfos);
					intent.putExtras(bundle);

					startActivityForResult(intent, 2);
				}
			}
		});

		toolbar_edit_delete = (Button) findViewById(R.id.toolbar_book_edit_delete);
		toolbar_edit_delete.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				// The current selection flags are kept in the inherited field and passed, with the
				// adapter, to the delete choices.
				mSelectedStatusList = bookItemsAdapter.getSelectedStatusList();
				showDeleteChoices(mSelectedStatusList, bookItemsAdapter);
			}
		});

		toolbar_edit_selectall = (Button) findViewById(R.id.toolbar_book_edit_selectall);
		toolbar_edit_selectall.setOnClickListener (new View.OnClickListener() {
			public void onClick (View v) {
				// isSelectAllButton tracks which action the button performs next; each tap does
				// that action, flips the label and the flag, and re-fits the toolbar.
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

		toolbar_edit_done = (Button) findViewById(R.id.toolbar_book_edit_done);
		toolbar_edit_done.setOnClickListener (new View.OnClickListener() {
			public void onClick (View v) {
				// Leaving edit mode resets the select-all label and flag, so the next edit session
				// starts with select-all.
				toolbar_edit_selectall.setText(R.string.select_all);
				toolbarNormalPanel.setVisibility(View.VISIBLE);
				toolbarEditPanel.setVisibility(View.INVISIBLE);

				bookItemsAdapter.setNormalMode();

				isSelectAllButton = true;
				
				adjustToolbarLayoutParams();
			}
		});

		sortedByNameTextView = (TextView) findViewById(R.id.tv_sorted_by_title);
		sortedByNameTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortedBooksByAttribute(0);

			}
		});

		sortedByAuthorTextView = (TextView) findViewById(R.id.tv_sorted_by_author);
		sortedByAuthorTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortedBooksByAttribute(1);

			}
		});

		sortedByTypeTextView = (TextView) findViewById(R.id.tv_sorted_by_type);
		sortedByTypeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortedBooksByAttribute(2);
			}
		});
		
		// Applies the first sort (by name, since the index was set to 0 above), which also
		// highlights the name tab and fills the adapter.
		adjustToolbarLayoutParams();
		
		sortedBooksByAttribute(selectedSortButtonNumber);

	}

	/**
	 * Orders Book objects by the field chosen at construction: 0 name, 1 author, 2 file type. Any
	 * other value makes every pair compare equal.
	 */
	private class MyComparator implements Comparator {
		private int which;
		private final int SORT_BY_NAME = 0;
		private final int SORT_BY_AUTHOR = 1;
		private final int SORT_BY_TYPE = 2;

		public MyComparator(int which) {

			this.which = which;
		}

		@Override
		public int compare(Object lhs, Object rhs) {

			int compareResult = 0;
			
			Book lBook = (Book) lhs;
			Book rBook = (Book) rhs;
			
			if (which == SORT_BY_NAME) {
				compareResult = lBook.getName()
						.compareTo(rBook.getName());

			} else if (which == SORT_BY_AUTHOR) {
				// a missing author sorts like an empty one
				if(lBook.getAuthor()==null && rBook.getAuthor()==null){
					compareResult = 0;
				}else if(lBook.getAuthor()==null && rBook.getAuthor()!=null){
					// For example, a null author against "Smith" gives a negative result, so books
					// with no author come first.
					compareResult = "".compareTo(rBook.getAuthor());
				}else if(lBook.getAuthor()!=null && rBook.getAuthor()==null){
					compareResult = lBook.getAuthor().compareTo("");
				}else{
					compareResult = lBook.getAuthor()
						.compareTo(rBook.getAuthor());	
				}
			} else if (which == SORT_BY_TYPE) {
				compareResult = lBook.getFileType()
						.compareTo(rBook.getFileType());
			}
			return compareResult;
		}

	}

	/**
	 * Sorts mBookList in place, then rebuilds mIsUserCanReadBook from the database in the new
	 * order. The rebuild must follow the sort because both lists are read by the same index. The
	 * adapter is refreshed last.
	 */
	public void sortedBooksByAttribute(int attribute) {
		updateSelectedSortButton(attribute);

		Collections.sort(mBookList, new MyComparator(attribute));

		// A helper is opened for this pass and closed once every book has been checked.
		SRDBHelper mDBHelper = new SRDBHelper(mContext);

		mIsUserCanReadBook = new ArrayList<Boolean>();
		for (int i = 0; i < mBookList.size(); i++) {
			boolean isUserCanReadBook = mDBHelper.isUserCanReadBook(mBookList
					.get(i).getBookId(), mBookList.get(i).getFileType());
			mIsUserCanReadBook.add(isUserCanReadBook);
		}

		if (mDBHelper != null)
			mDBHelper.close();

		updateChildOwnView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled child, or a result without data, leaves the screen unchanged.
		if (resultCode == RESULT_CANCELED || data == null)
			return;

		switch (requestCode) {
		case 0:
			// -2 is used when the chooser returned no id.
			int newId = data.getIntExtra("newId", -2);
			String newCategory = data.getStringExtra("newCategory");

			toolbar_normal_category.setText(newCategory);
			int l = newCategory.length();

			// fit the category button width to the name length
			RelativeLayout.LayoutParams categoryBkLayoutParams = (android.widget.RelativeLayout.LayoutParams) toolbar_normal_category
					.getLayoutParams();
			// The width in dip is 14 per character, clamped to 49..80: a 3-character name gives
			// 42, raised to 49; 5 gives 70; 6 gives 84, cut to 80.
			if (l * 14 < 49)
				categoryBkLayoutParams.width = DensityUtil.dip2px(mContext, 49.0F);
			else if (l * 14 > 80)
				categoryBkLayoutParams.width = DensityUtil.dip2px(mContext, 80.0F);
			else
				categoryBkLayoutParams.width = DensityUtil.dip2px(mContext,
						l * 14);

			toolbar_normal_category.setLayoutParams(categoryBkLayoutParams);

			mCurrentCategoryId = newId;
			mCurrentCategory = newCategory;

			// The label, both current-category fields and the book list are all updated before the
			// adapter is refreshed.
			updateBooksByCategoryId(newId);
			updateChildOwnView();

			break;

		case 1:// 文件浏览器
			// The file browser returns the picked paths and whether to copy the files. The import
			// runs on a new thread while the parent shows a progress dialog, so this method
			// returns at once.
			Bundle bundle = data.getExtras();
			boolean isCopy = bundle.getBoolean("isCopy");
			ArrayList<String> allPaths = bundle.getStringArrayList("allPaths");

			((MainActivity) getParent()).changeSlidingMenu();
			((MainActivity) getParent()).showProgressDialog();

			ImportFileTask importFileTask = new ImportFileTask(allPaths, isCopy);
			new Thread(importFileTask).start();

			break;

		case 2:
			// After reclassification the current category's books are reloaded, since the selected
			// books may have moved out of it.
			getBookListByCategoryId(mContext, mCurrentCategoryId);
			updateChildOwnView();

			break;
		}

	}

	@Override
	public void showImport() {
		Intent intent = new Intent();
		intent.setClass(BookListActivity.this, FileBrowserActivity.class);
		startActivityForResult(intent, 1);

	}

	@Override
	public void updateChildOwnView() {
		bookItemsAdapter.updateData(mBookList);
		bookItemsAdapter.notifyDataSetChanged();
	}

	/**
	 * Restores the previously highlighted tab to its normal background and color-state text, then
	 * highlights the requested tab with a green background and white text. When the index is
	 * unchanged, only the highlight is reapplied.
	 */
	private void updateSelectedSortButton(int whichSelected) {
		if (selectedSortButtonNumber != whichSelected) {

			// The color state list is parsed from a resource. If parsing fails, the stack trace is
			// printed, the old tab is left as it was, and the index still moves on.
			final XmlPullParser xrp = getResources().getXml(
					R.drawable.booklist_button_text_color);
			try {
				@SuppressWarnings("deprecation")
				final ColorStateList csl = ColorStateList.createFromXml(
						getResources(), xrp);
				if (selectedSortButtonNumber == 0) {
					sortedByNameTextView
							.setBackgroundResource(R.drawable.smartscan_left_button_bg);
					sortedByNameTextView.setTextColor(csl);

				} else if (selectedSortButtonNumber == 1) {
					sortedByAuthorTextView
							.setBackgroundResource(R.drawable.smartscan_center_button_bg);
					sortedByAuthorTextView.setTextColor(csl);
				} else if (selectedSortButtonNumber == 2) {
					sortedByTypeTextView
							.setBackgroundResource(R.drawable.smartscan_right_button_bg);
					sortedByTypeTextView.setTextColor(csl);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			selectedSortButtonNumber = whichSelected;

		}

		if (whichSelected == 0) {
			sortedByNameTextView
					.setBackgroundResource(R.drawable.background_booklist_left_green);
			sortedByNameTextView.setTextColor(Color.rgb(255, 255, 255));
		} else if (whichSelected == 1) {
			sortedByAuthorTextView
					.setBackgroundResource(R.drawable.background_booklist_center_green);
			sortedByAuthorTextView.setTextColor(Color.rgb(255, 255, 255));
		} else if (whichSelected == 2) {
			sortedByTypeTextView
					.setBackgroundResource(R.drawable.background_booklist_right_green);
			sortedByTypeTextView.setTextColor(Color.rgb(255, 255, 255));
		}
	}

	/**
	 * Resumes analytics, then either restores the view picked from the sliding menu or syncs with
	 * mCurrentCategory. When it differs from the button label, the label, toolbar widths and books
	 * follow it; otherwise the label is taken as the current category. The adapter is refreshed in
	 * both cases.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		if (slidingMenuCategoryClicked) {
			showViewBySlidingMenuHistory(CATEGORY_SHOW_WHAT);
		} else {
			String mOldCategory = toolbar_normal_category.getText().toString();
			if (mCurrentCategory != null
					&& !mCurrentCategory.equals(mOldCategory)) {
				toolbar_normal_category.setText(mCurrentCategory);

				adjustToolbarLayoutParams();

				updateBooksByCategoryId(mCurrentCategoryId);
			} else {
				mCurrentCategory = toolbar_normal_category.getText().toString();
			}
			updateChildOwnView();
		}

	}

	/**
	 * Pairs with the analytics call in onResume.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
