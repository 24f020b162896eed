/*
 * Constants shared across the app: the SQL that builds the SQLite schema for books and their
 * per-book data, the table and column names used by that SQL and by queries elsewhere, preference
 * keys with their fallback values, file-type extensions, storage paths and a few screen
 * measurements. The holder classes feed both the CREATE strings and the triggers, so renaming a
 * column constant changes the schema text and every query built from it. The five delete triggers
 * tie child tables to Book: removing a book row also removes its TXT chapters, spine items,
 * contents entries, bookmarks and notes.
 */
package com.FenveRen.ShareReader.data;

import android.os.Build;

import com.FenveRen.ShareReader.info.Book;

import java.util.ArrayList;

public class Constant {

	public static final String TAG = "ShareReader";
	public static final boolean DEBUG_FLAG = false;

	public static final String DB_NAME = "ShareReader.db";
	/**
	 * Every CREATE statement in this class uses IF NOT EXISTS, so running it against a database
	 * that already has the table or trigger leaves the existing one as it is and does not fail; an
	 * edited column list here does not reach an existing table through these strings alone.
	 */
	public static final int DB_VERSION = 2;
	/**
	 * Path is unique, so a given file path can be stored only once, and a second insert with the
	 * same path breaks the constraint. CategoryId falls back to -1 when an insert leaves it out.
	 * SQLite accepts the type name long and gives those columns numeric affinity. TotalPage,
	 * fontSize and lineHeight are later written together by the EPUB analyser.
	 */
	public static final String CREATE_TABLE_BOOK = "create table IF NOT EXISTS " + BookTable.TABLE_NAME + "("
			+ BookTable.BOOK_ID + " integer primary key autoincrement,"
			+ BookTable.CATEGORY_ID + " integer not null default -1,"
			+ BookTable.AUTHOR + " text,"
			+ BookTable.COVER_IMAGE + " text,"
			+ BookTable.CURRENT_PAGE + " integer default 0,"
			+ BookTable.INSERT_TIME + " long not null,"
			+ BookTable.UPDATE_TIME + " long,"
			+ BookTable.NAME + " text not null,"
			+ BookTable.PATH + " text not null unique,"
			+ BookTable.PUBLISHER + " text,"
			+ BookTable.STAR + " integer not null default 0,"
			+ BookTable.SUBJECT + " text,"
			+ BookTable.TEXT_ENCODING + " text,"
			+ BookTable.TOTAL_PAGE + " integer not null default 0,"
			+ BookTable.FILE_TYPE + " text not null,"
			+ BookTable.FONT_SIZE + " integer default 0,"
			+ BookTable.LINE_HEIGHT + " float default 0.0)";
	
	/**
	 * StoreType defaults to 0, the same value as BookStoreType.OPDS.
	 */
	public static final String CREATE_TABLE_BOOK_STORE = "create table IF NOT EXISTS " + BookStoreTable.TABLE_NAME + "("
			+ BookStoreTable.BOOK_STORE_ID + " integer primary key autoincrement,"
			+ BookStoreTable.NAME + " text not null,"
			+ BookStoreTable.LINK + " text not null,"
			+ BookStoreTable.STORE_TYPE + " integer not null default 0)";
	
	/**
	 * The unique pair (bookId, chapterIndex) allows each chapter index at most once per book.
	 */
	public static final String CREATE_TABLE_TXT_CHAPTER = "create table IF NOT EXISTS " + TxtChapterTable.TABLE_NAME + "("
			+ TxtChapterTable.TXT_CHAPTER_ID + " integer primary key autoincrement,"
			+ TxtChapterTable.BOOK_ID + " integer not null,"
			+ TxtChapterTable.CHAPTER_INDEX + " integer not null,"
			+ TxtChapterTable.CHAPTER_LEVEL + " integer not null default 0,"
			+ TxtChapterTable.CHAPTER_NAME + " text not null,"
			+ TxtChapterTable.CHAPTER_PAGE + " integer not null,"
			+ TxtChapterTable.PATH + " text not null,"
			+ TxtChapterTable.PAGE_SIZE + " integer not null,"
			+ "CONSTRAINT unique_Txt_Chapter UNIQUE(" + TxtChapterTable.BOOK_ID + ", " + TxtChapterTable.CHAPTER_INDEX + "))";
	
