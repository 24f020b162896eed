package com.FenveRen.ShareReader.wifi;

/**
 * Settings of the FTP server.
 */
public class Defaults {
	// the port the server listens on and the screen shows
	public static int portNumber = 2121;
}
