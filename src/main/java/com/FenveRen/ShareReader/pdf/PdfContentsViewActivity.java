/*
 * Shows a book's chapters and its bookmarks as two pages of a ViewPager. The user switches pages
 * by swiping or through a two-cell tab grid, and an indicator bar and the toolbar title follow the
 * chosen page. The book id, current page and chapter list come from the intent extras; the
 * bookmark list view is built from the book id alone. Picking a chapter or bookmark ends the
 * activity with that entry's page index as the result code, while the toolbar back control or the
 * back key sets RESULT_OK. A long press on a bookmark opens a confirm dialog that deletes it from
 * the database and shows the empty page once none remain.
 */
package com.FenveRen.ShareReader.pdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.FenveRen.ShareReader.BaseFullScreenActivity;
import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.adapter.ContentAdapter;
import com.FenveRen.ShareReader.adapter.ContentsBottomAdapter;
import com.FenveRen.ShareReader.data.Constant;
import com.FenveRen.ShareReader.info.PdfChapter;
import com.FenveRen.ShareReader.util.DensityUtil;
import com.FenveRen.ShareReader.util.SRDBHelper;
import com.FenveRen.ShareReader.util.SRLog;
import com.FenveRen.ShareReader.view.BookmarkListView;
import com.FenveRen.ShareReader.view.ChapterListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PdfContentsViewActivity extends BaseFullScreenActivity {
	private Context mContext;

	private TextView backTextView;
	private TextView titleTextView;
	private GridView contentTabGridView;

	private ViewPager viewPager;
	private ImageView indicatorTabImageView;
	/**
	 * Tab indicator width in pixels; onCreate sets it to half the screen width for the two tabs.
	 * It is -1 until then.
	 */
	private int indicatorWidth = -1;

	private ImageView oneSeparatorImageView;

	private ContentAdapter contentAdapter;
	/**
	 * Pages for the ViewPager in a fixed order: index 0 holds the chapters or their empty view,
	 * index 1 the bookmarks or theirs. The tab positions, titleIds and onBookmarkDelete all rely
	 * on this order.
	 */
	private List<View> contentList = new ArrayList<View>();

	private ChapterListView chapterListView;
	private BookmarkListView bookmarkListView;

	private View chapterNoneView;
	private View bookmarkNoneView;

	/**
	 * Toolbar title for each page index, in the same order as contentList; updateTitle indexes it
	 * directly, so positions must be 0 or 1.
	 */
	private int[] titleIds = { R.string.chapter, R.string.bookmark };

	/* bookmark quickaction popup item */
	private AlertDialog bookmarkQuickAction;
	private Button bookmarkConfirmQuickActionItem;
	private Button bookmarkCancelQuickActionItem;

	private int bookId;
	private int currentPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_content_view);

		mContext = getApplicationContext();

		backTextView = (TextView) findViewById(R.id.toolbar_contents_back);
		backTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		titleTextView = (TextView) findViewById(R.id.toolbar_content_title);

		ArrayList<Integer> item_images_list = new ArrayList<Integer>();
		item_images_list.add(R.drawable.content_chapter_tab);
		item_images_list.add(R.drawable.content_bookmark_tab);

		ArrayList<Integer> item_names_list = new ArrayList<Integer>();
		item_names_list.add(R.string.chapter);
		item_names_list.add(R.string.bookmark);

		// The tab icon is 30dp square and the tab label 25dp high, converted to pixels for the
		// bottom tab adapter.
		android.view.ViewGroup.LayoutParams lp_images = new android.view.ViewGroup.LayoutParams(DensityUtil.dip2px(
				mContext, 30), DensityUtil.dip2px(mContext, 30));
		android.view.ViewGroup.LayoutParams lp_names = new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 25));
		ContentsBottomAdapter bottomAdapter = new ContentsBottomAdapter(mContext, item_images_list, item_names_list,
				lp_images, lp_names);

		contentTabGridView = (GridView) findViewById(R.id.gv_content_tab);
		contentTabGridView.setAdapter(bottomAdapter);

		// Get Book Information
		Intent extraIntent = getIntent();
		Bundle extrasBundle = extraIntent.getExtras();

		// Both values are -1 when the extra is missing.
		bookId = extrasBundle.getInt("bookId", -1);
		currentPage = extrasBundle.getInt("currentPage", -1);

		ArrayList<PdfChapter> pdfChapters = extrasBundle.getParcelableArrayList("PdfChapters");

		chapterListView = new ChapterListView(PdfContentsViewActivity.this, bookId, currentPage, pdfChapters);
		chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

				// The page index of the chosen chapter is returned as the result code itself
				// rather than in an intent, so the caller reads the page from resultCode.
				setResult(chapterListView.getBookChapters().get(position).getPageIndex());
				finish();

			}
		});

		bookmarkListView = new BookmarkListView(PdfContentsViewActivity.this, bookId);
		bookmarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

				// As with chapters, the page index of the bookmark becomes the result code.
				setResult(bookmarkListView.getBookmarks().get(position).getPageIndex());
				finish();

			}
		});

		bookmarkListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				showBookmarkQuickAction(position);

				// Returning true consumes the long press, so the plain item click that would
				// return a page does not fire as well.
				return true;
			}
		});

		chapterNoneView = LayoutInflater.from(mContext).inflate(R.layout.content_chapter_none, null);
		bookmarkNoneView = LayoutInflater.from(mContext).inflate(R.layout.content_bookmark_none, null);

		// The chapter page is chosen only once, here. The bookmark page can change later, when
		// onBookmarkDelete swaps in the empty view.
		if (chapterListView.getBookChapters().size() <= 0) {
			contentList.add(chapterNoneView);
		} else {
			contentList.add(chapterListView);
		}

		if (bookmarkListView.getBookmarks().size() <= 0) {
			contentList.add(bookmarkNoneView);
		} else {
			contentList.add(bookmarkListView);
		}

		contentAdapter = new ContentAdapter(contentList);

		viewPager = (ViewPager) findViewById(R.id.content_viewpager);
		viewPager.setAdapter(contentAdapter);

		// Swipes reach onPageSelected, which keeps the indicator and title in step with the pager;
		// the other two callbacks only log.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				SRLog.e("onPageSelected", arg0 + "");
				setIndicatorPosition(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				SRLog.e("onPageScrolled", arg0 + ":" + arg1 + ":" + arg2);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				SRLog.e("onPageScrollStateChanged", arg0 + "");
			}
		});

		contentTabGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only positions 0 and 1 exist, matching the two pages; any other position is
				// ignored.
				switch (position) {
				case 0:
					setIndicatorPosition(0);
					viewPager.setCurrentItem(0);
					break;
				case 1:
					setIndicatorPosition(1);
					viewPager.setCurrentItem(1);
					break;
				}
			}
		});

		// The two tabs split the screen width equally. For example, a 1080px screen gives 540px
		// per tab, so page 1's indicator starts at x = 540. Constant.pxScreenWidth must already be
		// set when this activity is created.
		indicatorWidth = Constant.pxScreenWidth / 2;

		indicatorTabImageView = (ImageView) findViewById(R.id.iv_indicator_tab);
		// Must come after indicatorWidth is set, because setIndicatorPosition multiplies by it and
		// otherwise reads the -1 default.
		setIndicatorPosition(0);

		oneSeparatorImageView = (ImageView) findViewById(R.id.iv_toolbar_bottom_separator_one);
		RelativeLayout.LayoutParams tmpLayoutParams = (RelativeLayout.LayoutParams) oneSeparatorImageView
				.getLayoutParams();
		// Places the separator at half the screen width, the boundary between the two tabs.
		tmpLayoutParams.leftMargin = Constant.pxScreenWidth / 2;
		oneSeparatorImageView.setLayoutParams(tmpLayoutParams);

	}

	/**
	 * Looks up the bookmark id at the given list index and deletes that row through a short-lived
	 * database helper. On success it removes the entry from the list view. The index must still
	 * match the view's current bookmark list when this runs.
	 */
	private void onBookmarkDelete(int bookmarkListIndex) {

		int bookmarkId = bookmarkListView.getBookmarks().get(bookmarkListIndex).getBookmarkId();
		boolean isDeleted = false;

		SRDBHelper mHelper = new SRDBHelper(this);

		if (mHelper != null) {
			isDeleted = mHelper.deleteBookmarkById(bookmarkId);

			// The helper is closed right after its single delete.
			mHelper.close();
		}

		if (isDeleted) {
			bookmarkListView.updateListUI(bookmarkListIndex);

			int count = bookmarkListView.getBookmarks().size();

			// When the last bookmark is gone, page 1 becomes the empty view. The adapter is set
			// again so the pager rebuilds its pages. Resetting the adapter moves the pager to page
			// 0, so page 1 is then reselected.
			if (count <= 0) {
				SRLog.e("onBookNoteDelete", "ssdsds");
				contentAdapter.setItem(1, bookmarkNoneView);
				viewPager.setAdapter(contentAdapter);
				viewPager.setCurrentItem(1);
			}
		}

	}

	/**
	 * Moves the indicator to position × indicatorWidth and sets the matching title. For example,
	 * position 1 on a 1080px screen gives a left margin of 540 and a width of 540.
	 */
	private void setIndicatorPosition(int position) {

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicatorTabImageView.getLayoutParams();
		lp.leftMargin = indicatorWidth * position;
		lp.width = indicatorWidth;

		indicatorTabImageView.setLayoutParams(lp);

		updateTitle(position);
	}

	private void updateTitle(int position) {

		titleTextView.setText(titleIds[position]);

	}

	private void updateInfo(int position) {

	}

	/**
	 * The index is captured as final so that the confirm handler deletes the bookmark that was
	 * long-pressed. As in any AlertDialog, the custom layout is set after show() because the
	 * dialog installs its own content when first shown.
	 */
	private void showBookmarkQuickAction(final int index) {
		bookmarkQuickAction = new AlertDialog.Builder(PdfContentsViewActivity.this).create();
		bookmarkQuickAction.show();
		bookmarkQuickAction.setContentView(R.layout.popup_bookmark_quickaction);

		bookmarkConfirmQuickActionItem = (Button) bookmarkQuickAction
				.findViewById(R.id.btn_bookmark_quickaction_confirm);
		bookmarkConfirmQuickActionItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (bookmarkQuickAction != null) {
					bookmarkQuickAction.dismiss();
				}

				onBookmarkDelete(index);
			}
		});

		bookmarkCancelQuickActionItem = (Button) bookmarkQuickAction
				.findViewById(R.id.btn_bookmark_quickaction_cancel);
		bookmarkCancelQuickActionItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (bookmarkQuickAction != null) {
					bookmarkQuickAction.dismiss();
				}
			}
		});

	}

	/**
	 * Sets RESULT_OK for the back key, the same result as the toolbar back control, before the key
	 * is passed on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session; it is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