	/**
	 * The unique pair (bookId, epubIndex) allows one row per spine position. PageIndex and
	 * pageCount start at 0 and are filled in by the EPUB analyser: pageIndex is where the item
	 * begins in the whole book, pageCount is how many pages it covers.
	 */
	public static final String CREATE_TABLE_EPUB_SPINE = "create table IF NOT EXISTS " + EpubSpineTable.TABLE_NAME + "("
			+ EpubSpineTable.EPUB_SPINE_ID + " integer primary key autoincrement,"
			+ EpubSpineTable.BOOK_ID + " integer not null,"
			+ EpubSpineTable.EPUB_INDEX + " integer not null,"
			+ EpubSpineTable.LAST_COMPONENT + " text,"
			+ EpubSpineTable.PAGE_INDEX + " integer not null default 0,"
			+ EpubSpineTable.PAGE_COUNT + " integer not null default 0,"
			+ EpubSpineTable.PATH + " text not null,"
			+ EpubSpineTable.SPINE_NAME + " text not null,"
			+ "CONSTRAINT unique_Epub_Spine UNIQUE(" + EpubSpineTable.BOOK_ID + ", " + EpubSpineTable.EPUB_INDEX + "))";
	
	/**
	 * The unique pair (bookId, playOrder) allows one contents entry per play order. PageIndex is
	 * copied from the spine row whose spineName equals this entry's navId.
	 */
	public static final String CREATE_TABLE_EPUB_CHAPTER = "create table IF NOT EXISTS " + EpubChapterTable.TABLE_NAME + "("
			+ EpubChapterTable.EPUB_CHAPTER_ID + " integer primary key autoincrement,"
			+ EpubChapterTable.BOOK_ID + " integer not null,"
			+ EpubChapterTable.CHAPTER_LEVEL + " integer not null default 0,"
			+ EpubChapterTable.NAV_ID + " text not null,"
			+ EpubChapterTable.PAGE_INDEX + " integer not null default 0,"
			+ EpubChapterTable.PLAY_ORDER + " integer not null,"
			+ EpubChapterTable.SRC + " text not null,"
			+ EpubChapterTable.TEXT + " text not null,"
			+ "CONSTRAINT unique_Epub_Chapter UNIQUE(" + EpubChapterTable.BOOK_ID + ", " + EpubChapterTable.PLAY_ORDER + "))";
	
	public static final String CREATE_TABLE_CATEGORY = "create table IF NOT EXISTS " + CategoryTable.TABLE_NAME + "("
			+ CategoryTable.CATEGORY_ID + " integer primary key autoincrement,"
			+ CategoryTable.CATEGORY_NAME + " text not null unique)";
	
	/**
	 * ChapterPercent holds the position inside the chapter as a fraction. The EPUB analyser
	 * multiplies it by the chapter's page count to rebuild pageIndex after a page count changes.
	 */
	public static final String CREATE_TABLE_BOOKMARK = "create table IF NOT EXISTS " + BookmarkTable.TABLE_NAME + "("
			+ BookmarkTable.BOOKMARK_ID + " integer primary key autoincrement,"
			+ BookmarkTable.BOOK_ID + " integer not null,"
			+ BookmarkTable.CHAPTER_NAME + " text not null,"
			+ BookmarkTable.INSERT_TIME + " timestamp,"
			+ BookmarkTable.PAGE_INDEX + " integer not null,"
			+ BookmarkTable.CHAPTER_PERCENT + " float not null)";
	
	/**
	 * Notes keep the same chapterPercent as bookmarks and have their pageIndex rebuilt the same
	 * way. The paragraph, selection and offset columns may be null.
	 */
	public static final String CREATE_TABLE_BOOK_NOTE = "create table IF NOT EXISTS " + BookNoteTable.TABLE_NAME + "("
			+ BookNoteTable.NOTE_ID + " integer primary key autoincrement,"
			+ BookNoteTable.BOOK_ID + " integer not null,"
			+ BookNoteTable.CHAPTER_INDEX + " integer not null,"
			+ BookNoteTable.CHAPTER_NAME + " text not null,"
			+ BookNoteTable.INSERT_TIME + " long not null,"
			+ BookNoteTable.NOTE + " text,"
			+ BookNoteTable.PAGE_INDEX + " integer not null,"
			+ BookNoteTable.START_PARAGRAPH + " text,"
			+ BookNoteTable.END_PARAGRAPH + " text,"
			+ BookNoteTable.SELECT_CONTEXT + " text,"
			+ BookNoteTable.START_OFFSET + " integer,"
			+ BookNoteTable.END_OFFSET + " integer,"
			+ BookNoteTable.UPDATE_TIME + " long,"
			+ BookNoteTable.CHAPTER_PERCENT + " float not null)";
	
