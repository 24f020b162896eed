/*
 * Base bookshelf activity: it loads book rows from SRDBHelper into the static mBookList, with a
 * parallel mIsUserCanReadBook list whose entry i says whether book i may be opened, and subclasses
 * draw the result through updateChildOwnView. The category, type and full-list loaders strip books
 * under the helpers folder before building the flags, so the two lists stay aligned; the
 * recent-read, recent-added and search views filter the full list further. Opening a book sends
 * epub and txt to HtmlViewActivity with analysis flags and pdf to MuPDFActivity. Imports,
 * deletions and chapter parsing report back through three Handler subclasses that drive the parent
 * MainActivity's progress dialog.
 */
package com.FenveRen.ShareReader;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.FenveRen.ShareReader.adapter.BaseBookAdapter;
import com.FenveRen.ShareReader.data.AppData;
import com.FenveRen.ShareReader.data.Constant;
import com.FenveRen.ShareReader.info.Book;
import com.FenveRen.ShareReader.pdf.MuPDFActivity;
import com.FenveRen.ShareReader.util.DensityUtil;
import com.FenveRen.ShareReader.util.SDCardUtil;
import com.FenveRen.ShareReader.util.SRDBHelper;
import com.FenveRen.ShareReader.util.SRLog;
import com.FenveRen.ShareReader.view.HtmlViewActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * BaseBookActvity 功能描述：书架显示的Activity
 * *
 */
public abstract class BaseBookActivity extends BaseActivity {

	// 当前显示的图书列表信息、是否在解析图书和当前的显示图书列表类型
	public static ArrayList<Book> mBookList = new ArrayList<Book>();  // 当前显示图书列表
	/**
	 * Parallel to mBookList: every method that rebuilds or filters mBookList rebuilds or filters
	 * this list in the same order.
	 */
	public static ArrayList<Boolean> mIsUserCanReadBook = new ArrayList<Boolean>();//用于判断是否能看该书 
    public static int mCurrentCategoryId;  // 当前的类别号
    public static String mCurrentCategory;  // 当前类别名称
	
	/**
	 * -1 means no book is being analysed; startShowingBook stores here the id of the book it sends
	 * off with doAnalysing set to true.
	 */
	public static int analysingBookId = -1;  // 正在解析的图书id号，默认为未解析图书
	public static boolean isDocTypeMode = false;  // 显示标志	

	/**
	 * These values select a loader in showViewBySlidingMenuHistory; CATEGORY_SHOW_SEARCH (0)
	 * searches with CATEGORY_KEYWORD.
	 */
	public final static int CATEGORY_SHOW_ALL = 1;  // 图书列表显示类型为：全部图书
	public final static int CATEGORY_SHOW_EPUBS = 2;  // 图书列表显示类型为：只显示epub文件
	public final static int CATEGORY_SHOW_TXTS = 3;  // 图书列表显示类型为：只显示txt文件
	public final static int CATEGORY_SHOW_PDFS = 4;  // 图书列表显示类型为：只显示pdf文件
	public final static int CATEGORY_SHOW_RECENTLY_READ = 5;  // 图书列表显示类型为：显示最近阅读的文件
	public final static int CATEGORY_SHOW_RECENTLY_ADDED = 6;  // 图书列表显示类型为：显示最新加入的文件
	public static final int CATEGORY_SHOW_SEARCH = 0;  // 图书列表显示类型为：显示搜索到的结果	
	
	// 控制显示Menu菜单的变量
	public static boolean slidingMenuCategoryClicked = false;  //检测是否滑动菜单条目被点击
	public static int CATEGORY_SHOW_WHAT = -1;  // 显示Menu菜单栏的变量KEY，默认为-1
	public static String CATEGORY_KEYWORD = null;  // 搜索的关键字
	
	protected Context mContext;
	protected BaseBookAdapter bookItemsAdapter;  // 图书列表显示适配器
	
	// Toolbar对应的panel
	protected RelativeLayout toolbarNormalPanel;
	protected RelativeLayout toolbarEditPanel;

	// Toolbar对应panel中各个可操作的按钮
	protected Button toolbar_edit_category;
	protected Button toolbar_edit_delete;
	protected Button toolbar_edit_done;
	protected Button toolbar_edit_selectall;
	protected Button toolbar_normal_category;
	protected Button toolbar_normal_edit;
	protected Button toolbar_normal_more;
	protected ImageButton toolbar_normal_bookview_switch;
	protected boolean isSelectAllButton = true;

	// 记录各个文件的选择状态
	protected ArrayList<Boolean> mSelectedStatusList;

	// 对话框与按钮
	private AlertDialog deleteChoicesAlertDialog;
	private TextView infoTextView;
	private Button confirmButton;
	private Button cancelButton;
	
	private boolean isSearchMode = false;//true,表示处于搜索状态，false表示非搜索状态
	
