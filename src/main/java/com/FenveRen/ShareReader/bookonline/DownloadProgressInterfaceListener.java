package com.FenveRen.ShareReader.bookonline;

/**
 * download state listener
 *
 */
public interface DownloadProgressInterfaceListener
{
	/**
	 * index is the position of the download link on the download page.
	 */
	public void notifyDownloadStart(int index);
	/**
	 * progressState is a fraction, where 1.0 means complete.
	 */
	public void notifyDownloadProgress(int index,float progressState);
	public void notifyDownloadEnd(int index);
}
