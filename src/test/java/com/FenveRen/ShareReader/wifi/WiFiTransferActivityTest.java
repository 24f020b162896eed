/*
 * Robolectric tests for WiFiTransferActivity and the FTPServerService it starts. Each test fakes a
 * connected Wi-Fi network (or leaves it out), builds the screen, and starts the service the screen
 * asked for. It then checks the screen's texts and panels. Through a real FTPClient on loopback,
 * it also checks what the server stores and serves. setUp resets the shared static state (storage,
 * library, Globals context, helper book list and port), so no test depends on what an earlier one
 * left behind.
 */
package com.FenveRen.ShareReader.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.TestStorage;
import com.FenveRen.ShareReader.data.AppData;
import com.FenveRen.ShareReader.data.Constant;
import com.FenveRen.ShareReader.info.Book;
import com.FenveRen.ShareReader.util.SRDBHelper;
import com.FenveRen.ShareReader.view.HtmlViewActivity;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class WiFiTransferActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestStorage.mountEmpty();
        new AppData().initialize(app); // the library as the app's start leaves it, before any upload
        // Both are static, so without this reset a context or helper list set in one test would
        // carry into the next.
        Globals.setContext(null);
        Constant.mHelperBookList = null;
        // Port 0 makes the system pick a free port; the socket is closed before the server binds
        // it, so the port is only likely, not certain, to still be free.
        try (ServerSocket socket = new ServerSocket(0)) {
            Defaults.portNumber = socket.getLocalPort();
        }
    }

    private ActivityController<WiFiTransferActivity> startScreen(boolean wifi) {
        if (wifi) {
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        }
        return Robolectric.buildActivity(WiFiTransferActivity.class).setup();
    }

    private ServiceController<FTPServerService> startedService() {
        // Robolectric records the screen's startService intent instead of running it; this takes
        // that intent and delivers it with startId 1, so it must come after startScreen or there
        // is no intent to take.
        return Robolectric.buildService(FTPServerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private static String text(WiFiTransferActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Passive mode makes the client open each data connection to the server, which storeFile and
     * directory commands over loopback need.
     */
    private static FTPClient login() throws Exception {
        FTPClient ftp = new FTPClient();
        ftp.connect(InetAddress.getLoopbackAddress(), Defaults.portNumber);
        assertTrue(ftp.login("anonymous", "reader@example.org"));
        ftp.enterLocalPassiveMode();
        return ftp;
    }

    @Test
    public void receivesABookOverFtpIntoDocumentsAndOnTheShelf() throws Exception {
        ActivityController<WiFiTransferActivity> controller = startScreen(true);
        WiFiTransferActivity screen = controller.get();
        ServiceController<FTPServerService> service = startedService().startCommand(0, 2);
        assertEquals(app.getString(R.string.wifi_transfer_activated_info), text(screen, R.id.tv_wifi_transfer_info));
        assertEquals("ftp://127.0.0.1:" + Defaults.portNumber, text(screen, R.id.tv_wifi_transfer_ftp_address));

        FTPClient ftp = login();
        assertTrue(ftp.storeFile("Uploaded.epub", new ByteArrayInputStream("a book".getBytes())));
        assertTrue(ftp.storeFile("Notes.txt", new ByteArrayInputStream("Chapter 1\nSome plain text.\n".getBytes())));
        ftp.disconnect();
        // Only the epub is checked on disk; the text file is checked through the database below.
        assertTrue(new File(TestStorage.HOME, "documents/Uploaded.epub").isFile());

        // Destroying the screen records a stop of the service, checked on the next line, before
        // the shelf is read.
        controller.destroy();
        assertEquals(FTPServerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        SRDBHelper db = new SRDBHelper(app);
        boolean onShelf = false;
        for (Book book : db.getAllBooks(null)) {
            onShelf |= book.getName().equals("Uploaded");
        }
        assertTrue(onShelf);
        int notes = db.getBookIdByPath(new File(TestStorage.HOME, "documents/Notes.txt").getPath());
        // The text book is not yet readable when destroy returns, so this polls up to 100 times 50
        // ms, about 5 s, before the final assert.
        for (int i = 0; i < 100 && !db.isUserCanReadBook(notes, ".txt"); i++) {
            Thread.sleep(50);
        }
        assertTrue(db.isUserCanReadBook(notes, ".txt"));
        service.destroy();
        assertFalse(FTPServerService.isRunning());
    }

    @Test
    public void rootSwitchServesTheWholeCardFromTheNextLoginUntilTheScreenOpensAgain() throws Exception {
        WiFiTransferActivity screen = startScreen(true).get();
        ServiceController<FTPServerService> service = startedService();
        // Clicking panel three switches the server root to the whole card, so the later login can
        // enter ShareReader/documents, a path that exists only below the card root.
        screen.findViewById(R.id.rl_wifi_transfer_panel_three_activated).performClick();
        assertEquals(app.getString(R.string.wifi_transfer_activated_sdcard), text(screen, R.id.btn_wifi_transfer_activated_flag));
        assertEquals(app.getString(R.string.wifi_transfer_activated_rootdir_changed), ShadowToast.getTextOfLatestToast());
        FTPClient ftp = login();
        assertTrue(ftp.changeWorkingDirectory("ShareReader/documents"));
        ftp.disconnect();
        service.destroy();

        // Opening the screen again puts the root back to the documents folder, whatever the switch
        // had set.
        startScreen(true);
        assertEquals(new File("/mnt/sdcard/ShareReader/documents"), Globals.getChrootDir());
    }

    @Test
    public void withoutWifiOrCardTheScreenSaysWhyAndStopsTheServer() {
        WiFiTransferActivity screen = startScreen(false).get();
        assertEquals(app.getString(R.string.wifi_transfer_wifi_not_activated_sub_info), text(screen, R.id.tv_wifi_transfer_sub_info));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_wifi_transfer_panel_two_not_activated).getVisibility());
        assertEquals(FTPServerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        screen.findViewById(R.id.btn_wifi_transfer_settings).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        // Wi-Fi is connected this time, but the card is unmounted, so the screen shows the USB
        // reason and hides the activated panel instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        screen = startScreen(true).get();
        assertEquals(app.getString(R.string.wifi_transfer_usb_not_activated_sub_info), text(screen, R.id.tv_wifi_transfer_sub_info));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_wifi_transfer_panel_two_activated).getVisibility());
    }

    @Test
    public void helpOpensTheHelperBookInTheReader() {
        WiFiTransferActivity screen = startScreen(false).get();
        screen.findViewById(R.id.toolbar_wifitransfer_help).performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(HtmlViewActivity.class.getName(), reader.getComponent().getClassName());
        // The help click opens the first of Constant.helperBooks, looked up by its path under
        // helpers; the default of -1 makes a missing extra fail the comparison.
        assertEquals(new SRDBHelper(app).getBookIdByPath("/mnt/sdcard/ShareReader/helpers/" + Constant.helperBooks[0]),
                reader.getIntExtra("bookId", -1));
    }
}
