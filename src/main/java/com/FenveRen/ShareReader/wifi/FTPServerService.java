/*
 * Starts one Apache FtpServer on Defaults.portNumber when the service gets a start command, and
 * stops it when the service is destroyed. The server sits in a static field, so isRunning can be
 * asked from anywhere. getWifiIp gives the address clients connect to.
 */
package com.FenveRen.ShareReader.wifi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.FenveRen.ShareReader.util.SRLog;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * The FTP server of the Wi-Fi transfer screen, run by Apache FtpServer: anonymous login with
 * write access, each login confined to Globals.getChrootDir() as it is at that login.
 */
public class FTPServerService extends Service {
	/**
	 * Null before the first start and after onDestroy.
	 */
	private static FtpServer server;

	public static boolean isRunning() {
		return server != null && !server.isStopped();
	}

	/**
	 * The Wi-Fi IPv4 address, or null when there is none; needs no running service.
	 */
	public static InetAddress getWifiIp() {
		WifiManager wifiManager = (WifiManager) Globals.getContext().getSystemService(Context.WIFI_SERVICE);
		// The address arrives as an int with the first octet in its lowest byte; 0 means there is
		// no address.
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		try {
			// Low byte first: 0x0101A8C0 becomes 192.168.1.1.
			return ip == 0 ? null : InetAddress.getByAddress(new byte[] {
					(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
		} catch (UnknownHostException e) {
			return null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start command leaves a running server alone instead of creating a second one.
		if (!isRunning()) {
			try {
				FtpServerFactory factory = new FtpServerFactory();
				ListenerFactory listener = new ListenerFactory();
				listener.setPort(Defaults.portNumber);
				factory.addListener("default", listener.createListener());
				BaseUser anonymous = new BaseUser();
				anonymous.setName("anonymous");
				anonymous.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
				factory.getUserManager().save(anonymous);
				// Runs at each login, so a changed chroot directory applies from the next login
				// on.
				factory.setFileSystem(user -> {
					BaseUser confined = new BaseUser(user);
					confined.setHomeDirectory(Globals.getChrootDir().getAbsolutePath());
					return new NativeFileSystemFactory().createFileSystemView(confined);
				});
				server = factory.createServer();
				server.start();
			} catch (FtpException e) {
				SRLog.e("FTPServerService", e.toString());
			}
		}
		// After the system kills the service, it is not recreated on its own.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (server != null) {
			server.stop();
			// Cleared so that isRunning turns false and the next start command builds a fresh
			// server.
			server = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound; it is only started and stopped.
		return null;
	}
}
