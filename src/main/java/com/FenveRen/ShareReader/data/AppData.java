/*
 * Keeps the reader's on-disk library, its SQLite book records and its reading preferences in step.
 * initialize() creates the working folders under /mnt/sdcard/ShareReader, fills in missing
 * preferences, copies bundled books on first run, drops Book rows whose files are gone, and
 * registers every .epub, .txt and .pdf found. GetChapterInfo() and importFile() then hand the
 * non-PDF books to a background GetChapterInfoTask, which unpacks or splits each book into a
 * hidden cache folder under tmp and fills the chapter tables. The task also flags entries in
 * BaseBookActivity's shared book lists as readable and posts an update to the UI handler. The scan
 * lists are fields that are appended to and never cleared, so they carry results over from one
 * scan to the next.
 */
package com.FenveRen.ShareReader.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.util.Log;

import com.FenveRen.ShareReader.BaseBookActivity;
import com.FenveRen.ShareReader.data.Constant.Settings;
import com.FenveRen.ShareReader.info.Book;
import com.FenveRen.ShareReader.info.TxtChapter;
import com.FenveRen.ShareReader.util.DensityUtil;
import com.FenveRen.ShareReader.util.EpubXML;
import com.FenveRen.ShareReader.util.MyTxtSplit;
import com.FenveRen.ShareReader.util.MyZipFile;
import com.FenveRen.ShareReader.util.SDCardUtil;
import com.FenveRen.ShareReader.util.SRDBHelper;
import com.FenveRen.ShareReader.util.SRLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AppData {
	private Context mContext;
	private BaseBookActivity.UpdateUiHandler updateUiHandler;
	/**
	 * Opened in initialize(); createPreferences() reports failure while this is still null.
	 */
	private SharedPreferences settings;
	
	//放置原始文件的ArrayList
	private ArrayList<HashMap<String,Object>> priorBookArrayList=new ArrayList<HashMap<String,Object>>();//用于放置优先解析的PDF文件
	 /**
	  * Filled by getAllBooksInShareReader() and by getAllBooksOutSideShareReader(), then handed to
	  * GetChapterInfoTask, which walks it on its own thread.
	  */
	 private ArrayList<HashMap<String,Object>> bookArrayList=new ArrayList<HashMap<String,Object>>();//用于放置TXT、ePub文件
	//数据库中已存在的、位于ShareReader目录外的原始文件都会被存放在此
	 private ArrayList<HashMap<String,Object>> externalBookArrayList=null;
	//变量用来放置在函数中需要被重复用到的那部分隐藏目录
	private ArrayList<File> tmpHiddenDirArrayList;
	
	
	/**
	 * Entry point that must run before the other public methods, because it stores the Context
	 * that every SRDBHelper built here uses. Each step only logs its failure, so a later step
	 * still runs when an earlier one fails.
	 */
	public void initialize(Context context)
    {
        mContext = context;
        settings = mContext.getSharedPreferences(
                "sharereader_preferences", Context.MODE_PRIVATE);
        // The folders must exist first: copyOnceBooks(), called from createPreferences(), writes
        // into documents and helpers, and syncDB() then registers the books copied there.
        if (!createDir()) {//调用createDir()函数创建需要用到的目录
            Log.e("ShareReader", "create dir failed!");
        }
        if (!createPreferences()) {//调用createPreferences()函数创建配置文件
            Log.e("ShareReader", "create preference failed!");
        }
        if (!syncDB()) {//同步硬盘中的原始文件与数据库
            Log.e("ShareReader", "create & update database failed!");
        }
    }
	
	/**
	 * Registers one file picked by the user and, for EPUB or TXT, starts chapter extraction for
	 * that file alone on a new thread. The show flag is false, so the UI message carries false.
	 */
	public void importFile(Context context,BaseBookActivity.UpdateUiHandler updateUiHandler,File file)
	{
		mContext=context;
		this.updateUiHandler=updateUiHandler;
		String type=getFileType(file);
		// The Book row must exist before the task runs, because the task finds the book's id by
		// its path.
		addBook(file, type);
		// A PDF needs no chapter extraction; addBook() already marks it readable in the shared
		// list.
		if(!isPriorFileType(type))
		{
			ArrayList<HashMap<String, Object>> books=new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> bookInfo=new HashMap<String, Object>();
			bookInfo.put("file", file);
			bookInfo.put("type", type);
			books.add(bookInfo);
			
			GetChapterInfoTask getChapterInfoTask=new GetChapterInfoTask(books,false);
			new Thread(getChapterInfoTask).start();
		}

	}
	/**
	 * Writes a default only for keys that are absent or hold an unset marker, so values the user
	 * chose survive. Returns false only when the preferences object was never opened.
	 */
	private boolean createPreferences()
	{
		SharedPreferences.Editor newSettings;
        if (settings != null)
        {
            newSettings = settings.edit();
        }
        else
        {
            return false;
        }
        String sType = settings.getString("font_type", null);//字体类型
        if(sType==null)
        	newSettings.putString("font_type", "default");
        
        // A missing int key yields Settings.DEFAULT_INT, and any negative size is replaced by the
        // default. The float keys below follow the same rule with Settings.DEFAULT_FLOAT.
        int iSize = settings.getInt("font_size", Settings.DEFAULT_INT);//字体大小
        if (iSize < 0)
        	newSettings.putInt("font_size", Settings.default_font_size);
        
        float fHeight = settings.getFloat("line_height", Settings.DEFAULT_FLOAT);//行距
        if (fHeight < 0)
        	newSettings.putFloat("line_height", Settings.default_line_height);
        String sBackground = settings.getString("background", null);//背景
        if (sBackground == null)
        	newSettings.putString("background", "default");
        
        float fBrightness = settings.getFloat("brightness", Settings.DEFAULT_FLOAT);//亮度
        if (fBrightness < 0)
        	newSettings.putFloat("brightness", Settings.default_brightness);
        
        // Paddings are stored in pixels, converted from the dip defaults for this device's
        // density.
        int iLeft = settings.getInt("padding_left", Settings.DEFAULT_INT);
        if (iLeft < 0)
        	newSettings.putInt("padding_left", DensityUtil.dip2px(mContext, Settings.default_pleft));
        
        int iRight = settings.getInt("padding_right", Settings.DEFAULT_INT);
        if (iRight < 0)
        	newSettings.putInt("padding_right", DensityUtil.dip2px(mContext, Settings.default_pright));
        //是否已加载原始文件标志
        int iFirst = settings.getInt("first_time", Settings.DEFAULT_INT);
        // The marker is written only when every bundled book was copied, so a failed copy is
        // retried on the next start.
        if (iFirst == Settings.DEFAULT_INT)
        {
            if (copyOnceBooks())
            {
                newSettings.putInt("first_time", Settings.default_no_first_time);
            }
        }
        
		int iAnimation=settings.getInt("page_animation", Settings.DEFAULT_INT);
		if(iAnimation==Settings.DEFAULT_INT)
			newSettings.putInt("page_animation", Settings.default_page_animation);
		
		
		String strHistoryPath = settings.getString("history_path", null);
        if(strHistoryPath==null)
        	newSettings.putString("history_path", "/mnt/sdcard");
		// All defaults go out in a single commit at the end.
		newSettings.commit();
		return true;
	}
	
	/**
	 * Creates the home folder and its six working subfolders. A path taken by a plain file is only
	 * logged and does not make the result false; false means some mkdir call failed.
	 */
	private boolean createDir()
	{
		boolean bReturn = true;
        // mkdirs() also creates missing parents; the subfolders below use mkdir() and rely on this
        // home folder existing.
        File home = new File("/mnt/sdcard/ShareReader/");
        if (home != null)
        {
            if (home.isFile())
            {
                Log.e("ShareReader", "/mnt/sdcard/ShareReader/"
                        + " is a file , please remove it before start the app!");
            }
            else if (!home.exists() && !home.mkdirs())
            {
                bReturn = false;
            }
        }

        File book = new File("/mnt/sdcard/ShareReader/documents");
        if (book != null)
        {
            if (book.isFile())
            {
                Log.e("ShareReader", "/mnt/sdcard/ShareReader/documents"
                        + " is a file , please remove it before start the app!");
            }
            else if (!book.exists() && !book.mkdir())
            {
                bReturn = false;
            }
        }

        File helper = new File("/mnt/sdcard/ShareReader/helpers");
        if (helper != null)
        {
            if (helper.isFile())
            {
                Log.e("ShareReader", "/mnt/sdcard/ShareReader/helpers"
                        + " is a file , please remove it before start the app!");
            }
            else if (!helper.exists() && !helper.mkdir())
            {
                bReturn = false;
            }
        }

        File font = new File("/mnt/sdcard/ShareReader/fonts");
        if (font != null)
        {
            if (font.isFile())
            {
                Log.e("ShareReader", "/mnt/sdcard/ShareReader/fonts"
                        + " is a file , please remove it before start the app!");
            }
            else if (!font.exists() && !font.mkdir())
            {
                bReturn = false;
            }
        }

        File tmp = new File("/mnt/sdcard/ShareReader/tmp");
        if (tmp != null)
        {
            if (tmp.isFile())
            {
                Log.e("ShareReader", "/mnt/sdcard/ShareReader/tmp"
                        + " is a file , please remove it before start the app!");
            }
            else if (!tmp.exists() && !tmp.mkdir())
            {
                bReturn = false;
            }
        }

        File backup = new File("/mnt/sdcard/ShareReader/backup");
        if (backup != null)
        {
            if (backup.isFile())
            {
                Log.e("ShareReader", "/mnt/sdcard/ShareReader/backup"
                        + " is a file , please remove it before start the app!");
            }
            else if (!backup.exists() && !backup.mkdir())
            {
                bReturn = false;
            }
        }
        return bReturn;
	}

	/**
	 * Returns true even when the table sync fails, so initialize() never logs this step's failure
	 * message.
	 */
	private boolean syncDB()
	{
		if (!syncTables())//同步数据库
            Log.e("ShareReader", "sync tables failed!");
        return true;
	}
	
	
	/**
	 * Returns false when the card is unmounted or the home folder cannot be listed. Otherwise it
	 * first removes stale rows and caches, then scans the home folder and adds any file without a
	 * Book row.
	 */
	private boolean syncTables()
	{
		if (!SDCardUtil.isSDCardMounted())
        {
            Log.e("test", "SDCard was unmounted!");
            return false;
        }
        File sdcard = new File("/mnt/sdcard/ShareReader/");
        if (sdcard.listFiles() == null)
        {
            return false;
        }

        // Cleanup must come first: it also fills externalBookArrayList, which the later outside
        // scan reuses.
        clearUselessBook();//清理数据库中不存在的原始文件
        getAllBooksInShareReader(new File("/mnt/sdcard/ShareReader/"));
        int index;
        
        // PDFs are registered before the other types.
        for (index = 0; index < priorBookArrayList.size(); index++)
        {
            HashMap<String,Object> bookInfo = new HashMap<String,Object>();
            bookInfo=priorBookArrayList.get(index);
            File priorBook=(File) bookInfo.get("file");
            String filetype=(String) bookInfo.get("type");
            addBook(priorBook, filetype);//添加PDF文件信息到数据库
        }
        
        
        for (index = 0; index < bookArrayList.size(); index++)//将剩余的原始文件添加到数据库中
        {
            HashMap<String,Object> bookInfo = new HashMap<String,Object>();
            bookInfo=bookArrayList.get(index);
            File currentBook=(File) bookInfo.get("file");
            String filetype=(String) bookInfo.get("type");
            addBook(currentBook, filetype);
        }
        

		return true;
	}


	//从ShareReader中需要寻找源文件的阅读文件
	public void GetChapterInfo(Context context,BaseBookActivity.UpdateUiHandler updateUiHandler, boolean show){
		// Context and handler are kept in fields, where the task reads them while it runs.
		mContext=context;
		this.updateUiHandler=updateUiHandler;
		//调用getAllBooks函数将所有的源文件信息获得
		getAllBooks(new File("/mnt/sdcard/ShareReader/"));
		// The task runs on a plain thread and gets the shared bookArrayList itself, not a copy.
		GetChapterInfoTask getChapterInfoTask=new GetChapterInfoTask(bookArrayList,show);
		new Thread(getChapterInfoTask).start();
	}
	
	
	/**
	 * Background worker that builds chapter data for each EPUB or TXT book in its list and skips
	 * PDFs and unknown types. One SRDBHelper, opened in the constructor, serves the whole run and
	 * is closed at its end.
	 */
	private class GetChapterInfoTask implements Runnable{

		 private ArrayList<HashMap<String,Object>> books;
		private  boolean show ;//随界面更新消息一起发送的标志
		private SRDBHelper mHelper;
		
		public GetChapterInfoTask(ArrayList<HashMap<String,Object>> books, boolean show){//构造函数
			this.books=books;
			// Built on the calling thread, so mContext must already be set.
			mHelper= new SRDBHelper(mContext);
			this.show=show;
		}
		
		/**
		 * Any type other than .epub or .txt falls through both branches and is skipped.
		 */
		public void run() {//任务执行默认的函数方法，获得书籍并且进行章节截取
			for(int i=0;i<books.size();i++){
				File file = null;
				String type = null;
				file=(File) books.get(i).get("file");
				type=(String) books.get(i).get("type");
				
				File src = file;
				// Cache folder that mirrors the book's folder under tmp, with a dot prefixed to
				// its name. For /mnt/sdcard/ShareReader/documents/a.epub this gives
				// tmp/mnt/sdcard/ShareReader/documents/.a.epub below the home folder; File folds
				// the doubled separator.
				File dest = new File("/mnt/sdcard/ShareReader/tmp" + File.separator + file.getParent()+ File.separator + "." + file.getName());
				// A RuntimeException from one book is printed and the loop moves to the next book.
				try {
				if (type.equalsIgnoreCase(".epub")){
		           getEpubInfo(src,dest);//解析ePub书文件并提取其中的相关内容信息
				}
		        else if(type.equalsIgnoreCase(".txt"))
		        {
		        	getTxtInfo(src, dest);//解析txt书文件并提取其中的相关内容信息
		        }
				} catch (RuntimeException e) {// a malformed book is left unreadable; the thread goes on
					e.printStackTrace();
				}
			}
			
			 // Runs after every book, so the helper is closed once.
			 try {
		            mHelper.close();
		        } catch (NullPointerException e) {
		            e.printStackTrace();
		        }
		 }
	
		 /**
		  * Unpacks the EPUB into dest when dest is missing, then parses it only when its spine or
		  * chapter rows are missing. Parsing writes both tables, updates the Book row from the
		  * package metadata and notifies the UI.
		  */
		 private void getEpubInfo(File src, File dest) {//解压ePub文件并提取章节信息
	            if (!dest.exists())
	            {
	                MyZipFile myZip = new MyZipFile();
	                try
	                {
	                    // An unzip error is only printed; parsing below then works on whatever
	                    // reached dest.
	                    myZip.extZipFile(src.getPath(), dest.getPath());//将ePub文件解压到目标目录
	                }
	                catch (IOException e)
	                {
	                    e.printStackTrace();
	                }
	            }
	          
	            // Relies on the Book row that addBook() wrote for this path.
	            int bookId = mHelper.getBookIdByPath(src.getPath());//根据书的路径名获得数据库中的Book表里相应该书的ID值
	            SRLog.e("getEpubInfo","begin");
	            // A book that already has rows in both tables is left untouched and sends no UI
	            // message.
	            if (!isChapterInfoExists("EpubSpine", bookId) // 判断Spine表和Chapter表中是否有该书的信息
	                    || !isChapterInfoExists("EpubChapter", bookId))
	            {
	            	 SRLog.e("getEpubInfo","start epubxml:"+bookId);
	                EpubXML epubXML = new EpubXML(dest, mContext);
	                ArrayList<ContentValues> epubSpineList = epubXML.getEpubSpine(bookId);
	                SRLog.e("getEpubInfo","insert epubspines:"+bookId);
	                mHelper.insertTableLargeItems("EpubSpine", epubSpineList);//向EpubSpine表中批量插入内容
	                
	                ArrayList<ContentValues> epubChapterList = epubXML.getEpubChapter(bookId);
	                SRLog.e("getEpubInfo","insert epubchapters:"+bookId);
	                //将章节内容信息写入Chapter表中
	                mHelper.insertTableLargeItems("EpubChapter", epubChapterList);
	                    
	                ContentValues cValues = epubXML.getBookInfo(src.getPath());
	                
	                //根据相应书的路径名更新Book信息表
	                SRLog.e("getEpubInfo","update the book table:"+bookId);
	                // The row is matched on the path stored in cValues, quoted by sqlEscapeString.
	                if(cValues!=null)
	                	mHelper.updateTableItems("Book", "path", DatabaseUtils.sqlEscapeString(cValues.getAsString("path")), cValues);
	   
	                // The UI thread may put new lists in place meanwhile; an index is only read in the lists it came from.
	                ArrayList<Boolean> readList = BaseBookActivity.mIsUserCanReadBook;
	                ArrayList<Book> bookList = BaseBookActivity.mBookList;
	                // Stops at the first entry with this id; the readable flag uses the same
	                // index, so both lists must stay in the same order.
	                for (int i = 0; i < bookList.size(); i++) {
	                	//更新位于该图书列表里书籍的封面、出版社及名称信息
	                	if(bookList.get(i).getBookId()==bookId){//若对比发现两位置的BOOKID相等，则执行更新操作
	                	bookList.get(i).setCoverImage(cValues.getAsString("coverImage"));
	                	bookList.get(i).setPublisher(cValues.getAsString("publisher"));
	                	bookList.get(i).setName(cValues.getAsString("name"));
	                	readList.set(i, true);
	                	break;
	                	}
	                }
	                //至此，对该ePub文件的数据库信息填充与图书列表信息填充完毕
	                
	                SRLog.e("getEpubInfo","done:"+bookId);
	                 
	                // The UI message carries what=0 and the task's show flag.
	                if (updateUiHandler != null)
	                {
	                    Message message = new Message();
	                    message.what = 0;
	                    message.obj = show;
	                    updateUiHandler.sendMessage(message);
	                }
	            }
	        }
		 
		 /**
		  * Splits a TXT book with MyTxtSplit and stores its chapters when the TxtChapter table has
		  * none for this book. When only dest is missing, just the MyTxtSplit constructor runs and
		  * nothing is written or sent.
		  */
		 private void getTxtInfo(File src, File dest)
		 {
			    ArrayList<TxtChapter> txtChapterList = new ArrayList<TxtChapter>();
	            int bookId = mHelper.getBookIdByPath(src.getPath());//根据书的路径名获得数据库中的Book表里相应该书的ID
	            boolean isChapterExists = isChapterInfoExists("TxtChapter", bookId);//查看TxtChapter表中是否已有该书的章节信息
	            if (!dest.exists() || !isChapterExists)//目标文件不存在或是不存在章节信息
	            {
	                MyTxtSplit myTxtSplit = new MyTxtSplit(mContext, src, dest);
	                // Chapter rows, the Book update, the readable flag and the UI message all
	                // happen only on this path.
	                if (!isChapterExists)
	                {
	                	  txtChapterList = myTxtSplit.getTxtChapters();
	                      SQLiteDatabase sql = mHelper.getWritableDatabase();
	                      // Wraps the inserts in one transaction so the rows are written in one
	                      // batch.
	                      sql.beginTransaction();
	                      try
	                      {
	                          for (int i = 0; i < txtChapterList.size(); i++)
	                          {
	                              // chapterPage and pageSize are inserted as 0.
	                              sql.execSQL("INSERT INTO TxtChapter(bookId,chapterIndex,chapterName," +
	                                      "chapterPage,path,pageSize) VALUES(?,?,?,0,?,0)",
	                                      new Object[]{bookId,
	                                              txtChapterList.get(i).getChapterIndex(),
	                                              txtChapterList.get(i).getChapterName(),
	                                              txtChapterList.get(i).getPath()});
	                          }
	                      }
	                      catch (SQLiteConstraintException e)
	                      {
	                          e.printStackTrace();
	                      }
	                      // The transaction is marked successful even after a constraint error, so
	                      // rows inserted before the error are kept.
	                      sql.setTransactionSuccessful();
	                      sql.endTransaction();

	                      // TXT files carry no metadata, so the publisher is set to "unknown" and
	                      // the row is matched by the file's own path.
	                      ContentValues cValues = new ContentValues(); 
	                      cValues.put("path", src.getPath());
	                      cValues.put("publisher", "unknown");
	                      mHelper.updateTableItems("Book", "path", DatabaseUtils.sqlEscapeString(src.getPath()), cValues);
	                      ArrayList<Boolean> readList = BaseBookActivity.mIsUserCanReadBook;
	                      ArrayList<Book> bookList = BaseBookActivity.mBookList;// as in getEpubInfo
	                      for (int i = 0; i < bookList.size(); i++)
	                      {
	                          if (bookList.get(i).getBookId() == bookId)
	                          {
	                              bookList.get(i).setPublisher(cValues.getAsString("publisher"));
	                              readList.set(i, true);
	                              break;
	                          }
	                      }
	                
	                      if (updateUiHandler != null)
	                      {
	                          Message message = new Message();
	                          message.what = 0;
	                          message.obj = show;
	                          updateUiHandler.sendMessage(message);
	                      }
	                }
	        }


		}
		 
		 /**
		  * True when the table holds at least one row for this bookId, false when it holds none or
		  * the query returns no cursor.
		  */
		 private boolean isChapterInfoExists(String table, int bookId) {//根据相应的表名与bookID的取值情况判断是否存在
		        boolean bReturn = false;
		        SQLiteDatabase sql = mHelper.getWritableDatabase();
		        Cursor cursor = sql.query(table, null, "bookId=" + bookId, null, null, null, null);
		        if (cursor != null) {
		            if (cursor.getCount() > 0) {
		                bReturn = true;
		            } else {
		                bReturn = false;
		            }
		            cursor.close();
		        }

		        return bReturn;
		    }
	}
	
	//扫描ShareReader下所有的源文件输入File对象
	private void getAllBooks(File root){
		//用于扫描ShareReader文件夹内筛选出来的源文件
		getAllBooksInShareReader(root);
		//用于扫描ShareReader文件夹外的源文件
		getAllBooksOutSideShareReader();
		SRLog.e("getAllBooks", bookArrayList.size()+"");
	}
	
	/**
	 * Recursive scan that skips hidden folders, including the dot-prefixed caches under tmp. Only
	 * files that getFileType() accepts are kept, PDFs in the prior list and everything else in
	 * bookArrayList.
	 */
	private void getAllBooksInShareReader(File root)
	{
		File[] files = root.listFiles();
        if (files != null)
        {
            for (File file : files){
                if (file.isDirectory())//文件是目录
                {
                    if (!file.isHidden())//目录非隐藏目录
                        getAllBooksInShareReader(file);//递归调用
                }
                else
                {
                    HashMap<String,Object> bookInfo=new HashMap<String,Object>();
                    String type = getFileType(file);//获取文件格式
                    if (type != null)
                    {
                        bookInfo.put("file", file);
                        bookInfo.put("type", type);
                        // For example, a.pdf goes to priorBookArrayList and a.txt or a.epub goes
                        // to bookArrayList.
                        if (isPriorFileType(type))//判断是否为优先解析的文件类型
                        	priorBookArrayList.add(bookInfo);//当是PDF文件时，将文件加入到priorBookArrayList中
                        else
                        	bookArrayList.add(bookInfo);//当不是PDF文件时，将文件加入到bookArrayList中
                    }
                }
            }
        }
	}
	
	/**
	 * Appends the books recorded in the database that lie outside the home folder. The list is
	 * built only once; it may already have been built by clearUselessBook(), in which case no
	 * query is made.
	 */
	private  void  getAllBooksOutSideShareReader(){
		 	 	
		if(externalBookArrayList==null){
			SRDBHelper mHelper=new SRDBHelper(mContext);
			ArrayList<String> allBooksPath=mHelper.getAllBooksPath();
			externalBookArrayList=new ArrayList<HashMap<String,Object>>();
			for (int i = 0; i < allBooksPath.size(); i++)//循环遍历allBooksPath中的原始文件，将其转换为File对象用以判断其是否位于ShareReader目录下
	        {
	            File file = new File(allBooksPath.get(i));
	            // A plain substring test: any path containing the home prefix counts as inside.
	            if (file.getPath().indexOf("/mnt/sdcard/ShareReader/") == -1)//不在ShareReader目录下
	            {
	            	HashMap<String,Object> bookInfo=new HashMap<String, Object>();
	            	bookInfo.put("file", file);
	            	bookInfo.put("type", getFileType(file));//向Hashmap添加原始文件与对应的格式
	            	externalBookArrayList.add(bookInfo);//表示不在ShareReader文件夹下的原始文件数据（文件及对应的格式）
	            }

	        }
			mHelper.close();
		}
		

		// Each call adds the cached entries again, so repeated calls add them more than once.
		if(bookArrayList!=null){
			 for (int i = 0; i < externalBookArrayList.size(); i++)
		        {
				  bookArrayList.add(externalBookArrayList.get(i));
		        }
		}
		
		  SRLog.e("externalBookArrayList", externalBookArrayList.size() + ":::");
	}
	
	/**
	 * Collects hidden folders below root into tmpHiddenDirArrayList and does not descend into
	 * them. Non-hidden folders are searched recursively, and plain files are ignored.
	 */
	private void getAllTmpHiddenDirInShareReader(File root)
	{
		if (tmpHiddenDirArrayList == null) {
            tmpHiddenDirArrayList = new ArrayList<File>();
        }

        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // The entry is already known to be a folder, so the first test is false and
                    // only the hidden flag picks the branch.
                    if (!file.isDirectory() || !file.isHidden()) {
                        getAllTmpHiddenDirInShareReader(file);
                    } else {
                        tmpHiddenDirArrayList.add(file);
                    }

                }
            }
        }
	}
	
	/**
	 * Returns the lowercased last suffix when it is .epub, .txt or .pdf, and null otherwise. For
	 * example, Book.EPUB gives .epub, README gives null, and x.pdf.bak gives null.
	 */
	private String getFileType(File file){
		String name=file.getName();
		int dotPos = name.lastIndexOf('.');
        if (dotPos != -1) {
            String type = name.substring(dotPos);
            if (type != null &&
                    (type.equalsIgnoreCase(".epub")
                            || type.equalsIgnoreCase(".txt")
                            || type.equalsIgnoreCase(".pdf"))) {
                return type.toLowerCase();
            }
        }

        return null;
	}
	
	
	/**
	 * Expects a non-null type; a null argument would throw here.
	 */
	private boolean isPriorFileType(String fileType)
	{
		 boolean bReturn = false;

	        if (fileType.equalsIgnoreCase(".pdf"))
	        {
	            bReturn = true;
	        }
	        //若文件是PDF文件则返回true，否则一概返回false
	        return bReturn;
	}
	//同步相关表信息
	private void clearUselessBook(){//比对从硬盘中查找到的原始文件和数据库中存储的原始文件的完整集合，找到数据库中非法存在的原始文件，从数据库中删除并清理硬盘空间。
		// Deletes the Book row and cache folder of each recorded file that no longer exists, and
		// lists the surviving outside files in externalBookArrayList. It then removes cache
		// folders under tmp whose original file is gone.
		SRDBHelper mDBHelper=new SRDBHelper(mContext);
		ArrayList<String> allBooksPath=mDBHelper.getAllBooksPath();//调用SRDBHelper.getAllBooksPath()函数，将数据库中记录的原始文件路径全部读取到该变量中
		Iterator<String> iterator=allBooksPath.iterator();
		while (iterator.hasNext()) {//while循环利用迭代器来依次取出与文件相对应的路径信息
			String bookPath=iterator.next();
			File file=new File(bookPath);
			if(!file.exists()){//判断该路径下的文件是否存在
				 mDBHelper.deleteTableItems("Book", "path", DatabaseUtils.sqlEscapeString(bookPath));//判定后从数据库中删除该原始文件的信息
	             // The cache path is derived with the same mirror rule used when it was created,
	             // so it points at this book's folder.
	             execRemoveFile(getTmpDirByBookPath(bookPath));//硬盘中已没有这个原始文件，删除其对应的隐藏缓存目录
			}
			else if(file.getPath().indexOf("/mnt/sdcard/ShareReader/")==-1)
			{
				//将不在ShareReader目录下的file信息放入externalBookArrayList
				if(externalBookArrayList==null)
					externalBookArrayList=new ArrayList<HashMap<String,Object>>();
				
				// externalBookArrayList is created here if needed and appended to, and
				// getAllBooksOutSideShareReader() later reuses it without a second query.
				HashMap<String, Object> bookInfo=new HashMap<String, Object>();
				bookInfo.put("file", file);
				bookInfo.put("type", getFileType(file));
				externalBookArrayList.add(bookInfo);//向externalBookArrayList中添加该file及其文件类型信息
				SRLog.e("externalBookArrayList", "file.getPath()"+file.getPath());
			}
		}
		if(mDBHelper!=null)
			mDBHelper.close();
		
		// The list is reset before each scan so earlier folders are not checked twice.
		tmpHiddenDirArrayList=new ArrayList<File>();
		getAllTmpHiddenDirInShareReader(new File("/mnt/sdcard/ShareReader/tmp"));
		 SRLog.e("tmpHiddenDirArrayList", tmpHiddenDirArrayList.size() + "");
		 int index=0;
		 while(index<tmpHiddenDirArrayList.size()){//用于删除无用的隐藏目录（无论是外部原始文件的缓存垃圾文件还是ShareReader内部的缓存垃圾文件都应该被清理）
			 int j;
			 // A folder is removed when j passes the end of the list. With no recorded books that
			 // happens at once; otherwise it happens only when isOriginalExist() finds no
			 // original.
			 for (j= 0; j < allBooksPath.size(); j++) {
	                if (isOriginalExist(tmpHiddenDirArrayList.get(index))) 
	                    break;
			 }
				 if(j>=allBooksPath.size())
					 execRemoveFile(tmpHiddenDirArrayList.get(index).getPath());
				 index++;
		 }
		
	}
	
	
	/**
	 * Returns the cache folder path for a book path, or null for null input. For /x/y/b.txt it
	 * gives tmp/x/y/.b.txt below the home folder.
	 */
	private String getTmpDirByBookPath(String sBookPath){
		if (sBookPath == null) {
            return null;
        }

        File book = new File(sBookPath);//创建该图书的File对象以备下一步使用
        return new File("/mnt/sdcard/ShareReader/tmp" + File.separator + book.getParent() + File.separator + "."
                + book.getName()).getPath();
	}
	
	//移除对应的文件
	private boolean execRemoveFile(String sFile){
		SRLog.e("MyRemoveFile", sFile);

        try {
            // Removal is run as a recursive rm child process; its exit code is read, and every
            // outcome returns true.
            String[] args = new String[]{"rm", "-r", sFile};
            //利用Runtime.exec()执行上述数组的rm命令删除隐藏文件夹所有内容
            System.currentTimeMillis();
            java.lang.Process process = java.lang.Runtime.getRuntime().exec(args);
            if (process.waitFor() == 0) {
                System.currentTimeMillis();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return true;
	}
	//检测之前的隐藏文件夹是否对应了原始文件
		private boolean isOriginalExist(File fTmpHidden) {
			// Starts at true, so the folder is kept when the card is unmounted, the argument is
			// null or the name is a bare dot.
			boolean bReturn = true;//事先赋值原始文件已存在的假设性真实值
			if (SDCardUtil.isSDCardMounted() && fTmpHidden != null) {
				//确定隐藏文件夹对应的原始文件所在的目录
				String originalDir = fTmpHidden.getParent().substring("/mnt/sdcard/ShareReader/tmp".length());
				SRLog.e("isOriginalExist", "originalDir:" + originalDir);

				String hiddenName = fTmpHidden.getName();
		         SRLog.e("isOriginalExist", "hiddenName:" + hiddenName);
		         if (hiddenName.length() > 1) {
		                // 去掉第一个字符“.”即是相对应的原始文件名称
		                String originalName = hiddenName.substring(1);
		                // 组合成对应的文件File对象并判断其是否存在
		                File originalFile = new File(originalDir + File.separator + originalName);
		                SRLog.e("isOriginalExist", "originalFile:" + originalFile.getPath());
		                if (!originalFile.exists()) {
		                    bReturn = false;
		                }
		            }
		        }
			
			return bReturn;
		}
		
		//添加新原始文件信息到数据库里
		
		private void addBook(File file,String type){
			// Inserts a Book row only when no row with this path exists, so registering a file
			// twice adds nothing.
			SRDBHelper mDBHelper=new SRDBHelper(mContext);
			if(mDBHelper!=null&&//数据库中不存在该路径名的表信息
					!mDBHelper.isItemExist("Book", new String[]{"path"},DatabaseUtils.sqlEscapeString(file.toString())))//所有条件都满足，则向Book表中写入该原始文件数据
			{
				ContentValues cValues=new ContentValues();
				cValues.put("name", getBookNameByFile(file));
				cValues.put("path", file.toString());
				cValues.put("fileType", type);
				// insertTime is stored in epoch milliseconds.
				cValues.put("insertTime", System.currentTimeMillis());
				 mDBHelper.insertTableItems("Book", cValues);
				 // PDFs are ready once they have a row, so they are flagged readable straight away
				 // when the shared list already holds their id.
				 if (isPriorFileType(type)){//优先解析的文件类型（如PDF）
                     int bookId = mDBHelper.getBookIdByPath(file.getPath());//将对应的数据信息填充到书籍阅读列表中
                     ArrayList<Boolean> readList = BaseBookActivity.mIsUserCanReadBook;
                     ArrayList<Book> bookList = BaseBookActivity.mBookList;// as in getEpubInfo
                     for (int j = 0; j < bookList.size(); j++)
                     {
                         if (bookList.get(j).getBookId() == bookId)
                         {
                             readList.set(j, true);//标记该书可以阅读
                             break;
                         }
                     }
                 }
			}
			 if (mDBHelper != null) 
				 mDBHelper.close();
		}
		
		//根据源文件返回电子书名字
		private String getBookNameByFile(File file) {
	        // Name without its last suffix: a.b.epub gives a.b, and .txt gives an empty name. A
	        // file with no dot or a null file also gives an empty name.
	        String sReturn = "";
	        if (file != null) {
	            int dotPos = file.getName().lastIndexOf(".");
	            if (dotPos > -1 && dotPos < file.getName().length()) {
	                sReturn = file.getName().substring(0, dotPos);
	            }
	        }
	        return sReturn;
	    }
		//根据源文件返回电子书类别
		private String getBookCategoryByFile(File file) {
	        String sReturn = "unknown";
	        if (file != null)
	        {
	            String documentRoot = "/mnt/sdcard/ShareReader/documents/";
	            int documentRootLength = documentRoot.length();
	            // The path must start with the documents root, or substring may throw. For
	            // documents/novels/a.txt this leaves novels/a.txt and returns novels; a file
	            // directly in documents returns unknown.
	            String filePath = file.getPath().substring(documentRootLength);
	            int sepPos = filePath.indexOf(File.separator);
	            if (sepPos >= 0)
	            {
	                sReturn = filePath.substring(0, sepPos);
	            }
	        }

	        return sReturn;
	    }
		
		/**
		 * Copies the template book and then the helper books from the app's assets. It stops and
		 * returns false at the first failure.
		 */
		public boolean copyOnceBooks(){//将系统初始一次性文件1984.epub文件复制到ShareReader/documents中，然后将assets中的导读文件复制到/mnt/sdcard/ShareReader/helpers中。
			if (!copyTemplateBook())//初始模板文件
				return false;
			//本地一次性导读文件
			if (!copyHelperBooks())
				return false;
			
			return true;
	}

		private boolean copyTemplateBook()
		{
			boolean bReturn = false;
			File file = new File("/mnt/sdcard/ShareReader/documents" + File.separator + "1984.epub");
			// Overwrites any existing file of the same name; try-with-resources closes both
			// streams on every path.
			try (InputStream is = mContext.getResources().getAssets().open("1984.epub");
					FileOutputStream fos = new FileOutputStream(file)) {
				byte buffer[] = new byte[1024];
				int count = 0;
				// Copies in 1024-byte chunks until read() returns -1, and reports true only after
				// the whole asset was written.
				while ((count = is.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
				}
				fos.flush();
				System.gc();
				bReturn = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bReturn;
		}

		private boolean copyHelperBooks()
		{
			boolean bReturn = false;
			// Each name in Constant.helperBooks is both the asset name and the target file name in
			// helpers.
			for (int index = 0; index < Constant.helperBooks.length; index++)//将导读文件复制到/mnt/sdcard/ShareReader/helpers中
			{   
				File file = new File("/mnt/sdcard/ShareReader/helpers" + File.separator
						+ Constant.helperBooks[index]);
				try (InputStream is = mContext.getResources().getAssets()
							.open(Constant.helperBooks[index]);
						FileOutputStream fos = new FileOutputStream(file)) {
					byte buffer[] = new byte[1024];
					int count = 0;
					while ((count = is.read(buffer)) != -1) {
						fos.write(buffer, 0, count);
					}
					fos.flush();
					System.gc();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Returns false at the first failed file; files copied before it stay in
					// place.
					return bReturn;
				} catch (IOException e) {
					e.printStackTrace();
					return bReturn;
				}
			}

			bReturn = true;
			return bReturn;
		}

}
