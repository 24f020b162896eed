/*
 * Measures how many pages each chapter of a text book fills when rendered, then saves the counts.
 * run() loads the chapters from the database and calls calculatePage, which loads one chapter into
 * an off-screen WebView. onPageFinished asks the page's script to call setPageArguments back.
 * After a delay, that callback records the chapter's page count and first page, reports progress
 * and calls calculatePage again. The shared index field drives the chain, only onPageFinished
 * advances it, and updateTables closes it after the last chapter.
 */
package com.FenveRen.ShareReader.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.FenveRen.ShareReader.BaseBookActivity;
import com.FenveRen.ShareReader.data.Constant.Settings;
import com.FenveRen.ShareReader.info.TxtChapter;
import com.FenveRen.ShareReader.util.SRDBHelper;
import com.FenveRen.ShareReader.util.SRLog;
import com.FenveRen.ShareReader.util.TemplateUtil;
import com.FenveRen.ShareReader.util.XMLUtil;
import com.FenveRen.ShareReader.view.HtmlViewActivity;
import com.FenveRen.ShareReader.view.TmpWebView;

import java.io.File;
import java.util.ArrayList;

/**
 * 文本文件分析任务
 */
public class TxtAnalyserTask implements Runnable
{	
	/**
	 * Position of the chapter being measured. onPageFinished hands the current value to the script
	 * and then advances it, so calculatePage loads the next unmeasured chapter.
	 */
	private int index;
	private int bookId;
	
	private Context mContext;
	
	private TxtAnalyserJsObject txtAnalyserJsObject;
	private TxtAnalyserJsObjectHandler txtAnalyserJsObjectHandler = null;
	
	private TmpWebView mWebView;
	
	private SharedPreferences settings;
	
	private TemplateUtil templateUtil;
	
	/**
	 * Filled by run(). setPageArguments updates it in place with page counts before updateTables
	 * writes it back.
	 */
	private ArrayList<TxtChapter> txtChapterList = null;
	