	/**
	 * Built while the activity is constructed, so its messages are handled on that thread;
	 * ImportFileTask posts progress and completion to it.
	 */
	protected ImportFileUiHandler importFileUiHandler = new ImportFileUiHandler();
	/**
	 * Set when a file from another app is added; openViewedBook opens it once it is readable and
	 * then clears it, so it opens only once.
	 */
	private String viewedBookPath;  // 从其它应用打开、尚未打开的文件路径

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getApplicationContext();
		
		// Screen size is kept on Constant both in pixels and in dip.
		Constant.pxScreenHeight = this.getWindowManager().getDefaultDisplay()
				.getHeight();
		Constant.pxScreenWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth();

		
		
		Constant.dipScreenHeight = DensityUtil.px2dip(
				getApplicationContext(), Constant.pxScreenHeight);
		Constant.dipScreenWidth = DensityUtil.px2dip(
				getApplicationContext(), Constant.pxScreenWidth);

		// Without a mounted card nothing is loaded and mBookList keeps whatever it held before.
		if (SDCardUtil.isSDCardMounted()) {
			AppData appData = new AppData();
			// With false, UpdateUiHandler receives a false obj and only refreshes the adapter,
			// without opening a viewed book or closing the dialog.
			appData.GetChapterInfo(mContext, new UpdateUiHandler(), false);

			getBookListByCategoryId(mContext, -1); // -1表示默认分类Unsorted
		} else {
			Toast.makeText(mContext, R.string.info_sdcard_unmounted_warning,
					Toast.LENGTH_LONG).show();
		}
	}

	// 获得排序之后的图书列表信息
	protected void getBookList(Context context, String orderBy) {
		// orderBy is passed to getAllBooks; null gives its default order, while showRecentlyRead
		// and showRecentlyAdd pass updateTime and insertTime.
		SRDBHelper mDBHelper = new SRDBHelper(context);
		mBookList = mDBHelper.getAllBooks(orderBy);
		mIsUserCanReadBook = new ArrayList<Boolean>();//用于判断是否能看该书
		
		// The helper-book list on Constant is filled only once, from the unfiltered list, before
		// removeHelperBooks strips those books from mBookList.
		if(mBookList != null && (Constant.mHelperBookList == null || Constant.mHelperBookList.size()<1)){
			Constant.mHelperBookList = new ArrayList<Book>();
			for(int i=0; i<mBookList.size();i++){
				if(mBookList.get(i).getPath().indexOf("/mnt/sdcard/ShareReader/helpers") != -1){
					Constant.mHelperBookList.add(mBookList.get(i));
				}
			}
		}
		// Helpers are removed before the flags are built, so flag i matches book i.
		removeHelperBooks();
		
		for(int i=0;i<mBookList.size();i++){
			mIsUserCanReadBook.add(mDBHelper.isUserCanReadBook(mBookList.get(i).getBookId(), mBookList.get(i).getFileType()));
		}
		
		if(null != mDBHelper){
			mDBHelper.close();
		}
	}
	
	/**
	 * 根据分类列表信息获得相应的图书列表信息
	 * @param context
	 * @param categoryId
	 */
	protected void getBookListByCategoryId(Context context, int categoryId) {
		// categoryID = -2，则显示所有图书，否则，显示特定分类下的图书列表
		if (categoryId != -2) {
			SRDBHelper mHelper = new SRDBHelper(context);
			// The flag for each listed book is looked up while the helper is still open, which is
			// why close comes last.
			mBookList = mHelper.getBooksByCategoryId(categoryId);
			removeHelperBooks();
			mIsUserCanReadBook = new ArrayList<Boolean>();//用于判断是否能看该书
			
			for(int i=0;i<mBookList.size();i++){
				mIsUserCanReadBook.add(mHelper.isUserCanReadBook(mBookList.get(i).getBookId(), mBookList.get(i).getFileType()));
			}
			if (null != mHelper) {
				mHelper.close();
			}
		} else{
			getBookList(context, null);
		}
	}

	// 根据文档类型获得相应的图书列表信息
	protected void getBookListByType(Context context, String fileType) {
		SRDBHelper mHelper = new SRDBHelper(context);
		// Same steps as the category loader, but the books are chosen by file type.
		mBookList = mHelper.getBooksByType(fileType);
		removeHelperBooks();
		mIsUserCanReadBook = new ArrayList<Boolean>();//用于判断是否能看该书
		
		for(int i=0;i<mBookList.size();i++){
			mIsUserCanReadBook.add(mHelper.isUserCanReadBook(mBookList.get(i).getBookId(), mBookList.get(i).getFileType()));
		}
		
		if (null != mHelper) {
			mHelper.close();
		}
	}
	
	/**
	 * 用于判断能否看该书
	 */
	protected boolean isUserCanReadBook(int position){
		// PDF books always count as readable; for other types the cached flag is used, and a
		// position past the end of the flag list gives false.
		String fileType =  mBookList.get(position).getFileType();
		if(fileType.equalsIgnoreCase(".pdf")){//对于PDF文档，不需要解析，所以不需要去判断
			return true;
		}else{
			if(position<mIsUserCanReadBook.size()){
				return mIsUserCanReadBook.get(position);
			}
		}
		return false;
	}
	
	// 判断文件打开之后, 是否改变了文字大小或者是行间距
	protected boolean isChanged(int position){
		// -1 marks a missing setting; only when both saved font size and line height are
		// non-negative is a difference reported, e.g. a saved size of 18 against the book's 16
		// returns true.
		int newFontSize = -1;
		float newLineHeight = -1.0f;
        if(null != settings){
        	newFontSize = settings.getInt("font_size", -1);
        	newLineHeight = settings.getFloat("line_height", -1);
        	
        	if(newFontSize >= 0 && newLineHeight >= 0){//取得的值有效时，才能比较判断
        		if(newFontSize != mBookList.get(position).getFontSize() || 
        				Float.compare(newLineHeight, mBookList.get(position).getLineHeight())!=0){
        			return true;
        		}
        	}    		
        }		
		return false;
	}
	
	// 判断是否需要解析
	protected boolean isFileTypeNeedAnalysing(String type) {
		if (type.equalsIgnoreCase(".pdf")) {
			return false;
		}

		return true;
	}
	
	/**
	 * 开始阅读或浏览图书
	 * 如果当前点击的图书在解析中，则无反应
	 * @param position
	 */
	protected void startShowingBook(int position) {
	
		if (!SDCardUtil.isSDCardMounted()) {  //SD卡是否处于插入状态
			Toast.makeText(mContext, R.string.info_sdcard_unmounted_warning,
					Toast.LENGTH_LONG).show();
			return;
		}
		
		int bookId = mBookList.get(position).getBookId();
		String name = mBookList.get(position).getName();
		String fileType = mBookList.get(position).getFileType();
		if(isUserCanReadBook(position)){//判断是否已经拆分完成了,如果未拆分完成，则不能进去
			// An updateTime of 0 marks a never-opened book; showRecentlyRead and showRecentlyAdd
			// use that 0 to sort books into their views.
			if(Long.valueOf(mBookList.get(position).getUpdateTime())==0){// 标记为已阅读
				mBookList.get(position).setUpdateTime(1);
			}
			
			if (isFileTypeNeedAnalysing(fileType)) {
				boolean isChanged = isChanged(position);
				
				Intent intent = new Intent();
				intent.setClass(BaseBookActivity.this, HtmlViewActivity.class); //跳转到阅读页面
				Bundle bundle = new Bundle();//用于传递阅读页面须需要的参数信息
				bundle.putInt("bookId", bookId);
				bundle.putString("name", name);
				bundle.putString("fileType", fileType);				
				bundle.putBoolean("isChanged", isChanged);	
				// doAnalysing is true only when the settings changed and this book is not the one
				// recorded as analysing, and the book then becomes analysingBookId; for the book
				// already analysing it is false, and with nothing analysing and nothing changed
				// the key is not put at all.
				if (BaseBookActivity.analysingBookId == -1) {
					if(isChanged){//在未设定解析图书且文件行距和字体大小有变化的情况下，设置解析标志
						BaseBookActivity.analysingBookId = bookId;
						SRLog.e("DoAna", "1"+"");
						bundle.putBoolean("doAnalysing", true);
					}
				} else {
					if (BaseBookActivity.analysingBookId != bookId) {
						if(isChanged){//在解析其它图书且文件行距和字体大小有变化的情况下，设置解析标志
							BaseBookActivity.analysingBookId = bookId;
							SRLog.e("DoAna", "2"+"");
							bundle.putBoolean("doAnalysing", true);
						}						
					} else {
						bundle.putBoolean("doAnalysing", false);	
					}
				}
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				// The PDF is handed to MuPDFActivity as a VIEW intent whose data is the stored
				// file path.
				if ( fileType.equalsIgnoreCase(".pdf") )
				{
					//启动mupdf阅读器
					Uri uri = Uri.parse(mBookList.get(position).getPath());
					Intent intent = new Intent(this, MuPDFActivity.class);
					intent.putExtra("bookId", bookId);
					intent.putExtra("name", name);
				
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setData(uri);
					startActivity(intent);
				}
			}
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.info_file_under_analysing), Toast.LENGTH_SHORT).show();
			return;
		}
	}
	
	// 打开从其它应用打开的文件，只打开一次
	private void openViewedBook() {
		// The loop stops once viewedBookPath is cleared, so at most one book opens; if the book is
		// not readable yet, the path is kept for a later call.
		for (int i = 0; viewedBookPath != null && i < mBookList.size(); i++) {
			if (mBookList.get(i).getPath().equals(viewedBookPath) && isUserCanReadBook(i)) {
				viewedBookPath = null;
				startShowingBook(i);
			}
		}
	}

	protected boolean isEditMode(){
		// Before the adapter exists, the shelf is treated as not in edit mode.
		if (bookItemsAdapter == null) {
			return false;
		} else {
			return bookItemsAdapter.getIsEditMode();
		}
	}
	
	/**
	 * 移除图书
	 * @param deleteInfoList
	 * @param baseBookAdapter
	 */
	protected void deleteBookView(final ArrayList<Boolean> deleteInfoList, BaseBookAdapter baseBookAdapter) {
		// deleteInfoList index i must refer to mBookList index i; selected books lose their row
		// and have their path queued, the rest are copied with their flags into new lists, which
		// keeps the two lists aligned.
		SRDBHelper mHelper = new SRDBHelper(getApplicationContext());
		SQLiteDatabase sql = mHelper.getWritableDatabase(); 
		ArrayList<Book> tmpBookList = new ArrayList<Book>();
		ArrayList<Boolean> tmpIsUserCanReadBook = new ArrayList<Boolean>();
		ArrayList<String> tmpDeleteList = new ArrayList<String>();//记录待删除的图书列表信息
		try {
			sql.beginTransaction();
			
			for (int i = 0; i < deleteInfoList.size(); i++) {
				// deleteInfoList must be as long as mBookList, since books past its end are not
				// copied into the new list.
				if (deleteInfoList.get(i)) {
					sql.execSQL("delete from Book where bookId=" + mBookList.get(i).getBookId());
					tmpDeleteList.add(mBookList.get(i).getPath());
				} else {
					tmpBookList.add(mBookList.get(i));
					tmpIsUserCanReadBook.add(mIsUserCanReadBook.get(i));
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			sql.setTransactionSuccessful(); 
			sql.endTransaction();
			sql.close();
		}
		// The adapter gets the surviving list before any file is touched; the files are removed on
		// a separate thread.
		mBookList = tmpBookList;
		mIsUserCanReadBook = tmpIsUserCanReadBook;
		baseBookAdapter.updateData(mBookList);
		baseBookAdapter.notifyDataSetChanged();
		deleteBookFiles(tmpDeleteList);
	}

	/**
	 * Removes the deleted books' files under ShareReader and their split folders; a shortcut's file
	 * stays. Also used when a category is deleted with its books.
	 */
	public static void deleteBookFiles(final ArrayList<String> deleteList) {
		//另一个线程中进行删除文件操作
		SRLog.e("deleteBookView", "start Runnable!");
		// deleteList is read from the new thread, so the caller should not change it after this
		// call.
		Runnable r = new Runnable() {
			public void run() {
				for (int i = 0; i < deleteList.size(); i++) {
					// A file outside the ShareReader folder counts as a shortcut and stays on
					// disk; its split folder is still removed.
					File file = new File(deleteList.get(i));
					
					//只删除ShareReader目录中的电子图书，快捷方式对应的文件保留
					if( !isShortcut(file) ) {
						file.delete();
					}
					
					//删除拆分出来的隐藏文件
					String fileType = getTypeByName(file.getName());
					// Only epub and txt books are split, so only they have a hidden folder to
					// remove.
					if (isExistHideDirByType(fileType)) {
						// The folder mirrors the book's parent path under tmp with a dot-prefixed
						// name: for /mnt/sdcard/ShareReader/documents/a.epub, java.io.File
						// collapses the doubled separator and gives
						// /mnt/sdcard/ShareReader/tmp/mnt/sdcard/ShareReader/documents/.a.epub.
						File hideFile = new File("/mnt/sdcard/ShareReader/tmp" + File.separator +
								file.getParent() + File.separator+ "." + file.getName());
						SRLog.e("DeleteFile", hideFile.getPath());
						execRemoveFile(hideFile.getPath());
					}
				}
			}
		};

		new Thread(r).start();
	}
	
	private static boolean execRemoveFile(String path) {
		try {			
			// rm -r removes the folder with its contents in one process, and waitFor holds the
			// deleting thread until that process ends.
			String[] command = { "rm", "-r", path };
			long start = System.currentTimeMillis();
			Process ps = Runtime.getRuntime().exec(command);
			int status = ps.waitFor();
			if (status == 0) {
				long over = System.currentTimeMillis();
				return true;
			} else {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}

	protected void updateBooksByCategoryId(int categoryId) {
		// categoryID = -2，则显示所有图书，否则，显示特定分类下的图书列表
		if (categoryId == -2) {
			// -2 means all books; any other id lists that category.
			getBookList(mContext, null);
		} else {
			getBookListByCategoryId(mContext, categoryId);
		}
	}
	
	private static String getTypeByName(String fileName){
		String fileType = null;
		if(fileName != null){
			// The type keeps its dot and uses the last one: a.b.epub gives .epub, and a name with
			// no dot gives null.
			int start = fileName.lastIndexOf(".");
			if(start > -1 && start < fileName.length()){
				fileType = fileName.substring(start);
			}
		}
		return fileType;
	}
	
	private static boolean isExistHideDirByType(String fileType){
		boolean ret = false;
		
		if(fileType.equalsIgnoreCase(".epub") || fileType.equalsIgnoreCase(".txt")){
			ret = true;
		}
		
		return ret;
	}

	// 根据文档类型获得文档分类的信息
	protected void updateBooksByType(String fileType) {
		// fileType = null, 则显示全部资源文档
		if (fileType == null) {
			getBookList(mContext, null);			  
		} else {
		   getBookListByType(mContext, fileType);
		}
	}
	
	// 拷贝图书的方法
	protected void copyBook2ShareReader(ArrayList<String> allPaths, ImportFileUiHandler importFileUiHandler) {
		// Each file is copied into ShareReader/documents under its own name, replacing a file of
		// the same name; a file that fails is logged and the loop moves on to the next.
		for (int j = 0; j < allPaths.size(); j++) {
			final File f = new File(allPaths.get(j));
			File cpf = new File("/mnt/sdcard/ShareReader/documents/" + f.getName());			
			
			long totalSize = f.length();
			// Progress is reported each time the copied byte count crosses a segment boundary:
			// every 40960 bytes for files over 1 MiB, every 5120 bytes otherwise.
			long seg = totalSize > 1024 * 1024 ? 10 * 4 * 1024 : 5 * 1024;
			long lastSeg = 0;
			long count = 0;
			try (InputStream inputStream = new FileInputStream(f);
					FileOutputStream outputStream = new FileOutputStream(cpf)) {

				byte[] buffer = new byte[40960];
				int length = -1;
				while ((length = inputStream.read(buffer)) != -1) {
					count += length;

					// 每跨过一个分段，就通知一次进度
					if (count / seg > lastSeg) {
						lastSeg = count / seg;

						Message msg = new Message();
						msg.what = 0;

						Bundle bundle = new Bundle();
						// Each file gets an equal share of the bar: with 2 files, j = 1, a 2 MiB
						// file and 1 MiB copied, the value is 1/(2·2) + 1/2 = 0.75.
						bundle.putDouble("percent", ((count * 1.0f) / (allPaths.size() * totalSize) + j * 1.0 / allPaths.size()));

						msg.setData(bundle);
						importFileUiHandler.sendMessage(msg);
					}
					outputStream.write(buffer, 0, length);
				}

				outputStream.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// 插入图书快捷方式的方法
	// 在Import或者是首页菜单更多中，均会使用该方法
	protected void copyShortcut2ShareReader(ArrayList<String> allPaths, ImportFileUiHandler importFileUiHandler) {
		// No bytes are copied: a row pointing at the original path is inserted with category -1
		// and the current time, and a path already in Book, looked up in SQL-escaped form, is
		// skipped.
		SRDBHelper mDBHelper = new SRDBHelper(mContext);
		for (int j = 0; j < allPaths.size(); j++) {
			final File item = new File(allPaths.get(j));
			String fileType = getFileType(item);

			// Add Books to database
			if (mDBHelper != null && !mDBHelper.isItemExist("Book",
					new String[] { "path" }, DatabaseUtils.sqlEscapeString(item.toString()))) {
				ContentValues cValues = new ContentValues();
				cValues.put("categoryId", -1);
				cValues.put("name", getBookNameByFile(item));// 取得最后一个“.”前面的名字做为保存到数据的名字
				cValues.put("path", item.toString());
				cValues.put("fileType", fileType);
				cValues.put("insertTime", System.currentTimeMillis());
				mDBHelper.insertTableItems("Book", cValues);
			}
		}
		
		// The whole list is reloaded afterwards and the flags rebuilt in the same order.
		mBookList = mDBHelper.getAllBooks(null);
		SRLog.e("copyShortcut2ShareReader", mBookList.size()+"");
		mIsUserCanReadBook = new ArrayList<Boolean>();//用于判断是否能看该书
		
		for(int i=0;i<mBookList.size();i++){
			SRLog.e("copyShortcut2ShareReader", mBookList.get(i).getFileType());
			mIsUserCanReadBook.add(mDBHelper.isUserCanReadBook(mBookList.get(i).getBookId(), mBookList.get(i).getFileType()));
		}
		
		if(null != mDBHelper){
			mDBHelper.close();
		}
	}


	/**
	 * Only epub, txt and pdf paths are handled; any other path returns with nothing done.
	 */
	protected void copyShortcutFromSdcardBrowser2ShareReader(String path){

		SRDBHelper mDBHelper = new SRDBHelper(mContext);
		ImportSdcardFileUiHandler importSdcardFileUiHandler = new ImportSdcardFileUiHandler();
		File item = new File(path);
		String fileType;
		if (item != null) {
			fileType = getFileType(item);
			if (fileType != null) {
				boolean itemExist = mDBHelper.isItemExist("Book",
						new String[] { "path" }, DatabaseUtils.sqlEscapeString(item.toString()));
				
				if (!itemExist){//不存在才，才需要显示进度对话框
					// Message 0 shows the parent's progress dialog, and viewedBookPath is set so
					// the book opens once it becomes readable.
					importSdcardFileUiHandler.sendEmptyMessage(0);
					viewedBookPath = item.toString();

					ContentValues cValues = new ContentValues();
					cValues.put("categoryId", -1);
					cValues.put("name", getBookNameByFile(item));// 取得最后一个“.”前面的名字做为保存到数据的名字
					cValues.put("path", item.toString());
					cValues.put("fileType", fileType);
					cValues.put("insertTime", System.currentTimeMillis());
					mDBHelper.insertTableItems("Book", cValues);

					mBookList = mDBHelper.getAllBooks(null);
					SRLog.e("copyShortcut2ShareReader", mBookList.size()+"");
					mIsUserCanReadBook = new ArrayList<Boolean>();//用于判断是否能看该书

					for (int i = 0; i < mBookList.size(); i++) {
						SRLog.e("copyShortcut2ShareReader", mBookList.get(i).getFileType());
						mIsUserCanReadBook.add(mDBHelper.isUserCanReadBook(mBookList.get(i).getBookId(), mBookList.get(i).getFileType()));
					}

					if (null != mDBHelper) {
						mDBHelper.close();
					}
					
					// run() is called directly, not on a new thread, so GetChapterInfo and the
					// list reload happen on the calling thread before this method returns; the
					// handler given true later opens the viewed book and closes the dialog.
					new Runnable(){
						public void run() {
							AppData appData = new AppData();
							appData.initialize(mContext);
	                        
	                        //解析其它应用中打开的文件，需要重新取一下列表
	                        appData.GetChapterInfo(mContext, new UpdateUiHandler(), true);
	                        getBookList(mContext, null);
						}
					}.run();	
					// A PDF needs no parsing, so message 1 closes the dialog and opens it straight
					// away.
					if(fileType.equalsIgnoreCase(".pdf")){
						importSdcardFileUiHandler.sendEmptyMessage(1);
					}	
				}else{//已经添加过了，需要查找出来打开
					if (null != mDBHelper) {
						mDBHelper.close();
					}
					// 根据路径查找图书
					if(mBookList != null){
						for(int i = 0; i < mBookList.size(); i++){
							if(mBookList.get(i).getPath().equals(path)){
								startShowingBook(i);//打开文件
								return ;
							}
						}
					}
				}
			}
			return ;
		}
		return ;
	}

	private String getBookNameByFile(File item) {
		String fileName = "";
		if (item != null) {
			// a.b.epub becomes a.b; a name without a dot gives an empty name.
			int k = item.getName().lastIndexOf(".");
			if (k > -1 && k < item.getName().length()) {
				fileName = item.getName().substring(0, k);
			}
		}
		return fileName;
	}

	private String getFileType(File item) {
		// Get file type
		String fileName = item.getName();
		// Only .epub, .txt and .pdf are accepted, returned in lower case: Book.PDF gives .pdf and
		// Book.doc gives null.
		int index = fileName.lastIndexOf('.');
		if (index != -1) {
			String fileType = fileName.substring(index);// 此处一定是“.XXX”
			if (fileType != null
					&& (fileType.equalsIgnoreCase(".epub")
						|| fileType.equalsIgnoreCase(".txt") || fileType
						.equalsIgnoreCase(".pdf"))) {
				return fileType.toLowerCase();
			}
		}
		return null;
	}

	private boolean isPriorFileType(String fileType) {
		if (fileType.equalsIgnoreCase(".pdf")) {
			return true;
		}

		return false;
	}

	// 判断文件是否为快捷方式
	private static boolean isShortcut(File item) {
		// A null file, or one whose path lacks /mnt/sdcard/ShareReader/, counts as a shortcut, so
		// deleteBookFiles leaves it on disk.
		if ( item == null ||
			item.getPath().indexOf("/mnt/sdcard/ShareReader/") == -1 ) {
			return true;
		}
		return false;
	}
	
	// 根据图书类型进行显示的方法
	protected void showDocTypeResult(String docType) {
		updateBooksByType(docType);
		updateChildOwnView();
	}

	// 显示最近阅读图书的方法
	protected void showRecentlyRead(int bookNumber) {   
		int i;
		// The list is ordered by updateTime and walked from the end, so the latest read come
		// first; the walk stops at the first updateTime of 0, which relies on unopened books
		// sorting before opened ones.
		getBookList(mContext, "updateTime");

		if (mBookList != null) {
			ArrayList<Book> tmpRRBooks = new ArrayList<Book>();
			ArrayList<Boolean> tmpRRIsUserCanReadBook = new ArrayList<Boolean>();
			for (i = mBookList.size() - 1; i >= 0; i--) {
				if (Long.valueOf(mBookList.get(i).getUpdateTime()) != 0) {
					tmpRRBooks.add(mBookList.get(i));
					tmpRRIsUserCanReadBook.add(mIsUserCanReadBook.get(i));
				} else {
					break;
				} 
			}
			mBookList = tmpRRBooks;
			mIsUserCanReadBook = tmpRRIsUserCanReadBook;
		}
		updateChildOwnView();
	}
	
	// Rencently Add：显示最近新加入且未阅读的文档信息
	protected void showRecentlyAdd(int bookNumber) {
		// Walking the insertTime order from the end puts the newest first; opened books
		// (updateTime not 0) are skipped, and the walk stops at the first insertTime of 0.
		getBookList(mContext, "insertTime");
		int i;
		if (mBookList != null) {
			ArrayList<Book> tmpRABooks = new ArrayList<Book>();
			ArrayList<Boolean> tmpRAIsUserCanReadBook = new ArrayList<Boolean>();
			
			for (i = mBookList.size() - 1; i >= 0; i--) {
				if ((Long.valueOf(mBookList.get(i).getInsertTime()) != 0)){
					if (Long.valueOf(mBookList.get(i).getUpdateTime()) == 0) {
						tmpRABooks.add(mBookList.get(i));
						tmpRAIsUserCanReadBook.add(mIsUserCanReadBook.get(i));
					}
				} else {
					break;
				}
			}
			
			mBookList = tmpRABooks;
			mIsUserCanReadBook = tmpRAIsUserCanReadBook;

		}
		
		updateChildOwnView();
	}

	protected void showSearchResult(String keyWord) {
		SRDBHelper mHelper = new SRDBHelper(mContext);
		if ( keyWord != null ) {
		    getBookList(mContext, null);
				ArrayList<Book> tmpBooks = new ArrayList<Book>();
				ArrayList<Boolean> tmpIsUserCanReadBook = new ArrayList<Boolean>();
				for (int i = 0; i < mBookList.size(); i++) {
					// Pattern.quote makes the keyword literal and (?i) ignores case, so java finds
					// Learning Java and a keyword like c++ raises no regex error.
					String wordReg = "(?i)" + Pattern.quote(keyWord); //默认区分大小写，当前设置为忽略大小写
					Pattern p = Pattern.compile(wordReg);
					Matcher m = p.matcher(mBookList.get(i).getName());
					if (m.find()) {
						tmpBooks.add(mBookList.get(i));
						tmpIsUserCanReadBook.add(mIsUserCanReadBook.get(i));
					}
				}
				mBookList = tmpBooks;
				mIsUserCanReadBook = tmpIsUserCanReadBook;
				
			} else {
				// A null keyword shows an empty shelf.
				mBookList = new ArrayList<Book>();
				mIsUserCanReadBook = new ArrayList<Boolean>();
			}
			mHelper.close();
			updateChildOwnView();
	}

	public boolean isSearchMode() {
		return isSearchMode;
	}

	public void setSearchMode(boolean isSearchMode) {
		this.isSearchMode = isSearchMode;
	}

	// 修改Toolbar中各个按钮对应的尺寸
	protected void adjustToolbarLayoutParams() {
		adjustButtonLayoutParams(toolbar_edit_category);
		adjustButtonLayoutParams(toolbar_edit_delete);
		adjustButtonLayoutParams(toolbar_edit_done);
		adjustButtonLayoutParams(toolbar_edit_selectall);
		adjustButtonLayoutParams(toolbar_normal_category);
		adjustButtonLayoutParams(toolbar_normal_edit);
		adjustButtonLayoutParams(toolbar_normal_more);
	}
	
	/**
	 * 重新获取各个章节信息
	 */	
	protected void updateChapterInfo(){
		AppData appData = new AppData();
		appData.GetChapterInfo(mContext, new UpdateUiHandler(), false);
	}

	private void adjustButtonLayoutParams(Button button) {
		String btnText = button.getText().toString();
		int len = btnText.length();

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button
				.getLayoutParams();

		TextPaint tp = new TextPaint();
		tp.setTextSize(DensityUtil.dip2px(mContext, 14));
		// Width is the text width at 14dp plus 14dp; from 49dp up it gains 12dp more, capped at
		// 80dp, and below that it is set to 49dp. For text 40dp wide this gives 54dp, then 66dp.
		int stringWidth = Float.valueOf(tp.measureText(button.getText().toString())).intValue()+
		                 DensityUtil.dip2px(mContext, 14);
		
		SRLog.e("TextSize", button.getText().toString() + ":" + tp.measureText(button.getText().toString()));
		
		if ( stringWidth >= DensityUtil.dip2px(mContext, 49) ) {
		  int pixel = stringWidth < DensityUtil.dip2px(mContext, 80)?
		                  stringWidth+DensityUtil.dip2px(mContext, 12): DensityUtil.dip2px(mContext, 80);
		  
		  lp.width = pixel;
		  SRLog.e("TextSize", button.getText().toString() + ":" + pixel);
		  button.setLayoutParams(lp);
		} else {
		  lp.width = DensityUtil.dip2px(mContext, 49);
		}
		button.setLayoutParams(lp);
	}

	protected void showDeleteChoices(final ArrayList<Boolean> deleteInfoList, final BaseBookAdapter baseBookAdapter) {
		// 构建删除列表
		deleteChoicesAlertDialog = new AlertDialog.Builder(this).create();
		// show() comes before setContentView because AlertDialog installs its own layout when
		// first shown; the views below are then looked up in the custom layout.
		deleteChoicesAlertDialog.show();
		deleteChoicesAlertDialog.setContentView(R.layout.popup_delete_choices);

		infoTextView = (TextView) deleteChoicesAlertDialog
				.findViewById(R.id.tv_delete_choices_info);
		// The message shows the adapter's selected count; confirming deletes the books marked true
		// in deleteInfoList.
		infoTextView.setText(String.format(
				getString(R.string.popup_delete_choices_info),
				baseBookAdapter.getSelectedCount()));

		confirmButton = (Button) deleteChoicesAlertDialog
				.findViewById(R.id.btn_delete_choices_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (deleteChoicesAlertDialog != null) {
					deleteChoicesAlertDialog.dismiss();
				}
				// 删除数据库中的数据以及Item
				deleteBookView(deleteInfoList, baseBookAdapter);
			}
		});

		cancelButton = (Button) deleteChoicesAlertDialog
				.findViewById(R.id.btn_delete_choices_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (deleteChoicesAlertDialog != null) {
					deleteChoicesAlertDialog.dismiss();
				}
			}
		});
	}
	
	// 去掉Help图书在给用户显示的列表中
	protected void removeHelperBooks(){
		if(mBookList != null){
			// After item i is removed, i-- makes the book that slid into slot i get checked too;
			// mIsUserCanReadBook is not touched, so this must run before the flags are built.
			for(int i=0;i<mBookList.size() && i<mBookList.size();i++){
				if(mBookList.get(i).getPath().indexOf("/mnt/sdcard/ShareReader/helpers") != -1){
					mBookList.remove(i);
					i--;
				}
			}

		}
	}
	
	protected void showViewBySlidingMenuHistory(int historyType){
		// Unknown types leave the current list and view unchanged.
		switch (historyType) {
		case BaseBookActivity.CATEGORY_SHOW_ALL:
			showDocTypeResult(null);
			break;
		case BaseBookActivity.CATEGORY_SHOW_EPUBS:
			showDocTypeResult(".epub");
			break;
		case BaseBookActivity.CATEGORY_SHOW_PDFS:
			showDocTypeResult(".pdf");
			break;
		case BaseBookActivity.CATEGORY_SHOW_TXTS:
			showDocTypeResult(".txt");
			break;
		case BaseBookActivity.CATEGORY_SHOW_RECENTLY_ADDED:
			showRecentlyAdd(5);
			break;
		case BaseBookActivity.CATEGORY_SHOW_RECENTLY_READ:
			showRecentlyRead(5);
			break;
		case BaseBookActivity.CATEGORY_SHOW_SEARCH:
			showSearchResult(CATEGORY_KEYWORD);
			break;
		default:
			break;
		}
	}
	
	/***************************************************************************************************************
	 * 
	 *  抽象函数
	 * 
	 ***************************************************************************************************************/
		//供各个子类自行实现显示
		public abstract void showImport();
		public abstract void updateChildOwnView();
		
		/**
		 * Message 0 must carry a Boolean in obj; true also opens the waiting viewed book and
		 * closes the progress dialog of the parent, so this activity must be hosted by a
		 * MainActivity.
		 */
		public class UpdateUiHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					bookItemsAdapter.notifyDataSetChanged();
					boolean show = (Boolean) msg.obj;
					if (show) {
						// The file viewed from another app is opened once it can be read, whichever
						// book this message was sent for.
						openViewedBook();
						((MainActivity) BaseBookActivity.this.getParent())
								.closeProgressDialog();
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
		
		public class ImportFileUiHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Double percent = msg.getData().getDouble("percent");
					// The fraction is cut to two decimals of a percent: 0.75678 gives 7567, shown
					// as 75.67.
					int ip = (int)(10000 * percent.doubleValue());
					((MainActivity) BaseBookActivity.this.getParent()).updateProgressDialog(((float)ip)/100);
					break;
				case 1:
					((MainActivity) BaseBookActivity.this.getParent())
							.closeProgressDialog();
					
					// Message 1 ends an import: the dialog closes, chapter info is fetched so new
					// files get parsed, and the list is reloaded and redrawn.
					AppData appData = new AppData();
					appData.initialize(mContext);
                    
                    // 触发一次章节信息获取，使新导入的文件被解析
                    appData.GetChapterInfo(mContext, new UpdateUiHandler(), false);
					getBookList(mContext, null);
                    updateChildOwnView();
			
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
		
		/**
		 * Message 0 shows and message 1 closes the parent's progress dialog; message 1 also
		 * redraws and opens viewedBookPath if it is still set.
		 */
		public class ImportSdcardFileUiHandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						((MainActivity) BaseBookActivity.this.getParent()).showProgressDialog();
						break;
					case 1:
						((MainActivity) BaseBookActivity.this.getParent()).closeProgressDialog();
						
						updateChildOwnView();
						openViewedBook();//打开文件
						break;
					default:
						break;
				}	
				super.handleMessage(msg);
			}			
		}

	/**
	 * Copies the files into ShareReader when isCopy is true, otherwise records shortcuts, and then
	 * sends message 1 so the handler finishes the import on its own thread.
	 */
	public class ImportFileTask implements Runnable {
		private ArrayList<String> allPaths;
		private boolean isCopy;

		public ImportFileTask(ArrayList<String> allPaths, boolean isCopy) {
			this.allPaths = allPaths;
			this.isCopy = isCopy;
		}

		@Override
		public void run() {

			if (isCopy) {
				copyBook2ShareReader(allPaths, importFileUiHandler);
			} else {
				copyShortcut2ShareReader(allPaths, importFileUiHandler);
			}

			importFileUiHandler.sendEmptyMessage(1);
		}
	}
}
