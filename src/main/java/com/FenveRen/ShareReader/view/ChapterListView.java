/*
 * Builds a table-of-contents list for a book, converting EPUB, TXT or PDF chapter records into
 * BookChapter objects and showing each title indented by its chapter level. The first constructor
 * reads the file type and chapters from the database. The second takes PDF chapters from the
 * caller. Both end in initListView, which turns the chapters into maps for ChapterAdapter and
 * flags the one row that contains the current page.
 */
package com.FenveRen.ShareReader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.adapter.ChapterAdapter;
import com.FenveRen.ShareReader.info.BookChapter;
import com.FenveRen.ShareReader.info.BookNote;
import com.FenveRen.ShareReader.info.Bookmark;
import com.FenveRen.ShareReader.info.EpubChapter;
import com.FenveRen.ShareReader.info.EpubSpine;
import com.FenveRen.ShareReader.info.PdfChapter;
import com.FenveRen.ShareReader.info.TxtChapter;
import com.FenveRen.ShareReader.util.SRDBHelper;
import com.FenveRen.ShareReader.util.SRLog;

import java.util.ArrayList;
import java.util.HashMap;

public class ChapterListView extends ListView {
	private final Context mContext;

	private TextView titleTextView;
	private TextView pageindexTextView;

	private ArrayList<BookChapter> bcList;
	private ArrayList<EpubSpine> esList;
	private ArrayList<EpubChapter> ecList;
	private ArrayList<TxtChapter> tcList;
	
	private ArrayList<Bookmark> bkList;
	private ArrayList<BookNote> bnList;
	private String fileType;
	private int currentPage;

	public ChapterListView(Context context, int bookId, int currentPage) {
		super(context);
		mContext = context;
		this.currentPage = currentPage;			
		
		bcList = new ArrayList<BookChapter>();		
		SRDBHelper mHelper = new SRDBHelper(context);
		fileType = mHelper.getFileTypeByBookId(bookId);
		bkList = mHelper.getBookmarksByBookId(bookId);
		bnList = mHelper.getBookNotesByBookId(bookId);		
		// Only ".epub" and ".txt" add chapters here. For any other type, bcList stays empty and
		// the list has no rows. EPUB rows come from the chapter list in ecList.
		if (fileType.equalsIgnoreCase(".epub")) {
			esList = mHelper.getEpubSpinesByBookId(bookId);
			ecList = mHelper.getEpubChaptersByBookId(bookId);
			for (int i = 0; i < ecList.size(); i++) {
				bcList.add(new BookChapter(ecList.get(i), fileType));
			}
		} else if (fileType.equalsIgnoreCase(".txt")) {
			tcList = mHelper.getTxtChaptersByBookId(bookId);
			for (int i = 0; i < tcList.size(); i++) {
				bcList.add(new BookChapter(tcList.get(i), fileType));
			}
		}
		mHelper.close();
		
		initListView();
	}

	/**
	 * PDF chapters come from the caller and the database is not opened, so fileType is fixed to
	 * ".pdf" before initListView reads it.
	 */
	public ChapterListView(Context context, int bookId, int currentPage, ArrayList<PdfChapter> pdfChapters) {
		super(context);
		mContext = context;
		this.currentPage = currentPage;	
		
		bcList = new ArrayList<BookChapter>();
		for(int i = 0; i < pdfChapters.size(); i++){
			bcList.add(new BookChapter(pdfChapters.get(i), ".pdf"));
		}
		fileType = ".pdf";
		
		initListView();
	}
	
	private void initListView(){
		ArrayList<HashMap<String, Object>> chapterListItem = new ArrayList<HashMap<String, Object>>();
		
		if (bcList != null) {
			boolean isSetCurrentPage = false;
			
			for (int i = 0; i < bcList.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemTitle",
						increaseSpace(bcList.get(i).getChapterName(),
								bcList.get(i).getChapterLevel()));
				// Shown page number is the zero-based chapter start plus one.
				map.put("ItemIndex", bcList.get(i).getPageIndex() + 1);
				
				SRLog.e("FileType", fileType);
				// A row is current when the next chapter starts after currentPage. With chapter
				// starts 0, 5 and 12 and currentPage 7, row 0 fails because 5 is not greater than
				// 7, and row 1 matches because 12 is greater than 7. Non-PDF books are only marked
				// while the web view is not analysing.
				if ((fileType.equalsIgnoreCase(".pdf") || !HtmlViewActivity.mWebView.isAnalysing())
						&& currentPage != -1 && i < (bcList.size() - 1) 
						&& bcList.get(i + 1).getPageIndex() > currentPage) {
					map.put("IsCurrentPage", true);
					isSetCurrentPage = true;
					// Clearing currentPage stops any later row from matching and also disables the
					// last-row fallback below, so at most one row is flagged. A caller passing -1
					// gets no row flagged.
					currentPage = -1;
				} else {
					map.put("IsCurrentPage", false);
				}
				
				// Fallback for a page at or past the last chapter start: with starts 0, 5 and 12
				// and currentPage 20, no earlier row matched, so the last row is flagged. This
				// also covers a list with a single chapter.
				if ((fileType.equalsIgnoreCase(".pdf") || !HtmlViewActivity.mWebView.isAnalysing())
						&& (i == (bcList.size() - 1) && !isSetCurrentPage && currentPage != -1)) {
					map.put("IsCurrentPage", true);
				}
				
				chapterListItem.add(map);
			}
		}

		ChapterAdapter listItemAdapter = new ChapterAdapter(chapterListItem,
				mContext);
		setAdapter(listItemAdapter);

		setScrollingCacheEnabled(false);
		setDivider(new ColorDrawable(Color.rgb(0xA0, 0xA0, 0xA0)));
		setDividerHeight(1);
		setSelector(R.drawable.list_item_bg);
	}
	
	public ArrayList<BookChapter> getBookChapters() {
		return bcList;
	}

	/**
	 * Prepends six spaces per level. Level 2 "Intro" becomes twelve spaces followed by "Intro"; a
	 * level of zero or less leaves the title unchanged.
	 */
	private String increaseSpace(String str, int count) {
		String space = "      ";
		for (int i = 0; i < count; i++)
			str = space + str;

		return str;
	}
}
