/*
 * Opens the PDF given by the Intent data and renders one page at a time into a screen-sized
 * bitmap. Reading state is kept in the database through SRDBHelper. onCreate loads the outline
 * into PdfChapter items, builds the view tree in code over the toolbar layouts, and starts at the
 * saved page. showPage is the single path for every page change and refreshes the image, the
 * counter, the seek bar and the bookmark icon. The page is saved in onPause, and the helper and
 * core are released in onDestroy.
 */
package com.FenveRen.ShareReader.pdf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.FenveRen.ShareReader.BaseFullScreenActivity;
import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.adapter.BottomAdapter;
import com.FenveRen.ShareReader.data.Constant;
import com.FenveRen.ShareReader.info.PdfChapter;
import com.FenveRen.ShareReader.settings.SettingsActivity;
import com.FenveRen.ShareReader.util.DensityUtil;
import com.FenveRen.ShareReader.util.SRDBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The PDF reader: one page at a time over the reader's toolbars, with contents, bookmarks and the
 * saved page. Taps on the left or right third turn the page; the middle shows or hides the toolbars.
 */
public class MuPDFActivity extends BaseFullScreenActivity {
	private MuPDFCore core;
	private SRDBHelper mHelper;
	private int bookId;
	/**
	 * Zero-based index of the page on screen. Only showPage changes it, and only after its bounds
	 * check.
	 */
	private int currentPage;
	private ArrayList<PdfChapter> pdfChapters = new ArrayList<PdfChapter>();

	private ImageView pageImageView;
	/**
	 * One bitmap is reused for every page, and drawPage overwrites its pixels each time.
	 */
	private Bitmap pageBitmap;
	private View topPanel;
	private View bottomPanel;
	private ImageView topMenuBookmark;
	private TextView pageNumberTextView;
	private SeekBar progressSeekBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new SRDBHelper(this);
		// This is -1 when the extra is missing, and that value is still used as the key for
		// database reads and writes.
		bookId = getIntent().getIntExtra("bookId", -1);
		try {
			// An IOException from opening or reading the outline aborts the activity before any
			// view is built.
			core = new MuPDFCore(getIntent().getData().getPath());
			for (MuPDFCore.OutlineItem item : core.getOutline()) {
				PdfChapter chapter = new PdfChapter();
				chapter.setBookId(bookId);
				chapter.setChapterLevel(item.level);
				chapter.setChapterName(item.title);
				chapter.setChapterPage(item.page);
				pdfChapters.add(chapter);
			}
		} catch (IOException e) {
			Toast.makeText(this, R.string.info_open_failed, Toast.LENGTH_SHORT).show();
			finish();
			// Stops onCreate here. core stays null if its constructor threw, which onDestroy
			// checks for.
			return;
		}

