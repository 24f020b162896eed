/*
 * Plain data holder for a saved reading position: owning book, page index, chapter name, a float
 * chapter position and creation time, each with a getter and setter.
 */
package com.FenveRen.ShareReader.info;

public class Bookmark
{
	/**
	 * Stays 0 until a caller sets it; nothing here generates ids.
	 */
	private int bookmarkId;
	private int bookId;
	private int pageIndex;
	private String chapterName;
	private long insertTime;
	private float chapterPercent;
	
	public void setBookmarkId(int bookmarkId)
	{
		this.bookmarkId = bookmarkId;
	}

	public int getBookmarkId()
	{
		return bookmarkId;
	}

	public void setBookId(int bookId)
	{
		this.bookId = bookId;
	}

	public int getBookId()
	{
		return bookId;
	}

	public void setChapterName(String chapterName)
	{
		this.chapterName = chapterName;
	}

	public String getChapterName()
	{
		return chapterName;
	}
	
	public void setInsertTime(long insertTime) 
	{
		this.insertTime = insertTime;
	}

	public long getInsertTime() 
	{
		return insertTime;
	}

	public void setPageIndex(int pageIndex) 
	{
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() 
	{
		return pageIndex;
	}
	
	public void setChapterPercent(float chapterPercent)
	{
		this.chapterPercent = chapterPercent;
	}

	public float getChapterPercent()
	{
		return chapterPercent;
	}
}
