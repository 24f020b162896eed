/*
 * Holds one entry from an OPDS catalog feed: strings for id, title, link, update time, image
 * links, content and author, plus a list of download options. The constructor creates the list and
 * no member replaces it, so it is never null. Options are added one at a time as file type and
 * link pairs, and a count of them is available.
 */
package com.FenveRen.ShareReader.info;

import java.util.ArrayList;

public class OPDSEntry
{
	private String entryId;
	private String title;
	private String link;
	/**
	 * Kept as the raw string, not parsed into a time.
	 */
	private String updateTime;
	private String imageLink;
	private String thumbnailImageLink;
	private String content;
	private String author;
	private ArrayList<DownloadInfo> downloadInfoList = null;

	public OPDSEntry()
	{
		downloadInfoList = new ArrayList<DownloadInfo>();
	}

	public void setEntryId(String entryId)
	{
		this.entryId = entryId;
	}

	public String getEntryId()
	{
		return this.entryId;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setLink(String link)
	{
		this.link = link;
	}

	public String getLink()
	{
		return this.link;
	}

	public void setUpdateTime(String updateTime)
	{
		this.updateTime = updateTime;
	}

	public String getUpdateTime()
	{
		return this.updateTime;
	}

	public void setImageLink(String imageLink)
	{
		this.imageLink = imageLink;
	}

	public String getImageLink()
	{
		return this.imageLink;
	}
	
	public void setThumbnailImageLink(String thumbnailImageLink)
	{
		this.thumbnailImageLink = thumbnailImageLink;
	}

	public String getThumbnailImageLink()
	{
		return this.thumbnailImageLink;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getContent()
	{
		return this.content;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public String getAuthor()
	{
		return this.author;
	}

	/**
	 * Appends a file type and link pair; duplicates are kept and insertion order is preserved.
	 */
	public void addDownloadInfo(String fileType, String downloadLink)
	{
		downloadInfoList.add(new DownloadInfo(fileType,downloadLink));
	}

	/**
	 * Returns the entry's own list, not a copy, so changes made by the caller show up in the
	 * entry.
	 */
	public ArrayList<DownloadInfo> getDownloadInfos()
	{
		return downloadInfoList;
	}

	public int getDownloadCounts()
	{
		// Number of download options added so far; 0 for a new entry.
		return downloadInfoList.size();
	}
}