		// The page view is added first, so the toolbars inflated afterwards draw on top of it.
		RelativeLayout layout = new RelativeLayout(this);
		pageImageView = new ImageView(this);
		layout.addView(pageImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getLayoutInflater().inflate(R.layout.toolbar_reading_book, layout);
		getLayoutInflater().inflate(R.layout.toolbar_reading_book_top, layout);
		getLayoutInflater().inflate(R.layout.toolbar_reading_book_bottom, layout);
		setContentView(layout);
		// Sized from Constant.pxScreenWidth and pxScreenHeight, which must already be set, because
		// createBitmap rejects a size of zero. ARGB_8888 takes 4 bytes a pixel, e.g. 1080x1920
		// needs about 8.3 MB.
		pageBitmap = Bitmap.createBitmap(Constant.pxScreenWidth, Constant.pxScreenHeight, Bitmap.Config.ARGB_8888);

		topPanel = findViewById(R.id.rl_toolbar_top_panel);
		bottomPanel = findViewById(R.id.rl_toolbar_bottom_panel);
		pageNumberTextView = (TextView) findViewById(R.id.tv_pagenumber);
		((TextView) findViewById(R.id.tv_toolbar_top_title)).setText(getIntent().getStringExtra("name"));
		findViewById(R.id.iv_toolbar_top_home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		topMenuBookmark = (ImageView) findViewById(R.id.iv_toolbar_top_bookmark_no);
		topMenuBookmark.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleBookmark();
			}
		});

		// The bottom buttons, as in the reader: contents, settings (of which only the brightness,
		// applied on start, reaches a PDF), previous page, next page; the separators sit between them.
		int side = DensityUtil.dip2px(this, 60);
		GridView bottomMenuGridView = (GridView) findViewById(R.id.gv_toolbar_bottom_menu);
		// No names are passed, so cells are image-only and a null name layout is never used. Each
		// image is a square of side pixels, which is 60 dp.
		bottomMenuGridView.setAdapter(new BottomAdapter(getApplicationContext(), new ArrayList<Integer>(Arrays.asList(
				R.drawable.toolbar_bottom_contents, R.drawable.toolbar_bottom_settings, R.drawable.toolbar_bottom_prev,
				R.drawable.toolbar_bottom_next)), null, new ViewGroup.LayoutParams(side, side), null));
		bottomMenuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					showContents();
				} else if (position == 1) {
					startActivity(new Intent(MuPDFActivity.this, SettingsActivity.class).putExtra("isFirstVisible", false));
				} else {
					// Position 2 steps back one page and position 3 steps forward. showPage
					// rejects a step past either end with a toast.
					showPage(currentPage + (position == 2 ? -1 : 1));
				}
			}
		});
		int[] separators = { R.id.iv_toolbar_bottom_separator_one, R.id.iv_toolbar_bottom_separator_two,
				R.id.iv_toolbar_bottom_separator_three };
		// Each separator sits at a quarter of the screen width, e.g. a width of 1080 gives 270,
		// 540 and 810 pixels, one between each pair of the four buttons.
		for (int i = 0; i < separators.length; i++) {
			((RelativeLayout.LayoutParams) findViewById(separators[i]).getLayoutParams()).leftMargin = Constant.pxScreenWidth / 4 * (i + 1);
		}

		progressSeekBar = (SeekBar) findViewById(R.id.sb_progress);
		// The seek bar runs from 0 to countPages - 1, so its progress equals the zero-based page
		// index.
		progressSeekBar.setMax(core.countPages() - 1);
		progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// The page jumps only when the finger lifts, so dragging does not render every
				// page passed over.
				showPage(seekBar.getProgress());
			}
		});

		// showPage checks the saved page. If it is out of range, a toast shows, nothing is drawn
		// and currentPage stays 0.
		showPage(mHelper.getCurrentPage(bookId));
	}

	private void showPage(int page) {
		// Either end gives a toast and leaves the page unchanged, e.g. page -1 while on the first
		// page, or countPages while on the last.
		if (page < 0 || page >= core.countPages()) {
			Toast.makeText(this, page < 0 ? R.string.info_page_edge_start : R.string.info_page_edge_end,
					Toast.LENGTH_SHORT).show();
			return;
		}
		currentPage = page;
		core.drawPage(pageBitmap, page);
		pageImageView.setImageBitmap(pageBitmap);
		// Shown one-based, e.g. index 0 of a 120-page book reads 1/120.
		pageNumberTextView.setText((page + 1) + "/" + core.countPages());
		progressSeekBar.setProgress(page);
		showBookmark();
	}

	private void showBookmark() {
		topMenuBookmark.setImageResource(mHelper.isBookmarkPage(bookId, currentPage) ? R.drawable.toolbar_bookmark_yes
				: R.drawable.toolbar_bookmark_no);
	}

	private void toggleBookmark() {
		if (mHelper.isBookmarkPage(bookId, currentPage)) {
			mHelper.deleteBookmark(bookId, currentPage);
		} else {
			// The bookmark is named after the last outline entry at or before the page, else the book.
			String chapterName = getIntent().getStringExtra("name");
			// The loop keeps the last match in list order, so it assumes the outline is in page
			// order. E.g. entries at pages 0, 5 and 12 with the reader on page 8 give the entry at
			// 5.
			for (PdfChapter chapter : pdfChapters) {
				if (chapter.getChapterPage() <= currentPage) {
					chapterName = chapter.getChapterName();
				}
			}
			ContentValues values = new ContentValues();
			values.put("bookId", bookId);
			values.put("pageIndex", currentPage);
			values.put("chapterName", chapterName);
			values.put("insertTime", System.currentTimeMillis());
			// PDF bookmarks store 0 in the percent column.
			values.put("chapterPercent", 0f);
			mHelper.saveBookmark(values);
		}
		// Redrawn after either branch so the icon matches the database.
		showBookmark();
	}

	private void showContents() {
		Intent intent = new Intent(this, PdfContentsViewActivity.class);
		intent.putExtra("bookId", bookId);
		intent.putExtra("currentPage", currentPage);
		// The chapter list travels as a Parcelable list, which putParcelableArrayListExtra
		// requires of PdfChapter.
		intent.putParcelableArrayListExtra("PdfChapters", pdfChapters);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The contents screen returns the picked page index as the result code; RESULT_OK (-1) is back.
		if (resultCode >= 0) {
			showPage(resultCode);
		}
		// Refreshed on every return, whatever the result code, so the icon reflects the database
		// again.
		showBookmark();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Maps the tap to 0, 1 or 2 across the width. The min clamps a tap at the very right
			// edge, where x*3/width reaches 3. E.g. with a width of 900, x = 650 gives 2, a
			// next-page tap.
			int third = Math.min(2, (int) (event.getX() * 3 / pageImageView.getWidth()));
			if (third == 1) {
				int visibility = topPanel.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
				topPanel.setVisibility(visibility);
				bottomPanel.setVisibility(visibility);
			} else {
				// Third 0 goes back one page and third 2 goes forward one, via currentPage + third
				// - 1.
				showPage(currentPage + third - 1);
			}
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved on every pause so onCreate can resume here through getCurrentPage.
		mHelper.saveCurrentPage(bookId, currentPage);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHelper.close();
		if (core != null) {
			// core is null when its constructor threw in onCreate.
			core.onDestroy();
		}
	}
}