	/**
	 * AFTER DELETE ... FOR EACH ROW fires once for each Book row removed, and old. refers to that
	 * deleted row. The column after old. comes from the child table's constant, which works only
	 * because both tables name the column bookId. The four triggers below follow the same pattern.
	 */
	public static final String CREATE_TRIGGER_TXT_CHAPTER_DELETE = 
			"create trigger IF NOT EXISTS b_tc_delete \n"
			+ " AFTER delete on " + BookTable.TABLE_NAME + " FOR EACH ROW \n"
			+ " begin\n"
			+ " delete from " + TxtChapterTable.TABLE_NAME + " WHERE "+ TxtChapterTable.BOOK_ID +"=old."+ TxtChapterTable.BOOK_ID +";\n"
			+ " end";
	
	public static final String CREATE_TRIGGER_EPUB_SPINE_DELETE = 
			"create trigger IF NOT EXISTS b_es_delete \n"
			+ " AFTER delete on " + BookTable.TABLE_NAME + " FOR EACH ROW \n"
			+ " begin\n"
			+ " delete from " + EpubSpineTable.TABLE_NAME + " WHERE "+ EpubSpineTable.BOOK_ID +"=old."+ EpubSpineTable.BOOK_ID +";\n"
			+ " end";
	
	public static final String CREATE_TRIGGER_EPUB_CHAPTER_DELETE = 
			"create trigger IF NOT EXISTS b_ec_delete \n"
			+ " AFTER delete on " + BookTable.TABLE_NAME + " FOR EACH ROW \n"
			+ " begin\n"
			+ " delete from " + EpubChapterTable.TABLE_NAME + " WHERE "+ EpubChapterTable.BOOK_ID +"=old."+ EpubChapterTable.BOOK_ID +";\n"
			+ " end";
	
	public static final String CREATE_TRIGGER_BOOKMARK_DELETE = 
			"create trigger IF NOT EXISTS b_bk_delete \n"
			+ " AFTER delete on " + BookTable.TABLE_NAME + " FOR EACH ROW \n"
			+ " begin\n"
			+ " delete from " + BookmarkTable.TABLE_NAME + " WHERE "+ BookmarkTable.BOOK_ID +"=old."+ BookmarkTable.BOOK_ID +";\n"
			+ " end";
	
	/**
	 * Each trigger needs a name of its own. With IF NOT EXISTS, an existing trigger of the same
	 * name keeps its old body even if the text here changes.
	 */
	public static final String CREATE_TRIGGER_BOOK_NOTE_DELETE = 
			"create trigger IF NOT EXISTS b_bn_delete \n"
			+ " AFTER delete on " + BookTable.TABLE_NAME + " FOR EACH ROW \n"
			+ " begin\n"
			+ " delete from " + BookNoteTable.TABLE_NAME + " WHERE "+ BookNoteTable.BOOK_ID +"=old."+ BookNoteTable.BOOK_ID +";\n"
			+ " end";
	
	public class ReadingBackgroundMode {
		public static final int DEFAULT_MODE = 0;
		public static final int YELLOW_MODE = 1;
		public static final int BLACK_MODE = 2;
	}
	
	public class MyAction {
		public static final String SHOW_BOOK_BY_CATEGORY = "com.FenveRen.ShareReader.SHOW_BOOK_BY_CATEGORY";
	}
	
	public class OpdsAction {
		public static final String ACTION_TYPE = "OpdsAction";
		public static final String OPDS_ID = "OpdsId";
		public static final String OPDS_NAME = "OpdsName";
		public static final String OPDS_LINK = "OpdsLink";
		public static final int OPDS_EDIT = 0;
		public static final int OPDS_DELETE = 1;
		public static final int OPDS_VIEW = 2;
		public static final int OPDS_NEW = 3;
	}
	
