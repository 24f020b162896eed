/*
 * Keeps the reader's library in one SQLite database: books, categories, EPUB spines and chapters,
 * TXT chapters, bookmarks, notes and book stores. Query methods copy cursor rows into the info
 * objects, and update methods write changes back. Most methods first open the database lazily
 * through the shared sql and isopen fields, then reuse that handle until close() clears both.
 * Deleting a Book row fires triggers that remove its spines, chapters, bookmarks and notes. When
 * pages are removed, the shift methods move later page positions down by the removed count.
 * updateEpubPageInfo, updateTxtPageInfo and the list overloads of updateBookmarkPageInfo and
 * updateBookNotePageInfo instead write absolute positions inside one transaction each.
 */
package com.FenveRen.ShareReader.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.FenveRen.ShareReader.data.Constant;
import com.FenveRen.ShareReader.info.Book;
import com.FenveRen.ShareReader.info.BookCategory;
import com.FenveRen.ShareReader.info.BookNote;
import com.FenveRen.ShareReader.info.BookStore;
import com.FenveRen.ShareReader.info.Bookmark;
import com.FenveRen.ShareReader.info.EpubChapter;
import com.FenveRen.ShareReader.info.EpubSpine;
import com.FenveRen.ShareReader.info.TxtChapter;

import java.util.ArrayList;

public class SRDBHelper extends SQLiteOpenHelper {

	private static final String TAG = "SRDBHelper";
	/**
	 * Cached database handle shared by the query and update methods. It is null until a method
	 * opens it, and null again after close().
	 */
	private SQLiteDatabase sql = null;
	/**
	 * Kept in step with sql. A method that finds it false opens the database and stores the
	 * handle. So whichever method runs first after construction or close() decides whether the
	 * handle came from getWritableDatabase or getReadableDatabase, and later calls reuse that
	 * handle.
	 */
	private boolean isopen = false;

