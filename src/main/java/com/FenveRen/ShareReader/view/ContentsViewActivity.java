/*
 * Shows a book's contents as a three-page swiper of chapters, bookmarks and book notes, built from
 * the bookId and currentPage extras of the launching intent. The bottom grid of three tabs and the
 * pager drive each other through setIndicatorPosition, which moves an underline a third of the
 * screen wide and sets the toolbar title. Tapping an entry hands a target to HtmlViewActivity's
 * static mWebView and closes this screen. Long-pressing a bookmark or note opens a confirm dialog;
 * confirming deletes the row through SRDBHelper and, when the list becomes empty, swaps in a
 * placeholder page.
 */
package com.FenveRen.ShareReader.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.FenveRen.ShareReader.util.DensityUtil;
import com.FenveRen.ShareReader.util.SRDBHelper;
import com.FenveRen.ShareReader.util.SRLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ContentsViewActivity extends BaseFullScreenActivity {

	private ChapterListView chapterListView;
	private BookmarkListView bookmarkListView;
	private BookNoteListView bookNoteListView;
	private TextView titleTextView;

	private ContentAdapter contentAdapter;
	private ViewPager viewPager;
	private TextView backTextView;

	private ImageView indicatorTabImageView;
	private ImageView oneSeparatorImageView;
	private ImageView twoSeparatorImageView;

	/**
	 * The three pager pages in fixed order: index 0 chapters, 1 bookmarks, 2 notes. The tab
	 * clicks, titleIds and the delete handlers all rely on these indices.
	 */
	private List<View> contentList = new ArrayList<View>();
	/**
	 * Width in pixels of one tab and of the underline. It stays -1 until onCreate sets it to a
	 * third of the screen width.
	 */
	private int indicatorWidth = -1;
	/**
	 * Toolbar titles indexed by page position, so only positions 0 to 2 are valid.
	 */
	private int[] titleIds = { R.string.chapter, R.string.bookmark,
			R.string.booknote };

	private GridView contentTabGridView;
	private Context mContext;

	private int bookId;
	private int currentPage;

	private View chapterNoneView, bookmarkNoneView, booknoteNoneView;

	private Button bookmarkConfirmQuickActionItem, bookmarkCancelQuickActionItem;
	private AlertDialog bookmarkQuickAction;

	private Button booknoteConfirmQuickActionItem, booknoteCancelQuickActionItem;

	private AlertDialog booknoteQuickAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_view);
		mContext = getApplicationContext();

		backTextView = (TextView) findViewById(R.id.toolbar_contents_back);
		backTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		titleTextView = (TextView) findViewById(R.id.toolbar_content_title);

		// 初始化数据
		ArrayList<Integer> item_images = new ArrayList<Integer>();
		item_images.add(R.drawable.content_chapter_tab);
		item_images.add(R.drawable.content_bookmark_tab);
		item_images.add(R.drawable.content_booknote_tab);

		ArrayList<Integer> item_names = new ArrayList<Integer>();
		item_names.add(R.string.chapter);
		item_names.add(R.string.bookmark);
		item_names.add(R.string.booknote);

		// Tab icons are 30dp square and labels 25dp tall, converted to pixels for the current
		// screen density.
		ViewGroup.LayoutParams lp_images = new ViewGroup.LayoutParams(
				DensityUtil.dip2px(mContext, 30),
				DensityUtil.dip2px(mContext, 30));
		ViewGroup.LayoutParams lp_names = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(mContext, 25));

		ContentsBottomAdapter contentsBottomAdapter = new ContentsBottomAdapter(
				getApplicationContext(), item_images, item_names, lp_images,
				lp_names);
		contentTabGridView = (GridView) findViewById(R.id.gv_content_tab);
		contentTabGridView.setAdapter(contentsBottomAdapter);

		// 获得传递过来的bookId
		Intent intent = getIntent();
		// Both extras fall back to -1 when the launching intent omits them. The values are passed
		// as they are to the list views below.
		bookId = intent.getIntExtra("bookId", -1);
		currentPage = intent.getIntExtra("currentPage", -1);

		// 初始化章节，书签，书本笔记
		chapterListView = new ChapterListView(this, bookId, currentPage);

		chapterListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Intent intent = new Intent();
						intent.setClass(ContentsViewActivity.this,
								HtmlViewActivity.class);

						SRLog.e("chapterListView",
								chapterListView.getBookChapters().get(position)
										.getChapterName());
						// Navigation goes through the static web view of HtmlViewActivity, not
						// through the intent built above. The chapter is chosen by the name at the
						// tapped position, and then this screen finishes.
						HtmlViewActivity.mWebView
								.showBookViewByChapter(chapterListView
										.getBookChapters().get(position)
										.getChapterName());

						ContentsViewActivity.this.finish();
					}
				});

		bookmarkListView = new BookmarkListView(this, bookId);
		bookmarkListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						intent.setClass(ContentsViewActivity.this,
								HtmlViewActivity.class);

						// Bookmarks jump by their stored page index rather than by chapter name.
						HtmlViewActivity.mWebView
								.showBookViewByPosition(bookmarkListView
										.getBookmarks().get(position)
										.getPageIndex());

						ContentsViewActivity.this.finish();
					}
				});

		bookmarkListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							final View view, final int position, long id) {

						// Returning true consumes the long press, so the ordinary item click does
						// not also fire.
						showBookmarkQuickAction(view, position);
						return true;
					}
				});

		bookNoteListView = new BookNoteListView(this, bookId);
		bookNoteListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						intent.setClass(ContentsViewActivity.this,
								HtmlViewActivity.class);

						HtmlViewActivity.mWebView
								.showBookViewByPosition(bookNoteListView
										.getBookNotes().get(position)
										.getPageIndex());

						ContentsViewActivity.this.finish();
					}
				});

		bookNoteListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {

						showBooknoteQuickAction(view, position);

						return true;
					}
				});

		chapterNoneView = LayoutInflater.from(mContext).inflate(
				R.layout.content_chapter_none, null);
		bookmarkNoneView = LayoutInflater.from(mContext).inflate(
				R.layout.content_bookmark_none, null);
		booknoteNoneView = LayoutInflater.from(mContext).inflate(
				R.layout.content_booknote_none, null);

		// 列表为空时显示对应的空白页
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

		if (bookNoteListView.getBookNotes().size() <= 0) {
			contentList.add(booknoteNoneView);
		} else {
			contentList.add(bookNoteListView);
		}

		contentAdapter = new ContentAdapter(contentList);
		viewPager = (ViewPager) findViewById(R.id.content_viewpager);

		viewPager.setAdapter(contentAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				SRLog.e("onPageSelected", position + "");
				setIndicatorPosition(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixel) {

				SRLog.e("onPageScrolled", position + ":" + positionOffset
						+ ":" + positionOffsetPixel);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

				SRLog.e("onPageScrollStateChanged", state + "");
			}

		});

		contentTabGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Tab position maps one to one onto page position. Any other position does
						// nothing.
						switch (position) {
						case 0:
							setIndicatorPosition(0);
							viewPager.setCurrentItem(0);
							break;
						case 1:
							setIndicatorPosition(1);
							viewPager.setCurrentItem(1);
							break;
						case 2:
							setIndicatorPosition(2);
							viewPager.setCurrentItem(2);
							break;

						default:
							break;
						}

					}
				});

		// Example: on a 1080 px wide screen the indicator is 360 px wide and sits at a left margin
		// of 0, 360 or 720. This must be set before setIndicatorPosition(0), because a width of -1
		// equals the MATCH_PARENT value.
		indicatorWidth = Constant.pxScreenWidth / 3;
		indicatorTabImageView = (ImageView) findViewById(R.id.iv_indicator_tab);
		setIndicatorPosition(0);

		oneSeparatorImageView = (ImageView) findViewById(R.id.iv_toolbar_bottom_separator_one);
		RelativeLayout.LayoutParams tmpLayoutParams = (RelativeLayout.LayoutParams) oneSeparatorImageView
				.getLayoutParams();
		// The two separators sit on the tab borders, at one third and two thirds of the screen
		// width, for example 360 and 720 px on a 1080 px screen.
		tmpLayoutParams.leftMargin = Constant.pxScreenWidth / 3;
		oneSeparatorImageView.setLayoutParams(tmpLayoutParams);

		twoSeparatorImageView = (ImageView) findViewById(R.id.iv_toolbar_bottom_separator_two);
		RelativeLayout.LayoutParams tmpLayoutParams2 = (RelativeLayout.LayoutParams) twoSeparatorImageView
				.getLayoutParams();
		tmpLayoutParams2.leftMargin = ((Constant.pxScreenWidth / 3) * 2);
		twoSeparatorImageView.setLayoutParams(tmpLayoutParams2);
	}

	/**
	 * Deletes the bookmark at the given list index from the database by its id, then removes the
	 * row from the list view. The index was captured at long-press time, so it must still match
	 * the list.
	 */
	private void onBookmarkDelete(int bookmarkListIndex) {
		int bookmarkId = bookmarkListView.getBookmarks()
				.get(bookmarkListIndex).getBookmarkId();

		// The helper is opened for this single delete and closed right after it.
		SRDBHelper mHelper = new SRDBHelper(this);

		boolean deleted = false;

		if (mHelper != null) {
			deleted = mHelper.deleteBookmarkById(bookmarkId);
			mHelper.close();
		}

		// The UI stays unchanged if the database reports that nothing was deleted.
		if (deleted) {
			bookmarkListView.updateListUI(bookmarkListIndex);
			int itemCount = bookmarkListView.getBookmarks().size();
			// 书签全部删除完后化背景
			if (itemCount <= 0) {
				// Slot 1 holds the bookmarks. Setting the adapter again makes the pager rebuild
				// its pages with the placeholder, and setCurrentItem keeps the user on this page
				// because a newly set adapter starts the pager at page 0.
				contentAdapter.setItem(1, bookmarkNoneView);
				viewPager.setAdapter(contentAdapter);
				viewPager.setCurrentItem(1);
			}
		}
	}

	@SuppressWarnings("unused")
	private void onBookNoteEdit(int bookNoteListIndex) {
	}

	/**
	 * Works like onBookmarkDelete, but for the note at the given index, using the note id and slot
	 * 2.
	 */
	private void onBookNoteDelete(int bookNoteListIndex) {
		int bookNoteId = bookNoteListView.getBookNotes()
				.get(bookNoteListIndex).getNoteId();

		SRDBHelper mHelper = new SRDBHelper(this);

		boolean deleted = false;

		if (mHelper != null) {
			deleted = mHelper.deleteBookNoteById(bookNoteId);
			mHelper.close();
		}

		if (deleted) {
			bookNoteListView.updateListUI(bookNoteListIndex);
			int itemCount = bookNoteListView.getBookNotes().size();
			// 笔记全部删除完后化背景
			if (itemCount <= 0) {
				SRLog.e("onBookNoteDelete", "ssdsds");
				// Slot 2 holds the notes. The pager is rebuilt and kept on this page in the same
				// way as for bookmarks.
				contentAdapter.setItem(2, booknoteNoneView);
				viewPager.setAdapter(contentAdapter);
				viewPager.setCurrentItem(2);
			}
		}
	}

	// 底部指示条移动的方法
	private void setIndicatorPosition(int position) {

		// The cast requires the indicator's parent to be a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicatorTabImageView
				.getLayoutParams();

		// 底部横线的移动
		layoutParams.leftMargin = indicatorWidth * position;
		layoutParams.width = indicatorWidth;

		indicatorTabImageView.setLayoutParams(layoutParams);

		// Keeps the toolbar title in step with the underline for both tab taps and swipes.
		updateTitle(position);
	}

	private void updateTitle(int position) {
		// A position outside 0 to 2 would throw ArrayIndexOutOfBoundsException here.
		titleTextView.setText(titleIds[position]);
	}

	private void updateInfo() {
	}

	private void showBookmarkQuickAction(final View selectedView,
			final int index) {
		// The pressed row is highlighted while the dialog is open. Both buttons reset it to
		// transparent.
		selectedView.setBackgroundResource(R.drawable.background_list_item_light);

		bookmarkQuickAction = new AlertDialog.Builder(this).create();
		// show() comes before setContentView because an AlertDialog installs its default content
		// when it is first shown, which would replace a layout set earlier. After that,
		// findViewById can find the buttons in the custom layout.
		bookmarkQuickAction.show();
		bookmarkQuickAction.setContentView(R.layout.popup_bookmark_quickaction);
		bookmarkConfirmQuickActionItem = (Button) bookmarkQuickAction
				.findViewById(R.id.btn_bookmark_quickaction_confirm);

		bookmarkConfirmQuickActionItem
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog is dismissed before the delete, so it is gone before the
						// pager may be rebuilt.
						if (bookmarkQuickAction != null)
							bookmarkQuickAction.dismiss();

						selectedView.setBackgroundColor(Color.TRANSPARENT);
						// Uses the index captured at the long press, not the current selection.
						onBookmarkDelete(index);
					}
				});

		bookmarkCancelQuickActionItem = (Button) bookmarkQuickAction
				.findViewById(R.id.btn_bookmark_quickaction_cancel);
		bookmarkCancelQuickActionItem
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (bookmarkQuickAction != null)
							bookmarkQuickAction.dismiss();

						selectedView.setBackgroundColor(Color.TRANSPARENT);
					}
				});
	}

	private void showBooknoteQuickAction(final View selectedView,
			final int index) {
		selectedView.setBackgroundResource(R.drawable.background_list_item_light);

		booknoteQuickAction = new AlertDialog.Builder(this).create();
		booknoteQuickAction.show();
		booknoteQuickAction.setContentView(R.layout.popup_booknote_quickaction);
		booknoteConfirmQuickActionItem = (Button) booknoteQuickAction
				.findViewById(R.id.btn_booknote_quickaction_confirm);

		booknoteConfirmQuickActionItem
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (booknoteQuickAction != null)
							booknoteQuickAction.dismiss();
						// Unlike the bookmark dialog, this one deletes the row before clearing its
						// highlight.
						onBookNoteDelete(index);
						selectedView.setBackgroundColor(Color.TRANSPARENT);
					}
				});

		booknoteCancelQuickActionItem = (Button) booknoteQuickAction
				.findViewById(R.id.btn_booknote_quickaction_cancel);
		booknoteCancelQuickActionItem
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (booknoteQuickAction != null)
							booknoteQuickAction.dismiss();

						selectedView.setBackgroundColor(Color.TRANSPARENT);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 增加友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		// 记录友盟统计
		MobclickAgent.onPause(this);
	}
}