	/**
	 * SETTINGS_NAME is the SharedPreferences file, which the EPUB analyser opens in private mode.
	 */
	public class Settings {
		public static final String SETTINGS_NAME = "sharereader_preferences";
		
		/**
		 * These are placeholder values that can be told apart from real settings: the string
		 * default, and -1 for numbers.
		 */
		public static final String DEFAULT_STRING = "default";
		public static final int DEFAULT_INT = -1;
		public static final float DEFAULT_FLOAT = -1;

		public static final String BACKGROUND = "background";
		public static final String BRIGHTNESS = "brightness";
		public static final String FONT_SIZE = "font_size";
		public static final String FONT_TYPE = "font_type";
		public static final String LINE_HEIGHT = "line_height";
		public static final String PAGE_ANIMATION = "page_animation";
		public static final String PADDING_LEFT = "padding_left";
		public static final String PADDING_RIGHT = "padding_right";
		public static final String FIRST_TIME = "first_time";
		public static final String HISTORY_PATH = "history_path";
		
		/**
		 * These are passed as the fallback argument to the preference getters, so a reader with
		 * nothing saved gets font size 20 and line height 1.5.
		 */
		public static final String default_background = DEFAULT_STRING;
		public static final float default_brightness = 0.5f;
		public static final int default_font_size = 20;
		public static final String default_font_type = DEFAULT_STRING;
		public static final float default_line_height = 1.5f;
		public static final int default_page_animation = 1;
		public static final int default_pleft = 10;
		public static final int default_pright = 10;
		public static final int default_no_first_time = 1;
		
	}
	
	public class PageAnimation {
		public static final int NONE = 0;
		public static final int SLIDE = 1;
	}
	
	/**
	 * The extensions carry a leading dot. MainAnalyser compares them ignoring case, so .EPUB and
	 * .epub pick the same task.
	 */
	public class FileType {
		public static final String EPUB = ".epub";
		public static final String PDF = ".pdf";
		public static final String TXT = ".txt";
	}
	
	public class BookStoreType {
		public static final int OPDS = 0;
		public static final int RESOURCE = 1;
		public static final int DEFAULT = 2;
	}
	
	public class TxtChapterTable {
		public static final String TABLE_NAME = "TxtChapter";
		public static final String TXT_CHAPTER_ID = "txtChapterId";
		public static final String BOOK_ID = "bookId";
		public static final String CHAPTER_INDEX = "chapterIndex";
		public static final String CHAPTER_LEVEL = "chapterLevel";
		public static final String CHAPTER_NAME = "chapterName";
		public static final String CHAPTER_PAGE = "chapterPage";
		public static final String PATH = "path";
		public static final String PAGE_SIZE = "pageSize";
		
	}
	
	public class EpubChapterTable {
		public static final String TABLE_NAME = "EpubChapter";
		public static final String EPUB_CHAPTER_ID = "epubChapterId";
		public static final String BOOK_ID = "bookId";
		public static final String CHAPTER_LEVEL = "chapterLevel";
		public static final String NAV_ID = "navId";
		public static final String PAGE_INDEX = "pageIndex";
		public static final String PLAY_ORDER = "playOrder";
		public static final String SRC = "src";
		public static final String TEXT = "text";
		
	}
	
	public class EpubSpineTable {
		public static final String TABLE_NAME = "EpubSpine";
		public static final String EPUB_SPINE_ID = "epubSpineId";
		public static final String BOOK_ID = "bookId";
		public static final String EPUB_INDEX = "epubIndex";
		public static final String LAST_COMPONENT = "lastComponent";
		public static final String PAGE_COUNT = "pageCount";
		public static final String PAGE_INDEX = "pageIndex";
		public static final String PATH = "path";
		public static final String SPINE_NAME = "spineName";
		
	}
	public class BookStoreTable {
		public static final String TABLE_NAME = "BookStore";
		public static final String BOOK_STORE_ID = "bookStoreId";
		public static final String NAME = "name";
		public static final String LINK = "link";
		public static final String STORE_TYPE = "storeType";
		
	}
	
