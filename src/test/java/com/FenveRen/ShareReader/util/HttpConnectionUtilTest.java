/*
 * Checks HttpConnectionUtil against an OpdsServer that is made before each test and stopped after
 * it, so every feed and file URL is built from server.base. requestXMLFromHttp turns an OPDS feed
 * into OPDSEntry objects whose links come back as absolute URLs under that base. When a feed is
 * malformed or absent, it returns whatever it parsed, or an empty list. getFileFromHttp writes the
 * fetched file into the documents folder of the mounted test storage and reports start and end
 * through the listener given to the constructor.
 */
package com.FenveRen.ShareReader.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.FenveRen.ShareReader.OpdsServer;
import com.FenveRen.ShareReader.TestStorage;
import com.FenveRen.ShareReader.bookonline.DownloadProgressInterfaceListener;
import com.FenveRen.ShareReader.info.OPDSEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionUtilTest {
    private OpdsServer server;

    @Before
    public void setUp() throws Exception {
        server = new OpdsServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void parsesNavigationAndBookEntriesWithLinksResolved() {
        ArrayList<OPDSEntry> root = new HttpConnectionUtil(server.base + "/root.xml").requestXMLFromHttp();
        assertEquals(1, root.size());
        // The root feed's single navigation entry carries the books feed as a full URL, so the
        // next request can use it unchanged, and it reports zero downloads.
        assertEquals(server.base + "/books.xml", root.get(0).getLink());
        assertEquals(0, root.get(0).getDownloadCounts());

        ArrayList<OPDSEntry> books = new HttpConnectionUtil(root.get(0).getLink()).requestXMLFromHttp();
        assertEquals(2, books.size());
        OPDSEntry lantern = books.get(0);
        assertEquals("The Lantern Keeper", lantern.getTitle());
        assertEquals("Ada Reed", lantern.getAuthor());
        assertEquals(server.base + "/lantern.png", lantern.getThumbnailImageLink());
        // Acquisition links keep feed order: index 0 is the epub and index 1 the pdf, each with
        // its resolved link.
        assertEquals("epub", lantern.getDownloadInfos().get(0).fileType);
        assertEquals(server.base + "/lantern.epub", lantern.getDownloadInfos().get(0).downloadLink);
        assertEquals("pdf", lantern.getDownloadInfos().get(1).fileType);
        assertEquals(server.base + "/lantern.pdf", lantern.getDownloadInfos().get(1).downloadLink);
        // A book entry has no navigation link of its own.
        assertNull(lantern.getLink());
    }

    @Test
    public void malformedEntryOrMissingFeedGivesWhatWasParsed() {
        ArrayList<OPDSEntry> bad = new HttpConnectionUtil(server.base + "/bad.xml").requestXMLFromHttp();
        // bad.xml holds a malformed entry, yet the list still starts with the entry titled First.
        assertEquals("First", bad.get(0).getTitle());
        assertTrue(new HttpConnectionUtil(server.base + "/missing.xml").requestXMLFromHttp().isEmpty());
        // A pdf file rather than a feed also gives an empty list instead of an exception.
        assertTrue(new HttpConnectionUtil(server.base + "/lantern.pdf").requestXMLFromHttp().isEmpty());
    }

    @Test
    public void downloadLandsInDocumentsUnderAFreeNameOnlyWhenMounted() throws Exception {
        TestStorage.mountEmpty();
        File documents = new File(TestStorage.HOME, "documents");
        documents.mkdirs();
        // calls records the listener's start and end callbacks in order, while progress callbacks
        // are ignored.
        final StringBuilder calls = new StringBuilder();
        DownloadProgressInterfaceListener listener = new DownloadProgressInterfaceListener() {
            public void notifyDownloadStart(int index) { calls.append("start" + index + " "); }
            public void notifyDownloadProgress(int index, float state) { }
            public void notifyDownloadEnd(int index) { calls.append("end" + index + " "); }
        };
        HttpConnectionUtil util = new HttpConnectionUtil(server.base + "/lantern.epub", listener);
        // The same title is fetched twice and both runs report start and end. The first copy keeps
        // the plain name with the served bytes, and the second lands beside it under another name,
        // so the folder holds two files.
        util.getFileFromHttp(1, "The Lantern Keeper", "epub");
        util.getFileFromHttp(1, "The Lantern Keeper", "epub");
        assertEquals("start1 end1 start1 end1 ", calls.toString());
        // The expected bytes are read from the stub file the server serves, by a path relative to
        // the working directory.
        byte[] epub = Files.readAllBytes(Paths.get("stubs/opds/lantern.epub"));
        assertArrayEquals(epub, Files.readAllBytes(new File(documents, "The Lantern Keeper.epub").toPath()));
        assertEquals(2, documents.list().length);

        // A link the server does not have is not reported as downloaded, and leaves no file.
        new HttpConnectionUtil(server.base + "/missing.epub", listener).getFileFromHttp(2, "Missing", "epub");
        // start2 with no end2: a failed fetch reports its start only.
        assertEquals("start1 end1 start1 end1 start2 ", calls.toString());
        assertEquals(2, documents.list().length);

        // With storage unmounted the fetch writes nothing, so the count stays at two.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        util.getFileFromHttp(1, "Other", "epub");
        assertEquals(2, documents.list().length);
    }
}