	public SRDBHelper(Context context) {
		// Database name and schema version come from Constant. SQLiteOpenHelper calls onCreate
		// when the database file does not exist yet, and onUpgrade when the stored version is
		// older than this one.
		super(context, Constant.DB_NAME, null, Constant.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds the schema on first creation. The uniqueness rules are Book.path,
		// Category.categoryName, EpubChapter(bookId, playOrder), EpubSpine(bookId, epubIndex) and
		// TxtChapter(bookId, chapterIndex). Book.categoryId defaults to -1 when a row is inserted
		// without one. Every statement uses IF NOT EXISTS, so running it against a database that
		// already has these tables and triggers changes nothing.
		this.createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/*
	 * @category close the connection of sql database.
	 */
	@Override
	public void close() {
		// Only a handle cached by this class is closed. If no method has opened one since
		// construction or the last close, nothing happens.
		if (isopen && sql != null) {
			try {
				sql.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cleared in finally, so even a failing close leaves both fields reset and the
				// next call opens a fresh handle.
				sql = null;
				isopen = false;
			}
		}
	}

	/*
	 * @category create tables when the database was created.
	 */
	private void createTables(SQLiteDatabase db) {
		// create table Book
		db.execSQL("create table IF NOT EXISTS Book("
				+ "bookId integer primary key autoincrement,"
				+ "categoryId integer not null default -1," + "author text,"
				+ "coverImage text," + "currentPage integer default 0,"
				+ "insertTime long not null," + "updateTime long,"
				+ "name text not null," + "path text not null unique,"
				+ "publisher text," + "star integer not null default 0,"
				+ "subject text," + "textEncoding text,"
				+ "totalPage integer not null default 0,"
				+ "fileType text not null," + "fontSize integer default 0,"
				+ "lineHeight float default 0.0" + ")");

		// create table Category
		db.execSQL("create table IF NOT EXISTS Category("
		        + "categoryId integer primary key autoincrement,"
		        + "categoryName text not null unique"
		        + ")");

		// create table EpubChapter
		db.execSQL("create table IF NOT EXISTS EpubChapter("
				+ "epubChapterId integer primary key autoincrement,"
				+ "bookId integer not null,"
				+ "chapterLevel integer not null default 0,"
				+ "navId text not null," + "pageIndex integer not null default 0,"
				+ "playOrder integer not null,"
				+ "src text not null," + "text text not null,"
				+ "CONSTRAINT unique_Epub_Chapter UNIQUE(bookId, playOrder)"
				+ ")");

		// create table EpubSpine
		db.execSQL("create table IF NOT EXISTS EpubSpine("
				+ "epubSpineId integer primary key autoincrement,"
				+ "bookId integer not null," + "epubIndex integer not null,"
				+ "lastComponent text," + "pageIndex integer not null default 0,"
				+ "pageCount integer not null default 0,"
				+ "path text not null," + "spineName text not null,"
				+ "CONSTRAINT unique_Epub_Spine UNIQUE(bookId, epubIndex)"
				+ ")");

		// create table Bookmark
		db.execSQL("create table IF NOT EXISTS Bookmark("
				+ "bookmarkId integer primary key autoincrement,"
				+ "bookId integer not null," + "chapterName text not null,"
				+ "insertTime timestamp," + "pageIndex integer not null,"
				+ "chapterPercent float not null" + ")");

		// create table BookNote
		db.execSQL("create table IF NOT EXISTS BookNote("
				+ "noteId integer primary key autoincrement,"
				+ "bookId integer not null," + "chapterIndex integer not null,"
				+ "chapterName text not null," + "insertTime long not null,"
				+ "note text," + "pageIndex integer not null,"
				+ "startParagraph text," + "endParagraph text,"
				+ "selectContext text," + "startOffset integer,"
				+ "endOffset integer," + "updateTime long,"
				+ "chapterPercent float not null" + ")");

		// create table TxtChapter
		db.execSQL("create table IF NOT EXISTS TxtChapter("
				+ "txtChapterId integer primary key autoincrement,"
				+ "bookId integer not null,"
				+ "chapterIndex integer not null,"
				+ "chapterLevel integer not null default 0,"
				+ "chapterName text not null,"
				+ "chapterPage integer not null," + "path text not null,"
				+ "pageSize integer not null,"
				+ "CONSTRAINT unique_Txt_Chapter UNIQUE(bookId, chapterIndex)"
				+ ")");
		
		//create table BookStore
		db.execSQL("create table IF NOT EXISTS BookStore("
				+ "bookStoreId integer primary key autoincrement,"
				+ "name text not null,"
				+ "link text not null,"
				+ "storeType integer not null default 0"
				+ ")");

		// create triggers
		db.execSQL("create trigger IF NOT EXISTS b_es_delete \n"
				+ " AFTER delete on Book FOR EACH ROW \n"
				+ " begin\n"
				+ " delete from EpubSpine WHERE bookId=old.bookId;\n" 
				+ " end");

		// Like the EpubSpine trigger before it, this and the next three triggers fire once per
		// deleted Book row and remove rows carrying the old bookId. So deleteBookById,
		// deleteBooksByCategoryId and deleteTableItems on Book also clear that book's spines,
		// chapters, bookmarks and notes.
		db.execSQL("create trigger IF NOT EXISTS b_ec_delete \n"
				+ " AFTER delete on Book FOR EACH ROW \n"
				+ " begin\n"
				+ " delete from EpubChapter WHERE bookId=old.bookId;\n" 
				+ " end");

		db.execSQL("create trigger IF NOT EXISTS b_tc_delete \n"
				+ " AFTER delete on Book FOR EACH ROW \n"
				+ " begin\n" 
				+ " delete from TxtChapter WHERE bookId=old.bookId;\n"
				+ " end");

		db.execSQL("create trigger IF NOT EXISTS b_bk_delete \n"
				+ " AFTER delete on Book FOR EACH ROW \n"
				+ " begin\n" 
				+ " delete from Bookmark WHERE bookId=old.bookId;\n"
				+ " end");

		// BookStore and Category get no trigger, so removing books never touches stores or
		// categories.
		db.execSQL("create trigger IF NOT EXISTS b_bn_delete \n"
				+ " AFTER delete on Book FOR EACH ROW \n"
				+ " begin\n" 
				+ " delete from BookNote WHERE bookId=old.bookId;\n"
				+ " end");
	}

	/*
	 * @category 查询表中的数据是否存在，判断的字段可以是多个,目前只能支持一个
	 * 
	 * @param 1 table name
	 * 
	 * @param 2 user input column names
	 * 
	 * @param 3 condition
	 * 
	 * @return true:has data inside return false:no data inside
	 */
	public boolean isItemExist(String table, String[] col, String val) {

		boolean result = false;

		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
		// acquire the range of search
		String whr = col[0] + "=" + val;

		// Only col[0] forms the condition; any further names in col are only projected. val is
		// spliced into the clause as is, so text values must carry their own quotes. For example,
		// col {"path"} with val "'a.txt'" gives path='a.txt', while a bare number such as "5"
		// works unquoted.
		Cursor curId = sql.query(table, col, whr, null, null, null, null);
		// Returns true as soon as at least one row matches; several matches give the same answer.
		if (curId != null && curId.getCount() > 0) {
			result = true;
		}
		if (curId != null) {
			curId.close();
		}

		return result;
	}

	/*
	 * @category insert new items into the specific table
	 * 
	 * @param table name
	 * 
	 * @param the ContentValues
	 */
	public void insertTableItems(String table, ContentValues cv) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}

		// A null or empty ContentValues is skipped, so no row made only of column defaults is
		// inserted. Any SQLiteConstraintException that reaches the catch is printed, and the
		// method returns normally.
		if (cv != null && cv.size() != 0) {
			try {
				sql.insert(table, null, cv);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * @category insert large amount of data
	 * 
	 * @param table name
	 * 
	 * @param the ContentValues ArrayList
	 */
	public void insertTableLargeItems(String table, ArrayList<ContentValues> cv) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}

		if (cv != null) {
			long t0 = System.currentTimeMillis();
			// All inserts share one transaction, which is marked successful and ended in the
			// finally block. Null or empty entries in the list are skipped inside the loop.
			sql.beginTransaction();
			try {
				for(int i=0; i<cv.size(); i++) {
					if (cv.get(i) != null && cv.get(i).size() != 0) {
						sql.insert(table, null, cv.get(i));
					}
				}
        	} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			} finally {
            	sql.setTransactionSuccessful();
            	sql.endTransaction();
            }
			t0 = System.currentTimeMillis();
		}
	}

