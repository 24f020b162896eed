/*
 * Plain data holder for one reader note, with a getter and setter per field and no logic. Besides
 * the note text and two timestamps, it records where the note sits: book id, chapter index and
 * name, page index and a fractional chapter position. It also holds the selected text, bounded by
 * start and end paragraph strings and integer offsets.
 */
package com.FenveRen.ShareReader.info;

public class BookNote
{
	private int bookId;
	private int chapterIndex;
	private String chapterName;
	/**
	 * insertTime and updateTime are longs that this class neither fills nor compares.
	 */
	private long insertTime;
	private String note;
	/**
	 * Stays 0 until a caller sets it; nothing here generates ids.
	 */
	private int noteId;
	private int pageIndex;
	/**
	 * The paragraph bounds are strings while the offsets are ints; nothing here checks that start
	 * comes before end.
	 */
	private String startParagraph;
	private String endParagraph;
	private String selectContext;
	private int startOffset;
	private int endOffset;
	private long updateTime;
	private float chapterPercent;
	
	public void setBookId(int bookId) 
	{
		this.bookId = bookId;
	}

	public int getBookId() 
	{
		return bookId;
	}

	public void setChapterIndex(int chapterIndex) 
	{
		this.chapterIndex = chapterIndex;
	}

	public int getChapterIndex() 
	{
		return chapterIndex;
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

	public void setNote(String note)
	{
		this.note = note;
	}

	public String getNote() 
	{
		return note;
	}

	public void setNoteId(int noteId)
	{
		this.noteId = noteId;
	}

	public int getNoteId()
	{
		return noteId;
	}

	public void setPageIndex(int pageIndex) 
	{
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() 
	{
		return pageIndex;
	}
	
	public void setStartParagraph(String startParagraph) 
	{
		this.startParagraph = startParagraph;
	}

	public String getStartParagraph() 
	{
		return startParagraph;
	}
	
	public void setEndParagraph(String endParagraph) 
	{
		this.endParagraph = endParagraph;
	}

	public String getEndParagraph() 
	{
		return endParagraph;
	}
	
	public void setSelectContext(String selectContext) 
	{
		this.selectContext = selectContext;
	}

	public String getSelectContext() 
	{
		return selectContext;
	}

	public void setStartOffset(int startOffset) 
	{
		this.startOffset = startOffset;
	}

	public int getStartOffset()
	{
		return startOffset;
	}
	
	public void setEndOffset(int endOffset)
	{
		this.endOffset = endOffset;
	}

	public int getEndOffset() 
	{
		return endOffset;
	}

	public void setUpdateTime(long updateTime) 
	{
		this.updateTime = updateTime;
	}

	public long getUpdateTime() 
	{
		return updateTime;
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
