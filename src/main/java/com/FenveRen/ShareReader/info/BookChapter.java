/*
 * Gives the reader one chapter shape for EPUB spine items, EPUB table-of-contents entries, text
 * chapters and PDF chapters. The constructor picks a copy routine by the runtime type of its
 * argument. Each routine copies only what its source offers, and the remaining fields keep Java
 * defaults of 0 or null. An argument of any other type, or null, leaves every field at its
 * default.
 */
package com.FenveRen.ShareReader.info;

public class BookChapter
{
	private int bookId;
	private int subBookId;
	private String path;
	private int pageSize;
	private int pageIndex;
	private String chapterName;
	private int chapterIndex;
	private int chapterLevel;
	private String fileType;

	public BookChapter(Object chapter,String filetype)
	{
		if (chapter instanceof EpubSpine) 
		{
			receiveEpubSpine((EpubSpine)chapter);
		}
		else if (chapter instanceof EpubChapter) 
		{
			receiveEpubChapter((EpubChapter)chapter);
		}
		else if (chapter instanceof TxtChapter) 
		{
			receiveTxtChapter((TxtChapter)chapter);
		}
		else if (chapter instanceof PdfChapter) 
		{
			receivePdfChapter((PdfChapter)chapter);
		}
	}

	public void setBookId(int bookId)
	{
		this.bookId = bookId;
	}

	public int getBookId()
	{
		return this.bookId;
	}

	public void setSubBookId(int subBookId)
	{
		this.subBookId = subBookId;
	}

	public int getSubBookId()
	{
		return this.subBookId;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getPath()
	{
		return this.path;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public int getPageSize()
	{
		return this.pageSize;
	}

	public void setPageIndex(int pageIndex)
	{
		this.pageIndex = pageIndex;
	}

	public int getPageIndex()
	{
		return this.pageIndex;
	}

	public void setChapterName(String chapterName)
	{
		this.chapterName = chapterName;
	}

	public String getChapterName()
	{
		return this.chapterName;
	}

	public void setChapterIndex(int chapterIndex)
	{
		this.chapterIndex = chapterIndex;
	}

	public int getChapterIndex()
	{
		return this.chapterIndex;
	}

	public void setChapterLevel(int chapterLevel)
	{
		this.chapterLevel = chapterLevel;
	}

	public int getChapterLevel()
	{
		return this.chapterLevel;
	}

	private void receiveEpubSpine(EpubSpine es)
	{
		this.bookId = es.getBookId();
		this.subBookId = es.getEpubSpineId();
		this.path = es.getPath();
		// For spine items the page count becomes pageSize and the spine position becomes
		// chapterIndex.
		this.pageSize = es.getPageCount();
		this.pageIndex = es.getPageIndex();
		this.chapterIndex = es.getEpubIndex();
		this.chapterName = es.getSpineName();
	}

	private void receiveEpubChapter(EpubChapter ec)
	{
		this.bookId = ec.getBookId();
		// Table-of-contents entries carry no page count, so pageSize stays 0; playOrder serves as
		// chapterIndex and src as path.
		this.subBookId = ec.getEpubChapterId();
		this.path = ec.getSrc();
		this.pageIndex = ec.getPageIndex();
		this.chapterIndex = ec.getPlayOrder();
		this.chapterName = ec.getText();
	}

	private void receiveTxtChapter(TxtChapter tc)
	{
		this.bookId = tc.getBookId();
		this.subBookId = tc.getTxtChapterId();
		this.path = tc.getPath();
		this.pageSize =  tc.getPageSize();
		// chapterPage is the chapter's first page in the book, which TxtAnalyserTask computes as
		// the sum of the earlier chapters' page counts.
		this.pageIndex = tc.getChapterPage();
		this.chapterIndex = tc.getChapterIndex();
		this.chapterName = tc.getChapterName();
		this.chapterLevel = tc.getChapterLevel();
	}

	private void receivePdfChapter(PdfChapter pc)
	{
		// PDF chapters supply no path, sub-id, page count or index, so those stay null or 0.
		this.bookId = pc.getBookId();
		this.pageIndex = pc.getChapterPage();
		this.chapterName = pc.getChapterName(); 
		this.chapterLevel = pc.getChapterLevel();
	}
}
