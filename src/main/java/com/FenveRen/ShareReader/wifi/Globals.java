package com.FenveRen.ShareReader.wifi;

import android.content.Context;

import java.io.File;

/**
 * What the Wi-Fi screen and the FTP service share: the application context and the FTP root that
 * the next login gets (the screen sets it on opening and on each switch).
 */
public class Globals {
	/**
	 * Static, so the value lasts until the process ends or it is set again; both fields are null
	 * until first set.
	 */
	private static Context context;
	private static File chrootDir;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		Globals.context = context;
	}

	public static File getChrootDir() {
		return chrootDir;
	}

	public static void setChrootDir(File chrootDir) {
		Globals.chrootDir = chrootDir;
	}
}