	/*
	 * @category update table items
	 * 
	 * @param table name
	 * 
	 * @param update specific items, such as column name
	 */
	public void updateTableItems(String table, String col, String whr,
			ContentValues cv) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}

		// The clause is col=whr with whr inserted verbatim. For example, col "bookId" and whr "5"
		// updates book 5, and text values must be quoted by the caller. Null or empty values are
		// skipped, since there would be no column to set.
		if (cv != null && cv.size() != 0) {
			
			sql.update(table, cv, col + "=" + whr, null);
		}
	}

	/*
	 * @category delete items from tables
	 * 
	 * @param table name
	 */
	public void deleteTableItems(String table, String col, String whr) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}

		// No row count is returned. A delete from Book here also fires the triggers that clear the
		// book's dependent rows.
		sql.delete(table, col + "=" + whr, null);
	}

	/*
	 * @category get all the book items
	 */
	public ArrayList<Book> getAllBooks(String sortClause) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}

		// get the book information from database
		Cursor cursor = sql.query("Book", null, null, null, null, null, sortClause);
		ArrayList<Book> bookList = new ArrayList<Book>();

		// With a null projection the cursor holds every Book column in the order of the create
		// statement, so index 0 is bookId and index 16 is lineHeight. Any change to that column
		// order moves these indices. sortClause is used as the ORDER BY text; null leaves SQLite's
		// own order.
		while (cursor.moveToNext()) {
			Book b = new Book();
			b.setBookId(cursor.getInt(0));
			b.setCategoryId(cursor.getInt(1));
			b.setAuthor(cursor.getString(2));
			b.setCoverImage(cursor.getString(3));
			b.setCurrentPage(cursor.getInt(4));
			b.setInsertTime(cursor.getLong(5));
			b.setUpdateTime(cursor.getLong(6));
			b.setName(cursor.getString(7));
			b.setPath(cursor.getString(8));
			b.setPublisher(cursor.getString(9));
			b.setSubject(cursor.getString(11));
			b.setTextEncoding(cursor.getString(12));
			b.setTotalPage(cursor.getInt(13));
			b.setFileType(cursor.getString(14));
			b.setFontSize(cursor.getInt(15));
			b.setLineHeight(cursor.getFloat(16));
			bookList.add(b);
		}
		
		cursor.close();
		return bookList;
	}
	
	/*
	 * @category get all the category items
	 */
	public ArrayList<BookCategory> getAllCategories() {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
		
		String[] column = {"categoryId", "categoryName"};

		ArrayList<BookCategory> bookCategoryList = new ArrayList<BookCategory>();
		Cursor categoryCursor = sql.query("Category", 
				column, null, null, null, null, null);
		// Each Category row becomes a BookCategory of id and name. A null cursor yields an empty
		// list rather than null.
		if(categoryCursor != null) {
			while(categoryCursor.moveToNext()) {
				BookCategory bc = new BookCategory(
						categoryCursor.getInt(0), categoryCursor.getString(1));
				bookCategoryList.add(bc);
			}
			
			categoryCursor.close();
		}
		
		return bookCategoryList;
	}
	
	/*
	 * @category get books by category.
	 */
	public ArrayList<Book> getBooksByCategoryId(int categoryId) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}

		// get the book information from database
		Cursor cursor = sql.query("Book", null, "categoryId=" + categoryId, null, null, null, null);
		ArrayList<Book> bookList = new ArrayList<Book>();

		// Same column indices as getAllBooks. Passing -1 selects books inserted without a
		// category, since -1 is the column default.
		while (cursor.moveToNext()) {
			Book b = new Book();
			b.setBookId(cursor.getInt(0));
			b.setCategoryId(cursor.getInt(1));
			b.setAuthor(cursor.getString(2));
			b.setCoverImage(cursor.getString(3));
			b.setCurrentPage(cursor.getInt(4));
			b.setInsertTime(cursor.getLong(5));
			b.setUpdateTime(cursor.getLong(6));
			b.setName(cursor.getString(7));
			b.setPath(cursor.getString(8));
			b.setPublisher(cursor.getString(9));
			b.setSubject(cursor.getString(11));
			b.setTextEncoding(cursor.getString(12));
			b.setTotalPage(cursor.getInt(13));
			b.setFileType(cursor.getString(14));
			b.setFontSize(cursor.getInt(15));
			b.setLineHeight(cursor.getFloat(16));
			bookList.add(b);
		}
		
		cursor.close();
		return bookList;
	}

	/*
	 * @category update book category.
	 * 
	 * @param 1 old categoryId
	 * 
	 * @param 2 new categoryId
	 */
	public void updateBookCategoryId(int oldCategoryId, int newCategoryId) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
		
		// Moves every book of one category to another in a single statement. For example, old 3
		// and new -1 puts all books of category 3 back on the default value.
		String updateString = "UPDATE Book"
				+ " SET categoryId=" + newCategoryId
				+ " WHERE categoryId=" + oldCategoryId;
		
		sql.execSQL(updateString);
	}
	
	/*
	 * @category get books by type
	 */
	public ArrayList<Book> getBooksByType(String type) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}

		// get the book information from database
		Cursor cursor = sql.query("Book", null, "fileType=?",
				new String[] { String.valueOf(type) }, null,
				null, null);
		// type is bound as an argument, so it needs no quoting. It is compared with fileType using
		// SQLite's default case-sensitive text equality, unlike the case-insensitive checks in
		// isUserCanReadBook.
		ArrayList<Book> bookList = new ArrayList<Book>();

		while (cursor.moveToNext()) {
			Book b = new Book();
			b.setBookId(cursor.getInt(0));
			b.setCategoryId(cursor.getInt(1));
			b.setAuthor(cursor.getString(2));
			b.setCoverImage(cursor.getString(3));
			b.setCurrentPage(cursor.getInt(4));
			b.setInsertTime(cursor.getLong(5));
			b.setUpdateTime(cursor.getLong(6));
			b.setName(cursor.getString(7));
			b.setPath(cursor.getString(8));
			b.setPublisher(cursor.getString(9));
			b.setSubject(cursor.getString(11));
			b.setTextEncoding(cursor.getString(12));
			b.setTotalPage(cursor.getInt(13));
			b.setFileType(cursor.getString(14));
			b.setFontSize(cursor.getInt(15));
			b.setLineHeight(cursor.getFloat(16));
			bookList.add(b);
		}

		cursor.close();
		return bookList;
	}
	
	/*
	 * @category get all books path
	 */
	public ArrayList<String> getAllBooksPath() {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
		
		String[] column = {"path"};
		Cursor bookItems = sql.query("Book", column, null, null, null, null, null);
		
		ArrayList<String> bookPathList = new ArrayList<String>();
		// One entry per Book row. Because path is unique and not null in the schema, the list has
		// no duplicates or nulls.
		while(bookItems.moveToNext()) {
			bookPathList.add(bookItems.getString(0));
		}
		
		bookItems.close();
		return bookPathList;
	}
	
	/*
	 * @category get book id by book path
	 */
	public int getBookIdByPath(String path) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
		
		String[] column = {"bookId"};
		Cursor cursor = sql.query("Book", column,
				"path=?", new String[] { String.valueOf(path) }, null, null, null);
		// -1 means no book has this path. Since path is unique, at most one row can match, and the
		// first row read is the answer.
		int bookId = -1;

		if (cursor != null && cursor.moveToNext()) {
			bookId = cursor.getInt(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return bookId;
	}
	
	/*
	 * @category get source file paths of book chapter by book id
	 */
	public ArrayList<String> getSrcByBookId(int bookId) {
		if (!isopen) {
			isopen = true;
			sql = getReadableDatabase();
		}
		
		String[] column = { "src" };
		Cursor cursor = sql.query("EpubChapter", column,
				"bookId=" + Integer.toString(bookId), null,
				null, null, null);
		// No ORDER BY is given, so the src values come back in SQLite's own order, not sorted by
		// playOrder as in getEpubChaptersByBookId.
		ArrayList<String> srcList = new ArrayList<String>();
		
		while (cursor.moveToNext()) {
			srcList.add(cursor.getString(0));
		}
		
		cursor.close();
		return srcList;
	}

	/*
	 * @category get all book stores, null if the query returned no cursor
	 */
	public ArrayList<BookStore> getAllBookStores() {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
		
		String[] column = { "bookStoreId", 
										"name",
										"link",
										"storeType"};
		Cursor cursor = sql.query("BookStore", column,
				null, null, null, null, null);
		
		ArrayList<BookStore> bookStoreList = null;
		if(cursor != null) {
			// An empty BookStore table still yields an empty, non-null list.
			bookStoreList = new ArrayList<BookStore>();
			while(cursor.moveToNext()) {
				BookStore bs = new BookStore();
				bs.setBookStoreId(cursor.getInt(0));
				bs.setName(cursor.getString(1));
				bs.setLink(cursor.getString(2));
				bs.setStoreType(cursor.getInt(3));
				bookStoreList.add(bs);
			}
			
			cursor.close();
		}
		
		return bookStoreList;
	}

	/*
	 * @category get current book position from database
	 */
	public int getCurrentPage(int bookId) {
		if (!isopen) {
			isopen = true;
			sql = getReadableDatabase();
		}
		
		String[] column = { "currentPage" };
		Cursor cursor = sql.query("Book", column,
				"bookId=" + Integer.toString(bookId), null,
				null, null, null);
		// 0 is returned both for an unknown bookId and for a book stored at page 0.
		int pageIndex = 0;

		if (cursor != null && cursor.moveToNext()) {
			pageIndex = cursor.getInt(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return pageIndex;
	}

	/*
	 * @category save current book position to SQLite
	 */
	public void saveCurrentPage(int bookId, int currentPage) {
		if (!isopen) {
			isopen = true;
			sql = getReadableDatabase();
		}
		
		// The same statement also stamps updateTime with the current wall-clock milliseconds, so
		// saving a position refreshes the book's last-touched time.
		long millis = java.lang.System.currentTimeMillis();
		String updateString = "UPDATE Book SET "
				+ "currentPage=" + currentPage
				+ ", updateTime=" + millis
				+ " WHERE bookId=" + bookId;
		sql.execSQL(updateString);
	}
	
	/*
	 * @category save the book's update time to SQLite
	 */
	public void saveUpdateTime(int bookId) {
		if (!isopen) {
			isopen = true;
			sql = getReadableDatabase();
		}
		
		// Only updateTime changes; currentPage is left as stored.
		long millis = java.lang.System.currentTimeMillis();
		String updateString = "UPDATE Book SET "
				+ "updateTime=" + millis
				+ " WHERE bookId=" + bookId;
		sql.execSQL(updateString);
	}
	
	/*
	 * @category save current book bookmark
	 */
	public void saveBookmark(ContentValues contentValues) {
		if (!isopen) {
			isopen = true;
			sql = getReadableDatabase();
		}
		
		// The values must include bookId, chapterName, pageIndex and chapterPercent, which the
		// schema declares not null. Any exception that reaches the catch is printed, and the
		// method returns normally.
		try {
			sql.insert("Bookmark", null, contentValues);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * @category delete the bookmark of a book page
	 */
	public void deleteBookmark(int bookId, int pageIndex) {
		if (!isopen) {
			isopen = true;
			sql = getReadableDatabase();
		}
		
		// Removes every bookmark of the book on that page. The table has no uniqueness on (bookId,
		// pageIndex), so more than one row can go.
		String deleteString = "DELETE from Bookmark"
				+ " WHERE bookId=" + bookId
				+ " AND pageIndex=" + pageIndex;
		sql.execSQL(deleteString);
	}
	
	/*
	 * @category judge current bookId and pageIndex exist in bookmark table or not
	 */
	public boolean isBookmarkPage(int bookId, int pageIndex) {
		boolean isExist = false;
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}

		String[] column = { "bookId", "pageIndex" };
		String whr = "bookId=" + Integer.toString(bookId)
				+ " AND pageIndex=" + Integer.toString(pageIndex);

		Cursor curId = sql.query("Bookmark", column, whr, null, null,
				null, null);
		// True when at least one bookmark exists for this book and page.
		if (curId == null || curId.getCount() <= 0) {
			isExist = false;
		} else {
			isExist = true;
		}
		if (curId != null) {
			curId.close();
		}

		return isExist;
	}

	/*
	 * @category get the epub spines of a book ordered by epubIndex
	 */
	public ArrayList<EpubSpine> getEpubSpinesByBookId(int bookId) {
		if (!isopen) {
			isopen = true;
			sql = getReadableDatabase();
		}

		ArrayList<EpubSpine> epubSpineList = new ArrayList<EpubSpine>();

		String[] column = { "epubSpineId", "epubIndex",
				"lastComponent", "pageIndex",
				"pageCount", "path",
				"spineName" };
		Cursor curId = sql.query("EpubSpine", column,
				"bookId=" + Integer.toString(bookId), null, null,
				null, "epubIndex");
		// bookId is not in the projection, so it is copied from the argument. Rows arrive sorted
		// by epubIndex, and the indices follow the projection order.
		while (curId.moveToNext()) {
			EpubSpine es = new EpubSpine();
			es.setEpubSpineId(curId.getInt(0));
			es.setBookId(bookId);
			es.setEpubIndex(curId.getInt(1));
			es.setLastComponent(curId.getString(2));
			es.setPageIndex(curId.getInt(3));
			es.setPageCount(curId.getInt(4));
			es.setPath(curId.getString(5));
			es.setSpineName(curId.getString(6));
			epubSpineList.add(es);
		}
		
		curId.close();
		return epubSpineList;
	}
	
	/*
	 * @category get the epub chapters of a book ordered by playOrder
	 */
	public ArrayList<EpubChapter> getEpubChaptersByBookId(int bookId) {
		if (!isopen) {
			isopen = true;
			sql = getReadableDatabase();
		}

		ArrayList<EpubChapter> epubChapterList = new ArrayList<EpubChapter>();

		String[] column = { "epubChapterId", "chapterLevel",
				"navId", "pageIndex",
				"playOrder", "src",
				"text" };
		Cursor curId = sql.query("EpubChapter", column,
				"bookId=" + Integer.toString(bookId), null, null,
				null, "playOrder");
		// Rows arrive sorted by playOrder, the reading order of the table of contents. bookId
		// comes from the argument, as for spines.
		while (curId.moveToNext()) {
			EpubChapter ec = new EpubChapter();
			ec.setEpubChapterId(curId.getInt(0));
			ec.setBookId(bookId);
			ec.setChapterLevel(curId.getInt(1));
			ec.setNavId(curId.getString(2));
			ec.setPageIndex(curId.getInt(3));
			ec.setPlayOrder(curId.getInt(4));
			ec.setSrc(curId.getString(5));
			ec.setText(curId.getString(6));
			epubChapterList.add(ec);
		}
		
		curId.close();
		return epubChapterList;
	}

	/*
	 * @category get the txt chapters of a book ordered by chapterIndex
	 */
	public ArrayList<TxtChapter> getTxtChaptersByBookId(int bookId) {
		if (!isopen) {
			isopen = true;
			sql = getReadableDatabase();
		}

		ArrayList<TxtChapter> txtChapterList = new ArrayList<TxtChapter>();
		String[] column = { "txtChapterId", "chapterIndex",
				"chapterLevel", "chapterName",
				"chapterPage", "path",
				"pageSize" };
		Cursor curId = sql.query("TxtChapter", column,
				"bookId=" + Integer.toString(bookId), null, null,
				null, "chapterIndex");
		// Rows arrive sorted by chapterIndex, which is unique per book. chapterPage and pageSize
		// are read as stored, so they reflect the last shift or absolute update.
		while (curId.moveToNext()) {
			TxtChapter tc = new TxtChapter();
			tc.setTxtChapterId(curId.getInt(0));
			tc.setBookId(bookId);
			tc.setChapterIndex(curId.getInt(1));
			tc.setChapterLevel(curId.getInt(2));
			tc.setChapterName(curId.getString(3));
			tc.setChapterPage(curId.getInt(4));
			tc.setPath(curId.getString(5));
			tc.setPageSize(curId.getInt(6));
			txtChapterList.add(tc);
		}

		curId.close();
		return txtChapterList;
	}
	
	/*
	 * @category get the bookmarks of a book ordered by insertTime
	 */
	public ArrayList<Bookmark> getBookmarksByBookId(int bookId) {
		if (!isopen) {
			isopen = true;
			sql = getReadableDatabase();
		}
		
		ArrayList<Bookmark> bookmarkList = new ArrayList<Bookmark>();
		String[] column = { "bookmarkId", "chapterName",
				"insertTime", "pageIndex",
				"chapterPercent" };
		Cursor curId = sql.query("Bookmark", column,
				"bookId=" + Integer.toString(bookId), null, null,
				null, "insertTime");
		// Rows are sorted by insertTime. That column is declared timestamp, but it is read back
		// with getLong.
		while (curId.moveToNext()) {
			Bookmark bk = new Bookmark();
			bk.setBookmarkId(curId.getInt(0));
			bk.setBookId(bookId);
			bk.setChapterName(curId.getString(1));
			bk.setInsertTime(curId.getLong(2));
			bk.setPageIndex(curId.getInt(3));
			bk.setChapterPercent(curId.getFloat(4));
			bookmarkList.add(bk);
		}
		
		curId.close();
		return bookmarkList;
	}
	
	/*
	 * @category get the notes of a book ordered by insertTime
	 */
	public ArrayList<BookNote> getBookNotesByBookId(int bookId) {
		if (!isopen) {
			isopen = true;
			sql = getReadableDatabase();
		}

		ArrayList<BookNote> bookNoteList = new ArrayList<BookNote>();
		String[] column = { "noteId", "chapterIndex",
				"chapterName",
				"insertTime", "note",
				"pageIndex",
				"startParagraph", "endParagraph",
				"selectContext",
				"startOffset", "endOffset",
				"updateTime",
				"chapterPercent" };
		Cursor curId = sql.query("BookNote", column,
				"bookId=" + Integer.toString(bookId), null, null,
				null, "insertTime");
		// Rows are sorted by insertTime, and the indices follow the thirteen-name projection
		// above.
		while (curId.moveToNext()) {
			BookNote bn = new BookNote();
			bn.setNoteId(curId.getInt(0));
			bn.setBookId(bookId);
			bn.setChapterIndex(curId.getInt(1));
			bn.setChapterName(curId.getString(2));
			bn.setInsertTime(curId.getLong(3));
			bn.setNote(curId.getString(4));
			bn.setPageIndex(curId.getInt(5));
			bn.setStartParagraph(curId.getString(6));
			bn.setEndParagraph(curId.getString(7));
			bn.setSelectContext(curId.getString(8));
			bn.setStartOffset(curId.getInt(9));
			bn.setEndOffset(curId.getInt(10));
			bn.setUpdateTime(curId.getLong(11));
			bn.setChapterPercent(curId.getFloat(12));
			bookNoteList.add(bn);
		}

		curId.close();
		return bookNoteList;
	}

	/*
	 * @category delete book note by bookNoteId
	 */
	public boolean deleteBookNoteById(int bookNoteId) {

		boolean result = false;

		if (!isopen) {
			isopen = true;
			sql = getReadableDatabase();
		}
		// acquire the range of search
		String whr = "noteId=" + bookNoteId;
		int deleteLine = sql.delete("BookNote", whr, null);

		// True when the note existed and was removed; an unknown id gives false.
		if (deleteLine > 0) {
			result = true;
		}

		return result;
	}

	/*
	 * @category delete book by bookId
	 */
	public boolean deleteBookById(int bookId) {

		boolean result = false;

		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
		// acquire the range of search
		String whr = "bookId=" + bookId;
		int deleteLine = sql.delete("Book", whr, null);

		// The triggers also remove the book's spines, chapters, bookmarks and notes, but the
		// result only reports whether the Book row itself was deleted.
		if (deleteLine > 0) {
			result = true;
		}

		return result;
	}

	/*
	 * @category delete bookmark by bookmarkId
	 */
	public boolean deleteBookmarkById(int bookmarkId) {

		boolean result = false;

		if (!isopen) {
			isopen = true;
			sql = getReadableDatabase();
		}
		// acquire the range of search
		String whr = "bookmarkId=" + bookmarkId;
		int deleteLine = sql.delete("Bookmark", whr, null);

		// True when a bookmark with this id was removed; an unknown id gives false.
		if (deleteLine > 0) {
			result = true;
		}

		return result;
	}

	/*
	 * @category get all book ids from SQLite
	 */
	public ArrayList<Integer> getAllBooksId() {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}

		String[] column = { "bookId" };
		Cursor bookIdItems = sql.query("Book", column, null, null, null,
				null, null);

		ArrayList<Integer> bookIdList = new ArrayList<Integer>();
		// One id per Book row, in SQLite's own order.
		while (bookIdItems.moveToNext()) {
			bookIdList.add(bookIdItems.getInt(0));
		}
		bookIdItems.close();

		return bookIdList;
	}

	/*
	 * @category get the read percentage of a book from database
	 */
	public Float getCurrentPagePercentByBookId(int bookId) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
		
		String[] column = { "currentPage", "totalPage" };
		Cursor curId = sql.query("Book", column, "bookId"
				+ "=" + bookId, null, null, null, null);
		int currentPage = 0;
		int totalPage = 0;

		if (curId != null && curId.moveToNext()) {
			currentPage = curId.getInt(0);
			totalPage = curId.getInt(1);
		}
		if (curId != null) {
			curId.close();
		}
		
		Float percent = 0.0f;
		// Guards the division. A stored totalPage of -1 or lower would make the denominator zero
		// or negative, so 0 is returned instead.
		if((totalPage+1) < 1) {
			return percent;
		}
		
		// Both counts are shifted by one. currentPage 9 with totalPage 99 gives 10/100 = 0.1. An
		// unknown bookId leaves both at 0 and gives 1/1 = 1.0.
		percent = (currentPage+1.0f) / (totalPage+1.0f);
		return percent;
	}

	/*
	 * @category get the file type of a book from database
	 */
	public String getFileTypeByBookId(int bookId) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}

		String[] column = { "fileType" };
		Cursor curId = sql.query("Book", column, "bookId"
				+ "=" + bookId, null, null, null, null);
		// An unknown bookId gives an empty string, which isUserCanReadBook then treats as not
		// readable.
		String fileType = "";
		if (curId != null && curId.moveToNext()) {
			fileType = curId.getString(0);
		}
		if (curId != null) {
			curId.close();
		}

		return fileType;
	}

	/*
	 * @category 按照文件打开方式寻找数据库中记录的章节节选
	 */
	public boolean isUserCanReadBook(int bookId, String fileType) {
		boolean isCanRead = false;

		// PDF books count as readable without any database lookup. The comparison ignores case, so
		// ".PDF" matches too. fileType must not be null, since a method is called on it.
		if (fileType.equalsIgnoreCase(".pdf")) {
			isCanRead = true;
			return isCanRead;
		} else {
			if (!isopen) {
				isopen = true;
				sql = getWritableDatabase();
			}

			// Any type other than .epub and .txt has no chapter table, so the book is not readable.
			String chapterTableName = getChapterTableNameByFileType(fileType);
			if (chapterTableName.length() == 0) {
				return isCanRead;
			}
			// For EPUB books the check uses the EpubSpine table, not EpubChapter. A book is
			// readable once at least one row of its type's table carries its id.
			Cursor curId = sql.query(chapterTableName, null, "bookId"
					+ "=" + bookId, null, null, null, null);
			if (curId == null || curId.getCount() <= 0) {
				isCanRead = false;
			} else {
				isCanRead = true;
			}
			if (curId != null) {
				curId.close();
			}
		}

		return isCanRead;
	}

	/*
	 * @category get the total page count of a book from database
	 */
	public int getTotalPageByBookId(int bookId) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
		
		String[] column = { "totalPage" };
		Cursor curId = sql.query("Book", column,
				"bookId=" + bookId, null, null, null, null);
		// 0 is returned both for an unknown bookId and for a book whose totalPage is still the
		// column default.
		int totalPage = 0;
		if (curId != null && curId.moveToNext()) {
			totalPage = curId.getInt(0);
		}
		if (curId != null) {
			curId.close();
		}
		
		return totalPage;
	}
	
	/*
	 * @category update book information 
	 */
	public void updateBooks(ArrayList<ContentValues> newBooksInfo) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
		
		String[] whr = {"totalPage"};
		for(int i=0; i<newBooksInfo.size(); i++) {
			// Each entry must contain bookId: it selects the row and is also written back
			// unchanged. Without it getAsInteger yields null, and the clause bookId=null matches
			// no row. Entries run as separate statements with no transaction around them.
			if (newBooksInfo.get(i) != null && newBooksInfo.get(i).size() != 0) {
				sql.update("Book", newBooksInfo.get(i),
						"bookId=" + newBooksInfo.get(i).getAsInteger("bookId"), null);
			}
		}
	}

	/*
	 * @category update epub path of epubspine database 
	 */
	public void updateEpubSpines(ArrayList<EpubSpine> epubSpines) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}

		// Only path changes. The new value is bound as an argument, while the spine id is joined
		// into the SQL text. Each spine is its own statement.
		for(int i=0; i<epubSpines.size(); i++) {
			sql.execSQL("update EpubSpine"
					+ " set path=?"
					+ " where epubSpineId=" + epubSpines.get(i).getEpubSpineId(),
					new Object[] { String.valueOf(epubSpines.get(i).getPath()) });
		}
	}
	
	/*
	 * @category update src path of epubchapter database 
	 */
	public void updateEpubChapters(ArrayList<EpubChapter> epubChapters) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}

		// Only src changes; it is bound as an argument, and each chapter is updated by its own
		// statement.
		for(int i=0; i<epubChapters.size(); i++) {
			sql.execSQL("update EpubChapter"
					+ " set src=?"
					+ " where epubChapterId=" + epubChapters.get(i).getEpubChapterId(),
					new Object[] { String.valueOf(epubChapters.get(i).getSrc()) });
		}
	}

	/*
	 * @category update text path of txtchapter database 
	 */
	public void updateTxtChapters(ArrayList<TxtChapter> txtChapters) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}

		// Only path changes; it is bound as an argument, and each chapter is updated by its own
		// statement.
		for(int i=0; i<txtChapters.size(); i++) {
			sql.execSQL("update TxtChapter"
					+ " set path=?"
					+ " where txtChapterId=" + txtChapters.get(i).getTxtChapterId(),
					new Object[] { String.valueOf(txtChapters.get(i).getPath()) });
		}
	}

	/*
	 * @category get table name by different file type
	 */
	private String getChapterTableNameByFileType(String fileType) {
		// Maps a file extension, ignoring case, to the table that holds its reading units: ".epub"
		// to EpubSpine and ".txt" to TxtChapter. Any other value gives an empty name, which
		// isUserCanReadBook tests by length.
		String tableName = "";
		if (fileType.equalsIgnoreCase(".epub")) {
			tableName = "EpubSpine";
		} else if (fileType.equalsIgnoreCase(".txt")) {
			tableName = "TxtChapter";
		}

		return tableName;
	}
	
	/*
	 * @category delete books in delete category 
	 */
	public void deleteBooksByCategoryId(int categoryId) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
		
		// Each deleted Book row fires the triggers, so the dependent rows of all those books go
		// too. The Category row itself is left in place.
		sql.delete("Book", 
				"categoryId=" + categoryId, null);
	}

	/*
	 * @category update book total page.
	 */
	public void updateBookTotalPage(int bookId, int pageCount) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}

		// Subtracts rather than sets. For example, totalPage 120 with pageCount 3 becomes 117, so
		// pageCount is the number of pages taken away.
		sql.execSQL("update Book"
				+ " set totalPage=totalPage-" + pageCount
				+ " where bookId=" + bookId);
	}
	
	/*
	 * @category update epub page info of current page. 
	 */
	public void updateEpubSpinePageInfo(int bookId, int epubIndex,
			int oldPageCount, int pageCount) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}

		// Writes the exact statement to the log under the tag MyCheck at error level before
		// running it.
		Log.e("MyCheck", "update EpubSpine"
				+ " set pageCount=" + pageCount
				+ " where epubIndex=" + epubIndex
				+ " AND bookId=" + bookId);
		
		// First stores the new page count of the spine at epubIndex. Then every later spine of the
		// same book is shifted by the difference. For example, oldPageCount 10 and pageCount 7
		// move later pageIndex values down by 3.
		sql.execSQL("update EpubSpine" 
				+ " set pageCount=" + pageCount
				+ " where epubIndex=" + epubIndex
				+ " AND bookId=" + bookId);
		
		// update pageIndex of the following spines
		Log.e("MyCheck", "update EpubSpine"
				+ " set pageIndex=pageIndex-" + (oldPageCount-pageCount)
				+ " where epubIndex>" + epubIndex + " AND bookId=" + bookId);
		
		sql.execSQL("update EpubSpine" 
				+ " set pageIndex=pageIndex-" + (oldPageCount-pageCount)
				+ " where epubIndex>" + epubIndex + " AND bookId=" + bookId);
	}
	
	/*
	 * @category update epub chapter info of current page. 
	 */
	public void updateEpubChapterPageInfo(int bookId, int startPlayOrder, int pageCount) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
		
		// update pageIndex of the following chapters
		Log.e("MyCheck", "update EpubChapter"
				+ " set pageIndex=pageIndex-" + pageCount
				+ " where playOrder>=" + startPlayOrder + " AND bookId=" + bookId);
		
		// Uses >= on playOrder, so the chapter at startPlayOrder moves too, unlike the spine
		// shift, which starts after epubIndex. For example, pageCount 4 moves a chapter at
		// pageIndex 30 to 26.
		sql.execSQL("update EpubChapter"
				+ " set pageIndex=pageIndex-" + pageCount
				+ " where playOrder>=" + startPlayOrder + " AND bookId=" + bookId);
	}
	
	/*
	 * @category update txt page info of current page. 
	 */
	public void updateTxtChapterPageInfo(int bookId, int chapterIndex,
			int oldPageCount, int pageCount) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}

		// Stores the new page size of one chapter, then shifts chapterPage of every later chapter
		// of the book by the difference. For example, oldPageCount 12 and pageCount 9 move later
		// chapters down by 3.
		sql.execSQL("update TxtChapter" 
				+ " set pageSize=" + pageCount
				+ " where chapterIndex=" + chapterIndex
				+ " AND bookId=" + bookId);
		
		sql.execSQL("update TxtChapter" 
				+ " set chapterPage=chapterPage-" + (oldPageCount-pageCount)
				+ " where chapterIndex>" + chapterIndex + " AND bookId=" + bookId);
	}
	
	/*
	 * @category update bookmark page info of current page. 
	 */
	public void updateBookmarkPageInfo(int bookId, int deletePageIndex, int pageCount) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
		
		// Bookmarks at or after deletePageIndex move down by pageCount. For example,
		// deletePageIndex 50 and pageCount 2 turn 60 into 58 and 50 into 48, while 49 stays.
		sql.execSQL("update Bookmark" 
				+ " set pageIndex=pageIndex-" + pageCount
				+ " where bookId=" + bookId
				+ " AND pageIndex>=" + deletePageIndex);
	}
	
	/*
	 * @category update booknote page info of current page. 
	 */
	public void updateBookNotePageInfo(int bookId, int deletePageIndex, int pageCount) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
		
		// Same shift as for bookmarks: notes at or after deletePageIndex move down by pageCount,
		// and notes on earlier pages keep their index.
		sql.execSQL("update BookNote" 
				+ " set pageIndex=pageIndex-" + pageCount
				+ " where bookId=" + bookId
				+ " AND pageIndex>=" + deletePageIndex);
	}
	
	/*
	 * @category 更新书籍的目录内容 - 更新之后的page坐标位置
	 */
	public void updateEpubPageInfo(ArrayList<EpubSpine> epubSpines , ArrayList<EpubChapter> epubChapters) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}

		// Writes absolute pageIndex values for spines, then chapters, in one transaction. Either
		// list may be null, and the other is still written.
		sql.beginTransaction();
		if (epubSpines != null) {
			for (int i = 0; i < epubSpines.size(); i++) {
				sql.execSQL("update EpubSpine"
						+ " set pageIndex=" + epubSpines.get(i).getPageIndex()
						+ " where epubSpineId=" + epubSpines.get(i).getEpubSpineId());
			}
		}

		if (epubChapters != null) {
			for (int i = 0; i < epubChapters.size(); i++) {
				sql.execSQL("update EpubChapter"
						+ " set pageIndex=" + epubChapters.get(i).getPageIndex()
						+ " where epubChapterId=" + epubChapters.get(i).getEpubChapterId());
			}
		}
		sql.setTransactionSuccessful();
		sql.endTransaction();
	}
	
	/*
	 * @category 更新书籍的目录内容 - 更新之后的page坐标位置
	 */
	public void updateTxtPageInfo(ArrayList<TxtChapter> txtChapters) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}

		// Writes each chapter's absolute chapterPage by its txtChapterId in one transaction. A
		// null list commits an empty transaction.
		sql.beginTransaction();
		if (txtChapters != null) {
			for (int i = 0; i < txtChapters.size(); i++) {
				sql.execSQL("update TxtChapter"
						+ " set chapterPage=" + txtChapters.get(i).getChapterPage()
						+ " where txtChapterId=" + txtChapters.get(i).getTxtChapterId());
			}
		}

		sql.setTransactionSuccessful();
		sql.endTransaction();
	}
	
	/*
	 * @category 更新书签的信息内容 - 更新之后的page坐标位置
	 */
	public void updateBookmarkPageInfo(ArrayList<Bookmark> bookmarks) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}

		// Writes each bookmark's absolute pageIndex by its bookmarkId in one transaction. A null
		// list commits an empty transaction.
		sql.beginTransaction();
		if (bookmarks != null) {
			for (int i = 0; i < bookmarks.size(); i++) {
				sql.execSQL("update Bookmark"
						+ " set pageIndex=" + bookmarks.get(i).getPageIndex()
						+ " where bookmarkId=" + bookmarks.get(i).getBookmarkId());
			}
		}

		sql.setTransactionSuccessful();
		sql.endTransaction();
	}
	
	/*
	 * @category 更新笔记的信息内容 - 更新之后的page坐标位置
	 */
	public void updateBookNotePageInfo(ArrayList<BookNote> bookNotes) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}

		// Writes each note's absolute pageIndex by its noteId in one transaction. A null list
		// commits an empty transaction.
		sql.beginTransaction();
		if (bookNotes != null) {
			for (int i = 0; i < bookNotes.size(); i++) {
				sql.execSQL("update BookNote"
						+ " set pageIndex=" + bookNotes.get(i).getPageIndex()
						+ " where noteId=" + bookNotes.get(i).getNoteId());
			}
		}
		
		sql.setTransactionSuccessful();
		sql.endTransaction();
	}
	
	public void insertBookStore(String name, String link, int bookStoreType) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", name);
		contentValues.put("link", link);
		contentValues.put("storeType", bookStoreType);
		
		// bookStoreId is left to autoincrement. name and link are declared not null, so both must
		// be supplied.
		sql.insert("BookStore", null, contentValues);
	}
	
	public void updateBookStore(int id, String name, String link, int bookStoreType) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", name);
		contentValues.put("link", link);
		contentValues.put("storeType", bookStoreType);
		
		// Rewrites all three fields of the store with this id; an unknown id updates nothing.
		sql.update("BookStore", contentValues,
				"bookStoreId=" + id, null);
	}
	
	public void deleteBookStoreById(int id) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
		
		// An unknown id deletes nothing, and no other table refers to BookStore.
		sql.delete("BookStore", 
				"bookStoreId=" + id, null);
	}
	
	public void updateCategoryTable(ContentValues contentValues) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
		
		// contentValues must include categoryId, which both picks the row and is written back
		// unchanged. A categoryName already used by another category conflicts with the unique
		// constraint.
		sql.update("Category", contentValues, 
				"categoryId=" + contentValues.getAsInteger("categoryId"),
				null);
	}
	
	public void updateBookCategoryInfo(int categoryId, int[] bookIds) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
		
		String updateString;
		// One UPDATE per id, each run on its own outside a transaction. Ids with no Book row
		// simply match nothing.
		for(int i=0; i<bookIds.length; i++) {
			updateString = "UPDATE Book SET "
					+ "categoryId=" + categoryId
					+ " WHERE bookId=" + bookIds[i];
			sql.execSQL(updateString);
		}
	}
	
	public void deleteCategoryById(int categoryId) {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
		
		// Only the Category row goes. Its books keep the old categoryId, since no trigger covers
		// Category. updateBookCategoryId or deleteBooksByCategoryId can move or remove them.
		sql.delete("Category", 
				"categoryId=" + categoryId, null);
	}
}