	public TxtAnalyserTask(Context context, int bookId)
	{
		mContext = context;
		index = 0;
		this.bookId = bookId;
		
		settings = mContext.getSharedPreferences("sharereader_preferences", Context.MODE_PRIVATE);
		
		templateUtil = new TemplateUtil(mContext);
		
		mWebView = new TmpWebView(mContext);
		mWebView.getSettings().setJavaScriptEnabled(true);//设置WebView支持JavaScript

		txtAnalyserJsObject = new TxtAnalyserJsObject();
		
		// The script in each loaded page reaches txtAnalyserJsObject under this name to report its
		// width.
		mWebView.addJavascriptInterface(txtAnalyserJsObject, "AnalyserJsObject");
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Passes the chapter's index to the page's setPageArguments script, which echoes
				// it back as doc_index. The post-increment readies index for the next
				// calculatePage.
				mWebView.loadUrl("javascript:setPageArguments("+(index++)+")");
			}
		});
	}

	@Override
	public void run()
	{
		txtAnalyserJsObjectHandler = new TxtAnalyserJsObjectHandler();
		if(HtmlViewActivity.mWebView != null)
			HtmlViewActivity.mWebView.notifyAnalyserStart(bookId);
		
		SRDBHelper mHelper = new SRDBHelper(mContext);
		txtChapterList = mHelper.getTxtChaptersByBookId(bookId);
		if(mHelper!=null){
			mHelper.close();
		}
		
		calculatePage();
	}

	private void calculatePage()
	{
		// Once index reaches the list size the chain stops; with no chapters nothing is loaded and
		// updateTables never runs.
		if(index<txtChapterList.size())
		{
			File file = new File(txtChapterList.get(index).getPath());
			
			SRLog.e("TxtAnalyserTask", file.getPath());
			
			XMLUtil xmlUtil = new XMLUtil(mContext, file, templateUtil.getTemplate(), templateUtil.getJavaScript());
			String data = xmlUtil.MergeHtml();
			// The base URI is the chapter's folder with a trailing slash, so relative links in the
			// merged HTML resolve next to the chapter file.
			String baseUri = Uri.fromFile(new File(file.getParent())).toString()+"/";
			mWebView.loadDataWithBaseURL(baseUri, data, "text/html", "utf-8", null);//异步方法，需要在onPageFinished中回调
		}
	}
	
	private void updateTables(int pageIndex)
	{
		SRDBHelper mHelper = new SRDBHelper(mContext);			
		SQLiteDatabase sql = mHelper.getWritableDatabase();
		sql.beginTransaction();
		int fontSize = settings.getInt("font_size", Settings.default_font_size);
		Float lineHeight = settings.getFloat("line_height", Settings.default_line_height);
		// The caller passes the last zero-based page index, hence +1. For example, chapters of 3
		// and 5 pages give offset 8, updateTables(7) and totalPage 8.
		sql.execSQL("UPDATE Book SET totalPage="+(pageIndex+1)+",fontSize="+fontSize+",lineHeight="+lineHeight+" WHERE bookId="+bookId);
		
		// Chapter rows are matched by path, and all updates share one transaction so the book and
		// its chapters commit together.
		for (int i = 0; i < txtChapterList.size(); i++)
		{
			sql.execSQL("UPDATE TxtChapter SET chapterPage="+txtChapterList.get(i).getChapterPage()
					+",pageSize="+txtChapterList.get(i).getPageSize()+" WHERE path=?", new Object[]{txtChapterList.get(i).getPath()});
		}
		sql.setTransactionSuccessful();
		sql.endTransaction();
		sql.close();
		
		// Copies the saved font size and line height into the in-memory book list so it matches
		// the database.
		if(BaseBookActivity.mBookList != null)
		{
			for (int i = 0; i < BaseBookActivity.mBookList.size(); i++)
			{
				if (BaseBookActivity.mBookList.get(i).getBookId()==bookId) 
				{
					BaseBookActivity.mBookList.get(i).setFontSize(fontSize);
					BaseBookActivity.mBookList.get(i).setLineHeight(lineHeight);
					break;
				}
			}
		}
		
		if(HtmlViewActivity.mWebView != null)
			HtmlViewActivity.mWebView.notifyAnalyserFinished(mContext, bookId);
	}
	
	class TxtAnalyserJsObject
	{
		/**
		 * Running total of pages in chapters already measured; it becomes the next chapter's
		 * starting page.
		 */
		private int offset = 0;
		private int pagecount = 0;
		
		@JavascriptInterface
		public void setPageArguments(final int doc_index, final int doc_Width)
		{
			long delayedTime = 500;
			// Wait 500 ms before reading the size, then continue on the main thread, where the
			// WebView lives.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					pagecount = mWebView.getTruePageSize();
					if (pagecount==0)
					{
						// Fallback when the view reports 0. For example, a doc_Width of 4000 and a
						// pageWidth of 400 give 10, and on screens wider than 480 px a tenth is
						// cut, giving 9. A result of 0 becomes 1, so every chapter has at least
						// one page.
						pagecount = doc_Width/Constant.pageWidth;
						if(Constant.pxScreenWidth>480)
						{
							pagecount = pagecount - pagecount/10;
						}
						pagecount = pagecount==0?1:pagecount;
					}
					
					txtChapterList.get(doc_index).setPageSize(pagecount);
					txtChapterList.get(doc_index).setChapterPage(offset);
					offset += pagecount;
					
					int progress = 0;
					if (txtChapterList!=null && txtChapterList.size()>0)
					{
						// index was already advanced, so it counts chapters loaded; after the
						// first of 4 chapters, 1*100/4 = 25.
						progress = index*100/txtChapterList.size();
					}
					if(HtmlViewActivity.mWebView != null)
						HtmlViewActivity.mWebView.notifyAnalyserProgressChanged(bookId, progress);
							
					// On the last chapter offset holds the book's total pages, and offset-1 is the
					// last page index.
					if (doc_index>=txtChapterList.size()-1)
					{
						updateTables(offset-1);
					}
					
					// After the last chapter the index check in calculatePage ends the chain.
					calculatePage();
				}
			}, delayedTime);
		}
	}
	
	class TxtAnalyserJsObjectHandler extends Handler
	{
	  @Override
	  public void handleMessage(Message msg) 
	  {
		  int what = msg.what;
	  }
	}
}
