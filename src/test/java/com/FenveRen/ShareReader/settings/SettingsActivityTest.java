/*
 * Tests SettingsActivity as the TXT reader HtmlViewActivity starts it from its bottom menu, and
 * the sub-screens it opens for line height, background, font type and page animation. settings()
 * writes a one-chapter book with its Book and TxtChapter rows, opens the reader on it and builds
 * settings from the request the reader made; choose() plays one sub-screen round trip and
 * returnToReader hands the settings result back. Checks read sharereader_preferences and the HTML
 * that the reader's static WebView loaded last.
 */
package com.FenveRen.ShareReader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static android.app.Activity.RESULT_OK;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.TestStorage;
import com.FenveRen.ShareReader.data.Constant;
import com.FenveRen.ShareReader.util.SRDBHelper;
import com.FenveRen.ShareReader.view.HtmlViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The back and done toolbar ids that the sub-screens in these tests share, so choose() can
     * press the same id on each.
     */
    private static final int BACK = R.id.toolbar_sub_settings_back, DONE = R.id.toolbar_sub_settings_done;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = ctx.getSharedPreferences("sharereader_preferences", Context.MODE_PRIVATE);
    private ActivityController<HtmlViewActivity> reader;
    private ActivityController<SettingsActivity> controller;

    /**
     * Takes alternating column names and values and stores each value as its String form, so
     * values("name", "Book", "insertTime", 1) gives name="Book" and insertTime="1"; an odd count
     * throws on the missing value.
     */
    private static ContentValues values(Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2)
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        return values;
    }

    /** Opens a one-chapter, two-page TXT book and starts settings from the reader's bottom menu. */
    private SettingsActivity settings() throws Exception {
        TestStorage.mountEmpty();
        File chapter = new File(TestStorage.HOME, "book/chapter.html");
        chapter.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(chapter);
        writer.write("<html><head></head><body><p>text</p></body></html>");
        writer.close();
        SRDBHelper db = new SRDBHelper(ctx);
        db.insertTableItems("Book", values("name", "Book", "path", chapter, "fileType", ".txt", "insertTime", 1, "totalPage", 2));
        // The chapter file doubles as the book path, which is the key getBookIdByPath looks up.
        int bookId = db.getBookIdByPath(chapter.getPath());
        db.insertTableItems("TxtChapter", values("bookId", bookId, "chapterIndex", 0, "chapterName", "one",
                "chapterPage", 0, "pageSize", 2, "path", chapter));
        db.close();
        reader = Robolectric.buildActivity(HtmlViewActivity.class, new Intent(ctx, HtmlViewActivity.class)
                .putExtra("bookId", bookId).putExtra("name", "Book").putExtra("isChanged", false)).setup();
        ((GridView) reader.get().findViewById(R.id.gv_toolbar_bottom_menu)).performItemClick(null, 1, 1);
        // Bottom menu item 1 requests settings; peek leaves the request queued so returnToReader
        // can take it later with getNextStartedActivityForResult.
        controller = Robolectric.buildActivity(SettingsActivity.class, shadowOf(reader.get()).peekNextStartedActivityForResult().intent).setup();
        return controller.get();
    }

    /** Hands the settings result to the reader, which comes back to the front. */
    private void returnToReader() {
        // Gives the reader the settings result, then runs it from pause to resume as when it
        // returns to the front, and drains the looper so the work it posts runs before the checks.
        ShadowActivity shadow = shadowOf(reader.get());
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, RESULT_OK, shadowOf(controller.get()).getResultIntent());
        reader.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the sub-screen that a settings row starts, taps list row {@code row} (none if -1),
     *  presses {@code button} and hands the sub-screen's result back to settings. */
    private Intent choose(SettingsActivity s, int rowView, int list, int row, int button) throws Exception {
        s.findViewById(rowView).performClick();
        controller.pause(); // the sub-screen covers settings, which saves as it pauses
        // The request's component names the sub-screen class, loaded by name so one helper serves
        // every settings row.
        Intent request = shadowOf(s).getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(request.getComponent().getClassName());
        Activity sub = Robolectric.buildActivity(type, request).setup().get();
        // A row of -1 skips the list, so the button answers with whatever the sub-screen started
        // with.
        if (row >= 0) {
            ((ListView) sub.findViewById(list)).performItemClick(null, row, row);
        }
        sub.findViewById(button).performClick();
        // The result reaches settings before it resumes, the order onActivityResult and onResume
        // follow on the platform.
        shadowOf(s).receiveResult(request, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        controller.resume();
        return request;
    }

    private String label(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The data of the last loadDataWithBaseURL call, so it shows the latest render of the page.
     */
    private String page() {
        return shadowOf(HtmlViewActivity.mWebView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void fontSizeAndBrightnessAreAppliedAndLeavingRendersAndPaginatesAgain() throws Exception {
        SettingsActivity s = settings();
        ((SeekBar) s.findViewById(R.id.sb_fontSize)).setProgress(14);
        ((SeekBar) s.findViewById(R.id.sb_brightness)).setProgress(8);
        assertEquals(24, prefs.getInt("font_size", 0));
        assertEquals(1.0f, s.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(1.0f, prefs.getFloat("brightness", 0), 0.001f);
        s.findViewById(R.id.toolbar_settings_back).performClick();
        assertTrue(s.isFinishing());
        assertTrue(page().contains("font-size: 24px"));
        returnToReader();
        assertTrue(label(reader.get(), R.id.tv_pagenumber).startsWith(ctx.getString(R.string.info_content_analysing)));
    }

    @Test
    public void lineHeightChoiceComesBackIsSavedAndClosesSettings() throws Exception {
        SettingsActivity s = settings();
        choose(s, R.id.lineHeightSubPannel, R.id.lv_LineHeight, 2, DONE);
        assertEquals("2.0", label(s, R.id.tv_lineHeight_content));
        assertEquals(2.0f, prefs.getFloat("line_height", 0), 0);
        assertTrue(s.isFinishing());
        assertTrue(shadowOf(s).getResultIntent().getBooleanExtra("doAnalysing", false));
        assertTrue(page().contains("line-height: 2.0"));
    }

    @Test
    public void backgroundChosenWithDoneIsSavedAndAppliedByTheReader() throws Exception {
        prefs.edit().putString("background", "black").commit();
        SettingsActivity s = settings();
        choose(s, R.id.backgroundSubPannel, R.id.lv_background, 1, DONE);
        assertTrue(s.isFinishing());
        controller.pause();
        assertEquals("yellow", prefs.getString("background", null));
        returnToReader();
        assertEquals(R.drawable.background_yellow,
                shadowOf(reader.get().findViewById(R.id.rl_html_view).getBackground()).getCreatedFromResId());
    }

    @Test
    public void fontTypeListsTheFontsFolderAndSavesTheChoice() throws Exception {
        SettingsActivity s = settings();
        // The fonts folder is filled after settings opens and before the sub-screen starts, which
        // is when its list is read; row 1 then picks serif.ttf.
        new File(Constant.AppDir.DIR_FONTS).mkdirs();
        new File(Constant.AppDir.DIR_FONTS, "serif.ttf").createNewFile();
        choose(s, R.id.fontTypeSubPannel, R.id.lv_fontType, 1, DONE);
        assertEquals("serif.ttf", label(s, R.id.tv_fontType_content));
        controller.pause();
        assertEquals("serif.ttf", prefs.getString("font_type", null));
    }

    @Test
    public void pageAnimationChoiceIsSavedAndTurnsThePage() throws Exception {
        prefs.edit().putInt("page_animation", Constant.PageAnimation.SLIDE).commit();
        SettingsActivity s = settings();
        Intent request = choose(s, R.id.pageAnimationSubPannel, R.id.lv_pageanimation, 0, DONE);
        assertEquals(Constant.PageAnimation.SLIDE, request.getIntExtra("page_animation", -1));
        assertEquals(Constant.PageAnimation.NONE, prefs.getInt("page_animation", -1));
        assertTrue(s.isFinishing());
        returnToReader();
        HtmlViewActivity.mWebView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0));
        assertEquals("javascript:showPage(1,0,false)", shadowOf(HtmlViewActivity.mWebView).getLastLoadedUrl());
    }

    @Test
    public void backWithoutAChoiceKeepsTheOldValues() throws Exception {
        prefs.edit().putFloat("line_height", 1.2f).putString("background", "black").putString("font_type", "serif.ttf")
                .putInt("page_animation", Constant.PageAnimation.NONE).commit();
        SettingsActivity s = settings();
        choose(s, R.id.lineHeightSubPannel, 0, -1, BACK);
        choose(s, R.id.backgroundSubPannel, 0, -1, BACK);
        choose(s, R.id.fontTypeSubPannel, 0, -1, BACK);
        choose(s, R.id.pageAnimationSubPannel, 0, -1, BACK);
        controller.pause();
        assertEquals(1.2f, prefs.getFloat("line_height", 0), 0);
        assertEquals("black", prefs.getString("background", null));
        assertEquals("serif.ttf", prefs.getString("font_type", null));
        assertEquals(Constant.PageAnimation.NONE, prefs.getInt("page_animation", -1));
    }

    @Test
    public void backgroundDoneWithoutALabelOrARowReturnsTheDefault() {
        // Built on an empty intent with no row picked, done answers backgroundName "default".
        SettingsBackgroundActivity b = Robolectric.buildActivity(SettingsBackgroundActivity.class, new Intent()).setup().get();
        b.findViewById(DONE).performClick();
        assertEquals("default", shadowOf(b).getResultIntent().getStringExtra("backgroundName"));
    }

    @Test
    public void unknownStoredValuesFallBackToTheDefaults() throws Exception {
        prefs.edit().putFloat("line_height", 1.8f).putString("background", "blue").commit();
        SettingsActivity s = settings();
        assertEquals(ctx.getString(R.string.background_default), label(s, R.id.tv_background_content));
        choose(s, R.id.lineHeightSubPannel, 0, -1, BACK);
        assertEquals("1.5", label(s, R.id.tv_lineHeight_content));
    }
}
