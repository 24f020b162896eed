/*
 * Starts page analysis for one book by posting an EPUB or TXT task to a handler shared by all
 * instances; any other file type starts nothing. The latest tasks sit in static fields, so
 * clearAnalyser can remove them from the queue if they have not yet run.
 */
package com.FenveRen.ShareReader.data;

import android.content.Context;
import android.os.Handler;

import com.FenveRen.ShareReader.data.Constant.FileType;

public class MainAnalyser {
	
	public static Handler analyserHandler = new Handler();
	public static EpubAnalyserTask epubAnalyserTask;
	public static TxtAnalyserTask txtAnalyserTask;
	
	private Context mContext;
	private int bookId;
	private String fileType;
	
	public MainAnalyser(Context context, int bookId, String fileType) {
		mContext = context;
		this.bookId = bookId;
		this.fileType = fileType;
	}
	
	public void startAnalyser() {
		if (fileType.equalsIgnoreCase(FileType.EPUB)) {
			epubAnalyserTask = new EpubAnalyserTask(mContext, bookId);
			analyserHandler.post(epubAnalyserTask);
		} else if (fileType.equalsIgnoreCase(FileType.TXT)) {
			txtAnalyserTask = new TxtAnalyserTask(mContext, bookId);
			analyserHandler.post(txtAnalyserTask);
		}
	}
	
	public void clearAnalyser() {
		analyserHandler.removeCallbacks(epubAnalyserTask);
		analyserHandler.removeCallbacks(txtAnalyserTask);
	}

}
