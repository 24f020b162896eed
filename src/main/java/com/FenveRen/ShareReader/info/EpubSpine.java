/*
 * Plain data holder for one EPUB spine item, with a getter and setter per field. pageIndex and
 * pageCount start at 0 and keep that value until a caller sets them. BookChapter reads the id,
 * name, book id, index, path and both page values; lastComponent is not read there.
 */
package com.FenveRen.ShareReader.info;

public class EpubSpine {
	
	private int epubSpineId;
	private String spineName;
	private int bookId;
	/**
	 * BookChapter copies this as its chapterIndex.
	 */
	private int epubIndex;
	private String lastComponent;
	private int pageIndex = 0;
	/**
	 * BookChapter copies this as its pageSize.
	 */
	private int pageCount = 0;
	private String path;

	public void setEpubSpineId(int epubSpineId)
	{
		this.epubSpineId = epubSpineId;
	}

	public int getEpubSpineId()
	{
		return this.epubSpineId;
	}

	public void setBookId(int bookId) 
	{
		this.bookId = bookId;
	}

	public int getBookId() 
	{
		return this.bookId;
	}

	public void setEpubIndex(int epubIndex) 
	{
		this.epubIndex = epubIndex;
	}

	public int getEpubIndex() 
	{
		return this.epubIndex;
	}

	public void setLastComponent(String lastComponent) 
	{
		this.lastComponent = lastComponent;
	}

	public String getLastComponent() 
	{
		return this.lastComponent;
	}

	public void setPageIndex(int pageIndex) 
	{
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() 
	{
		return this.pageIndex;
	}

	public void setPageCount(int pageCount) 
	{
		this.pageCount = pageCount;
	}

	public int getPageCount() 
	{
		return this.pageCount;
	}
	
	public void setPath(String path) 
	{
		this.path = path;
	}

	public String getPath() 
	{
		return this.path;
	}

	public void setSpineName(String spineName) 
	{
		this.spineName = spineName;
	}

	public String getSpineName() 
	{
		return this.spineName;
	}
}