	public class BookTable {
		public static final String TABLE_NAME = "Book";
		public static final String BOOK_ID = "bookId";
		public static final String CATEGORY_ID = "categoryId";
		public static final String AUTHOR = "author";
		public static final String COVER_IMAGE = "coverImage";
		public static final String CURRENT_PAGE = "currentPage";
		public static final String INSERT_TIME = "insertTime";
		public static final String UPDATE_TIME = "updateTime";
		public static final String NAME = "name";
		public static final String PATH = "path";
		public static final String PUBLISHER = "publisher";
		public static final String STAR = "star";
		public static final String TEXT_ENCODING = "textEncoding";
		public static final String TOTAL_PAGE = "totalPage";
		public static final String SUBJECT = "subject";
		public static final String FONT_SIZE = "fontSize";
		public static final String LINE_HEIGHT = "lineHeight";
		
		public static final String FILE_TYPE = "fileType";
	}
	public class CategoryTable {
		public static final String TABLE_NAME = "Category";
		public static final String CATEGORY_ID = "categoryId";
		public static final String CATEGORY_NAME = "categoryName";
		
	}
	
	public class BookmarkTable {
		public static final String TABLE_NAME = "Bookmark";
		public static final String BOOKMARK_ID = "bookmarkId";
		public static final String BOOK_ID = "bookId";
		public static final String CHAPTER_NAME = "chapterName";
		public static final String INSERT_TIME = "insertTime";
		public static final String PAGE_INDEX = "pageIndex";
		public static final String CHAPTER_PERCENT = "chapterPercent";
		
	}
	
	public class BookNoteTable {
		public static final String TABLE_NAME = "BookNote";
		public static final String NOTE_ID = "noteId";
		public static final String BOOK_ID = "bookId";
		public static final String CHAPTER_INDEX = "chapterIndex";
		public static final String CHAPTER_NAME = "chapterName";
		public static final String INSERT_TIME = "insertTime";
		public static final String NOTE = "note";
		public static final String PAGE_INDEX = "pageIndex";
		public static final String START_PARAGRAPH = "startParagraph";
		public static final String END_PARAGRAPH = "endParagraph";
		public static final String SELECT_CONTEXT = "selectContext";
		public static final String START_OFFSET = "startOffset";
		public static final String END_OFFSET = "endOffset";
		public static final String UPDATE_TIME = "updateTime";
		public static final String CHAPTER_PERCENT = "chapterPercent";
		
	}

	/**
	 * Each DIR_ path is DIR_HOME followed by the matching NAME_ value. Only DIR_HOME ends with a
	 * slash, so adding a file name to any other path needs a separator.
	 */
	public class AppDir {
		public static final String NAME_DOCUMENTS = "documents";
		public static final String NAME_FONTS = "fonts";
		public static final String NAME_TMP = "tmp";
		public static final String NAME_BACKUP = "backup";
		public static final String NAME_HELPERS = "helpers";
			
		public static final String DIR_HOME = "/mnt/sdcard/ShareReader/"; 
		public static final String DIR_DOCUMENTS = "/mnt/sdcard/ShareReader/documents";
		public static final String DIR_FONTS = "/mnt/sdcard/ShareReader/fonts";
		public static final String DIR_TMP = "/mnt/sdcard/ShareReader/tmp";
		public static final String DIR_BACKUP = "/mnt/sdcard/ShareReader/backup";
		public static final String DIR_HELPERS = "/mnt/sdcard/ShareReader/helpers";
	}

	/**
	 * The EPUB analyser divides a document's width by this when the web view reports no page
	 * count. A width of 3200 gives 10 pages before any further trim.
	 */
	public static final int pageWidth = 320;
	
	/**
	 * This is read once, when the class is first initialised.
	 */
	public static final int sysVersion = Build.VERSION.SDK_INT;
	
	/**
	 * These fields can be changed and keep their starting values until assigned. PxScreenWidth
	 * stays 0 until set, and the EPUB analyser trims its estimate only when this value is above
	 * 480.
	 */
	public static int dipScreenHeight = 960;
	public static int dipScreenWidth = 480;
	public static int pxScreenHeight = 0;
	public static int pxScreenWidth = 0;
	
	public static final float leftScale = 0.25f;
	public static final float rightScale = 0.75f;
	
	public static String[] helperBooks = {"helper_wifi_transfer.epub"};
	/**
	 * This stays null until something assigns a list.
	 */
	public static ArrayList<Book> mHelperBookList = null;
	
}
