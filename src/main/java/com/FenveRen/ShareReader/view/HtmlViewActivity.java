/*
 * Runs the full-screen reading screen for one book. onCreate wires the toolbars, the page seek
 * bar, the bottom grid menu and the custom web view, then showWebView reads the launching intent's
 * extras and initialises the web view for the book. Most widgets and the book id sit in static
 * fields so that the web view and other classes can call the static helpers (setPageNumber,
 * showToolbars, showBookmark, setAnalysingProgress) to update the screen, which means onCreate
 * must run before any of them. Battery and minute-tick receivers keep the status line current and
 * are unregistered in onDestroy, which also saves the current page.
 */
package com.FenveRen.ShareReader.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.FenveRen.ShareReader.BaseFullScreenActivity;
import com.FenveRen.ShareReader.MainActivity;
import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.adapter.BottomAdapter;
import com.FenveRen.ShareReader.data.Constant;
import com.FenveRen.ShareReader.data.MainAnalyser;
import com.FenveRen.ShareReader.selection.QuickAction;
import com.FenveRen.ShareReader.settings.SettingsActivity;
import com.FenveRen.ShareReader.util.DensityUtil;
import com.FenveRen.ShareReader.util.SRDBHelper;
import com.FenveRen.ShareReader.util.SRLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Extends the full-screen base activity, whose settings preferences and lParams window attributes
 * are used by onStart and doBackground.
 */
public class HtmlViewActivity extends BaseFullScreenActivity {
	
	// 原Html显示主界面布局 
	private RelativeLayout htmlViewRelativeLayout;
	
	// 上方Toolbar界面布局
	private static RelativeLayout topPanel;
	// 下方Toolbar界面布局
	private static RelativeLayout bottomPanel;
	// 显示页码控制界面布局(使用滑动控制条)
	private static RelativeLayout pageNumberPanel;
	
	// 用于显示Html的WebView
	public static MyWebView mWebView = null;
	
	// 选文标注菜单
	public static QuickAction mContextMenu;
	
	// 浮动显示页码Text View
	private static TextView floatPageNumberTextView;
	
	// 底部显示页码Text View
	private static TextView pageNumberTextView;
	/**
	 * Shows the book name taken from the launching intent's "name" extra.
	 */
	private static TextView topTitleTextView;
	
	/**
	 * Application context set in onCreate; the static helpers use it for dip conversion, toasts
	 * and database access, so they depend on onCreate having run.
	 */
	private static Context mContext;
	
	// 上方第一个按钮 
	private static ImageView topMenuHome;
	/**
	 * Bookmark button that is always shown; tapping it toggles the current page's bookmark, while
	 * topMenuBookmarkYes is the overlay shown when the page is bookmarked.
	 */
	private static ImageView topMenuBookmarkNo;
	// 上方第二个按钮 
	private static ImageView topMenuBookmarkYes;
	
	// 调整阅读页位置滑动控制条
	private static SeekBar progressSeekBar;	
	
	// 电池电量背景
	private ImageView batteryBackgroundImageView;
	// 电池电量显示
	private ImageView batteryLevelImageView;
	// 当前时间的显示
	private TextView timeTextView;
	// 当前章节阅读状况统计
	private static TextView chapterCountLeftTextView;
	/**
	 * Status text that doBackground recolours to match the reading background.
	 */
	private static TextView chapterStatusTextView;
	
	// 手机电池状态监听工具
	private BroadcastReceiver batteryLevelReceiver;
	// 手机电池状态过滤器
	private IntentFilter batteryLevelFilter;
	// 当前时间状态的监听工具
	private BroadcastReceiver timeReceiver;
	// 时间状态过滤器
	private IntentFilter timeFilter;
	
	/**
	 * Three dividers placed at quarter screen widths in onCreate so they fall between the four
	 * bottom grid buttons.
	 */
	private ImageView oneSeparatorImageView;
	private ImageView twoSeparatorImageView;
	private ImageView threeSeparatorImageView;
	
	/**
	 * Display width in pixels, the span across which the floating page label is placed.
	 */
	private static int pxWidth;
	// 底部Toolbar显示Grid View
	private GridView bottomMenuGridView;
	
	/**
	 * Display size passed to the web view's init; captured in onCreate just before showWebView.
	 */
	private int height;
	private int width;
	
    /**
     * Book being shown, read from the intent extras and left at -1 when absent; static so
     * isBookmarkPage can query the database.
     */
    private static int bookId = -1;

	private static ProgressBar centerProgressBar;

	/**
	 * Handler given to the web view in showWebView; message 0 closes the text-selection menu if
	 * one exists, and other codes are ignored.
	 */
	public class HtmlViewUpdateUiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 关闭选文标注菜单
			case 0:
				if (mContextMenu != null) {
					  SRLog.e("MyDismiss", "HtmlViewUpdateUiHandler");
					mContextMenu.dismiss();
				}
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_html_view);
		
		// Holding the application context rather than the activity keeps this static field from
		// referring to the activity itself.
		mContext = getApplicationContext();
		pxWidth = getWindowManager().getDefaultDisplay().getWidth();

		// Main View
		htmlViewRelativeLayout = (RelativeLayout) findViewById(R.id.rl_html_view);
		
		// Toolbar Panels
		topPanel = (RelativeLayout) findViewById(R.id.rl_toolbar_top_panel);
		bottomPanel = (RelativeLayout) findViewById(R.id.rl_toolbar_bottom_panel);
		
		pageNumberPanel = (RelativeLayout) findViewById(R.id.rl_pagenumber_pannel);
		// Moves the panel to the end of its parent's child order so it is drawn above its
		// siblings.
		pageNumberPanel.bringToFront();
		pageNumberTextView = (TextView) findViewById(R.id.tv_pagenumber);
		floatPageNumberTextView = (TextView) findViewById(R.id.tv_float_pagenumber);
		progressSeekBar = (SeekBar) findViewById(R.id.sb_progress);
		
		mWebView = (MyWebView) findViewById(R.id.my_webview);
		// Scrollbars and built-in zoom controls are turned off and JavaScript is enabled for the
		// pages the web view shows.
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setHorizontalScrollbarOverlay(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setVerticalScrollbarOverlay(false);
		mWebView.setScrollbarFadingEnabled(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		centerProgressBar = (ProgressBar) findViewById(R.id.center_progressbar);

		// add home function in toolbar
		topMenuHome = (ImageView) findViewById(R.id.iv_toolbar_top_home);
		topMenuHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes the activity 500 ms after the tap.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(HtmlViewActivity.this, MainActivity.class);

						finish();
					}
				}, 500);
			}
		});
		
		// Swaps in the pressed home image while the finger is down; returning false lets the click
		// listener above still receive the tap.
		topMenuHome.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					topMenuHome.setImageResource(R.drawable.toolbar_home_pressed);
					break;
				case MotionEvent.ACTION_UP:
					topMenuHome.setImageResource(R.drawable.toolbar_home);
					break;
				}
				return false;
			}
		});

		// add title display in toolbar
		topTitleTextView = (TextView) findViewById(R.id.tv_toolbar_top_title);

		topMenuBookmarkNo = (ImageView) findViewById(R.id.iv_toolbar_top_bookmark_no);
		// While the web view is still analysing the book a toast is shown instead; otherwise the
		// page's bookmark state is read from the database and flipped, with the Yes overlay
		// tracking the new state.
		topMenuBookmarkNo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mWebView.isAnalysing()) {
					Toast.makeText(mContext, R.string.info_waiting_for_analysing_done, Toast.LENGTH_SHORT).show();
				} else { 
					if (isBookmarkPage()) {
						topMenuBookmarkYes.setVisibility(View.INVISIBLE);
						mWebView.cancelBookmark();
					} else {
						topMenuBookmarkYes.setVisibility(View.VISIBLE);
						mWebView.saveBookmark();
					}
				}
			}
		});
		
		topMenuBookmarkYes = (ImageView) findViewById(R.id.iv_toolbar_top_bookmark_yes);
		

		// add buttons in bottom toolbar
		ArrayList<Integer> item_images = new ArrayList<Integer>();
		// The order of these images sets grid positions 0 to 3, which the item click switch below
		// maps to contents, settings, back and next; reordering them changes which action each
		// button runs.
		item_images.add(R.drawable.toolbar_bottom_contents);
		item_images.add(R.drawable.toolbar_bottom_settings);
		item_images.add(R.drawable.toolbar_bottom_prev);
		item_images.add(R.drawable.toolbar_bottom_next);
		
		// 60 dp square cells, converted to pixels for the adapter's image layout.
		int hh = DensityUtil.dip2px(mContext, 60.0f);
		int ww = DensityUtil.dip2px(mContext, 60.0f);
		
	    ViewGroup.LayoutParams lp_images = new ViewGroup.LayoutParams(ww, hh);
	    BottomAdapter bottomAdapter = new BottomAdapter(
	            getApplicationContext(), item_images, null, lp_images, null);
	   
	    bottomMenuGridView = (GridView) findViewById(R.id.gv_toolbar_bottom_menu);
	    bottomMenuGridView.setAdapter(bottomAdapter);
	    bottomMenuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
	    		// 根据选择不同的按钮进行不同的跳转处理，0为"目录"；1为“设定”；2为“上一页”；3为“下一页”。
	    		switch (position) {
	    		case 0: {
	    			showContents();
	    			break;
	    		}
	    		case 1: {
	    			showSettings();
	    			break;
	    		}
	    		case 2: {
	    			showBackStackView();
	    			break;
	    		}
	    		case 3: {
	    			showNextStackView();
	    			break;
	    		}
	    		default:
	    			break;
	    		}
	    	}
	    });
	    
		oneSeparatorImageView = (ImageView) findViewById(R.id.iv_toolbar_bottom_separator_one);
		RelativeLayout.LayoutParams tmpLayoutParams = (RelativeLayout.LayoutParams) oneSeparatorImageView.getLayoutParams();
		// For example, on a 720 px wide screen the dividers sit at 180, 360 and 540 px.
		tmpLayoutParams.leftMargin = Constant.pxScreenWidth / 4;
		oneSeparatorImageView.setLayoutParams(tmpLayoutParams);
		twoSeparatorImageView = (ImageView) findViewById(R.id.iv_toolbar_bottom_separator_two);
		tmpLayoutParams = (RelativeLayout.LayoutParams) twoSeparatorImageView.getLayoutParams();
		tmpLayoutParams.leftMargin = Constant.pxScreenWidth / 4 * 2;
		twoSeparatorImageView.setLayoutParams(tmpLayoutParams);
		threeSeparatorImageView = (ImageView) findViewById(R.id.iv_toolbar_bottom_separator_three);
		tmpLayoutParams = (RelativeLayout.LayoutParams) threeSeparatorImageView.getLayoutParams();
		tmpLayoutParams.leftMargin = Constant.pxScreenWidth / 4 * 3;
		threeSeparatorImageView.setLayoutParams(tmpLayoutParams);
	    
		oneSeparatorImageView.bringToFront();
		twoSeparatorImageView.bringToFront();
		threeSeparatorImageView.bringToFront();
		
		progressSeekBar.bringToFront();
		progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Previews the target page while dragging: progress 0 to 9999 becomes 1 to 10000,
			// taken as a fraction of the total page count and rounded. With 250 pages and progress
			// 4999, 5000/10000 × 250 + 0.5 = 125.5 gives page 125. Only the labels change here,
			// and nothing happens while the total is still 0.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int newPercent = seekBar.getProgress() + 1; //1 - 10000
				int totalPage = mWebView.getTotalPage();
				if (totalPage > 0) {
					int gotoPage = (int) (((float)newPercent / 10000.0f) * totalPage + 0.5f);
					setPageNumber(gotoPage, totalPage);
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// On release the pending hide is cancelled, and the web view jumps to the page
			// converted to zero-based. A very small fraction can round to page 0, which is
			// skipped. The floating label is then scheduled to hide after 2 seconds.
			public void onStopTrackingTouch(SeekBar seekBar) {
				hideFloatPageNumberHandler.removeCallbacks(hideFloatPageNumberRunnable);
				int newPercent = seekBar.getProgress() + 1; //1 - 10000
				int totalPage = mWebView.getTotalPage();
				if (totalPage > 0) {
					int gotoPage = (int) (((float)newPercent / 10000.0f) * totalPage + 0.5f);
					if (gotoPage > 0)
						mWebView.showBookViewByPosition(gotoPage - 1);
				}
				hideFloatPageNumberHandler.postDelayed(hideFloatPageNumberRunnable, 2 * 1000);
			}
		});
		
		batteryBackgroundImageView = (ImageView)findViewById(R.id.iv_battery_background);
		timeTextView = (TextView)findViewById(R.id.tv_time);
		chapterStatusTextView = (TextView)findViewById(R.id.tv_chapter_status);
		
		// Both receivers registered here are unregistered in onDestroy.
		monitorBatteryState();
		monitorTimeState();
		
        this.height = this.getWindowManager().getDefaultDisplay().getHeight();
        this.width = this.getWindowManager().getDefaultDisplay().getWidth();
        
        showWebView();
	}
	
	/**
	 * Shared timer that hides the floating page label. Each caller removes the pending run before
	 * posting a new one, so the 2-second delay restarts from the latest change.
	 */
	private static Handler hideFloatPageNumberHandler = new Handler();
	private static Runnable hideFloatPageNumberRunnable = new Runnable() {
		public void run() {
			if (floatPageNumberTextView != null)
				floatPageNumberTextView.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Places the floating label over the seek bar thumb. The left margin is progress/10000 of the
	 * screen width plus 7 dp, capped so the label (counted as at least 80 dp wide, which covers a
	 * label not yet measured) plus a 7 dp gap stays on screen. With 720 px, density 2 and progress
	 * 5000 this gives 360 + 14 = 374; the cap is 720 − 160 − 14 = 546, so 374 stands. An empty
	 * label is hidden instead, and negative progress does nothing.
	 */
	private static void setFloatPageNumberPosition(int progress) {
		if (progress < 0)
			return;
		
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) floatPageNumberTextView.getLayoutParams();
    	String content = floatPageNumberTextView.getText().toString();
    	if (content == null || content.equals("")) {
    		floatPageNumberTextView.setVisibility(View.GONE);
    	} else {
    		int leftMargin = (int) (progress * 1.0f / 10000.0f * pxWidth + DensityUtil.dip2px(mContext, 7.0f));
    		
    		int minMargin = DensityUtil.dip2px(mContext, 7.0f);
    		int minTextView = DensityUtil.dip2px(mContext, 80.0f);
    		int maxLeftMargin;
    		if (minTextView <= floatPageNumberTextView.getWidth())
    			maxLeftMargin = pxWidth - floatPageNumberTextView.getWidth() - minMargin;
    		else
    			maxLeftMargin = pxWidth - minTextView - minMargin;
    		
    		layoutParams.leftMargin = leftMargin;
			if (leftMargin >= maxLeftMargin)
    			layoutParams.leftMargin = maxLeftMargin;
			floatPageNumberTextView.setLayoutParams(layoutParams);
    	}
	}
	
	@Override
	public void onStart() {
		// Background and brightness are reapplied on every start, so they take effect each time
		// the activity becomes visible again.
		doBackground();
		
        if (settings != null) {
    		// Brightness from preferences, falling back to the app default; it is applied to this
    		// window only.
    		Float brightness = settings.getFloat("brightness", Constant.Settings.default_brightness);
    		lParams = getWindow().getAttributes();
    		lParams.screenBrightness = brightness;
    		getWindow().setAttributes(lParams);			
        }		
        
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		// The reading position is saved before the receivers are released.
		mWebView.saveCurrentPage();
		
		unregisterReceiver(batteryLevelReceiver);
		unregisterReceiver(timeReceiver);
		
		super.onDestroy();	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A placeholder item lets the menu key open a menu at all, so onMenuOpened can intercept
		// it.
		menu.add("useless");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The menu key thus toggles the toolbars; returning false keeps the menu itself from being
		// shown.
		doToolbars();
		return false;
	}

	/**
	 * Toggles by the top panel's state; GONE matches neither branch, so nothing happens.
	 */
	public static void doToolbars() {
		int visible = topPanel.getVisibility();
		if (visible == View.INVISIBLE) {
			showToolbars();
		} else if (visible == View.VISIBLE) {
			hideToolbars();
		}
	}
	
	/**
	 * Hides both panels and shows the bottom percentage label again, which showToolbars hides
	 * while the floating label is in use.
	 */
	public static void hideToolbars() {
		int visible = topPanel.getVisibility();
		if (visible == View.VISIBLE) {
			topPanel.setVisibility(View.INVISIBLE);
			bottomPanel.setVisibility(View.INVISIBLE);
		}
		pageNumberTextView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the panels on top, brings the bookmark overlay above the top panel and shows the
	 * floating label for 2 seconds at the seek bar position.
	 */
	public static void showToolbars() {
		int visible = topPanel.getVisibility();
		if (visible == View.INVISIBLE) {
			topPanel.setVisibility(View.VISIBLE);
			topPanel.bringToFront();
			topMenuBookmarkYes.bringToFront();
			bottomPanel.setVisibility(View.VISIBLE);			
			bottomPanel.bringToFront();
		}

		hideFloatPageNumberHandler.removeCallbacks(hideFloatPageNumberRunnable);
		floatPageNumberTextView.setVisibility(View.VISIBLE);
		setFloatPageNumberPosition(progressSeekBar.getProgress());
		hideFloatPageNumberHandler.postDelayed(hideFloatPageNumberRunnable, 2 * 1000);
		
		pageNumberTextView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Queries the database on each call to decide whether the overlay is shown.
	 */
	public static void showBookmark() {
		if (isBookmarkPage()) {
			topMenuBookmarkYes.setVisibility(View.VISIBLE);
			topMenuBookmarkYes.bringToFront();
		} else {
			topMenuBookmarkYes.setVisibility(View.INVISIBLE);
		}
	}
	
	public static void hideBookmark() {
		topMenuBookmarkYes.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Only switches between VISIBLE and INVISIBLE; a bar that is GONE stays gone in both methods.
	 */
	public static void hideProgressBar() {
		int visible = centerProgressBar.getVisibility();
		if (visible == View.VISIBLE) {
			centerProgressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	public static void showProgressBar() {
		if (centerProgressBar.getVisibility() == View.INVISIBLE) {
			centerProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * pagePercent counts hundredths of a percent: page 37 of 120 gives 37 × 10000 / 120 = 3083 by
	 * integer division, shown as 30.83%. The value is capped at 10000, and a total of 0 or less
	 * shows 0.0%. currentPage × 10000 must stay within int range.
	 */
	public static void setPageNumber(int currentPage, int totalPage) {
		  SRLog.e("MysetPageNumber", currentPage + ":" + totalPage);
		int pagePercent = 0;
		if (totalPage <= 0)
			pagePercent = 0;
		else
			pagePercent = currentPage * 10000 / totalPage;
		 
		if (pagePercent > 10000)
			pagePercent = 10000;
		
		pageNumberTextView.setText(Float.toString(pagePercent / 100.0f) + "%");
		floatPageNumberTextView.setText(Float.toString(pagePercent / 100.0f) + "%");
		
		// The floating label is refreshed only while the bottom toolbar is showing.
		if (bottomPanel.getVisibility() == View.VISIBLE) {
			hideFloatPageNumberHandler.removeCallbacks(hideFloatPageNumberRunnable);
			floatPageNumberTextView.setVisibility(View.VISIBLE);
			setFloatPageNumberPosition(progressSeekBar.getProgress());
			hideFloatPageNumberHandler.postDelayed(hideFloatPageNumberRunnable, 2 * 1000);
		}
		
		// This is the inverse of the seek bar mapping, minus 1 to undo the +1 above. For example,
		// page 100 of 200 gives 10000*100/200 - 1 + 0.5 = 9999.5, so progress 9999. With no page
		// count yet the bar stays at 0, like the percentage.
		int percent = totalPage <= 0 ? 0 : (int) ((float)currentPage * 10000.0f /(float) totalPage - 1.0f + 0.5f);
		progressSeekBar.setProgress(percent);
	}
	
	public static void setChapterCountLeft(int ChapterCountLeft, int PageCountLeft) {
	}
	
	/**
	 * 显示分析文件进展信息
	 * 
	 * @param analysedString 进展提示文字
	 * @param progress 当前进展
	 */
	public static void setAnalysingProgress(String analysedString, int progress) {
		// Reuses the bottom page label for analysis progress, showing the given text followed by
		// the number and a percent sign.
		pageNumberTextView.setText(analysedString + progress + "%");
	}
	
	/**
	 * Reads the launching extras: bookId (−1 if absent), title, isChanged (default true) and
	 * doAnalysing (default false); the intent must carry extras. The web view gets this activity,
	 * the screen size and the UI handler, and a page analysis starts right after when doAnalysing
	 * is set.
	 */
	private void showWebView() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		bookId = bundle.getInt("bookId", -1);
		String name = bundle.getString("name");
		topTitleTextView.setText(name);
		boolean isChanged = bundle.getBoolean("isChanged", true);
		boolean doAnalysing = bundle.getBoolean("doAnalysing", false);
		String fileType = bundle.getString("fileType");
		
		mWebView.init(this, bookId, 
						this.height, this.width, 
						isChanged, 
						new HtmlViewUpdateUiHandler());
		
		if (doAnalysing) {
			calculatingPages();
		}
	}

	/**
	 * 分析当前Book - 计算阅读页数码数等
	 */
	private void calculatingPages() {
		// Takes the book id and file type from the web view, so this must follow its init; the
		// analyser is cleared before it is started.
		MainAnalyser mainAnalyser = new MainAnalyser(mContext,
													 mWebView.getCurBookId(),
													 mWebView.getCurFileType());
		mainAnalyser.clearAnalyser();
		mainAnalyser.startAnalyser();
	}
	
	/**
	 * 显示目录界面
	 */
	private void showContents() {
		// Request code 0; onActivityResult takes no action for it.
		hideToolbars();
		
		Intent intent = new Intent();
		intent.putExtra("bookId", bookId);
		intent.putExtra("currentPage", mWebView.getCurrentPage());
		intent.setClass(HtmlViewActivity.this, ContentsViewActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * 显示设定界面
	 */
	private void showSettings() {
		Intent intent = new Intent();
		intent.setClass(HtmlViewActivity.this, SettingsActivity.class);
		// Request code 1; on return a true doAnalysing extra starts a fresh page analysis.
		startActivityForResult(intent, 1);
	}
	
	/**
	 * 回到之前阅读的页
	 */
	private void showBackStackView() {
		mWebView.showBackStackView();
	}

	/**
	 * 向前到最后阅读页的下一页面
	 */
	private void showNextStackView() {
		mWebView.showNextStackView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			break;
 		case 1:
 			// A return that set no result delivers null data, which is skipped.
 			if (data != null) {
				Boolean doAnalysing = data.getBooleanExtra("doAnalysing", false);
				if (doAnalysing) {
					SRLog.e("MyAnalyser", "doAnalysing");
					calculatingPages();
				}
 			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens a database helper for this one query and closes it afterwards, using the static bookId
	 * and the web view's current page.
	 */
	private static boolean isBookmarkPage(){
		SRDBHelper mHelper = new SRDBHelper(mContext);
		boolean isBookmark = mHelper.isBookmarkPage(bookId, mWebView.getCurrentPage());
		mHelper.close();
		return isBookmark;
	}
	
	/**
	 * Finds a drawable id by resource name at runtime, for example "background_" plus the stored
	 * background name.
	 */
	private int getDrawableIdByName(String resName){
		Resources resources = getResources();
		return resources.getIdentifier(resName, "drawable", getPackageName());
	}
	
	/**
	 * The stored background name picks both the layout drawable and the text colour. Black gets
	 * white text and yellow gets brown; any other name, including the empty name used when there
	 * are no settings, gets the default mode with black text.
	 */
	private void doBackground(){
		// 默认透明，不设置的话黑色背景显示不出来
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		
		String background = "";
        if (settings != null) {
    		background = settings.getString("background", "default");
    		String prefix = "background_";
    		htmlViewRelativeLayout.setBackgroundResource(getDrawableIdByName(prefix + background));
        }else{
        	htmlViewRelativeLayout.setBackgroundResource(R.drawable.background_default);
        }
        
        if (background.equalsIgnoreCase("black")){
        	mWebView.setReadingBackgroundMode(Constant.ReadingBackgroundMode.BLACK_MODE);
    		timeTextView.setTextColor(Color.rgb(255,255,255));
    		pageNumberTextView.setTextColor(Color.rgb(255,255,255));
    		chapterStatusTextView.setTextColor(Color.rgb(255,255,255));
        }else if(background.equalsIgnoreCase("yellow")){
        	mWebView.setReadingBackgroundMode(Constant.ReadingBackgroundMode.YELLOW_MODE);
    		timeTextView.setTextColor(Color.rgb(115,88,57));
    		pageNumberTextView.setTextColor(Color.rgb(115,88,57));
    		chapterStatusTextView.setTextColor(Color.rgb(115,88,57));
        }else{
        	mWebView.setReadingBackgroundMode(Constant.ReadingBackgroundMode.DEFAULT_MODE);
    		timeTextView.setTextColor(Color.rgb(0,0,0));
    		pageNumberTextView.setTextColor(Color.rgb(0,0,0));
    		chapterStatusTextView.setTextColor(Color.rgb(0,0,0));
        }
	}
	
	/**
	 * When charging, a charging icon is shown. Otherwise level = raw × 100 / scale picks one of
	 * four icons for below 10, 10–44, 45–79 and 80 or more; raw 150 of scale 200 gives 75, the
	 * third icon.
	 */
	private void monitorBatteryState(){
		batteryLevelReceiver = new BroadcastReceiver() {
                  
		    @Override
		    public void onReceive(Context context, Intent intent) {      
		        int rawlevel = intent.getIntExtra("level", -1);                
		        int scale = intent.getIntExtra("scale", -1);                
		        int status = intent.getIntExtra("status", -1);                
		        int health = intent.getIntExtra("health", -1);    
		        
		        if(status == BatteryManager.BATTERY_STATUS_CHARGING){
		        	batteryBackgroundImageView.setBackgroundResource(R.drawable.background_battery_charging);
		        }else{
                    int level = (rawlevel * 100) / scale;   
	                
	                if(level < 10){
	                	batteryBackgroundImageView.setBackgroundResource(R.drawable.background_battery_0);
	                }else if(level >= 10 && level < 45){
	                	batteryBackgroundImageView.setBackgroundResource(R.drawable.background_battery_1);
	                }else if(level >= 45 && level < 80){
	                	batteryBackgroundImageView.setBackgroundResource(R.drawable.background_battery_2);
	                }else{
	                	batteryBackgroundImageView.setBackgroundResource(R.drawable.background_battery_3);
	                }
	                
		        }
		        
		    }  
		};
		
		batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryLevelReceiver, batteryLevelFilter);				
	}
	
	/**
	 * Shows the time at once, then updates it on each ACTION_TIME_TICK, which the system sends
	 * every minute.
	 */
	private void monitorTimeState(){
		Time t = new Time();
		t.setToNow();
		int hours = t.hour;
		int minutes = t.minute;
		
	    timeTextView.setText(timeFormat(hours,minutes));
	    
	    timeReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {  
	        	String action = intent.getAction();
	        	if(action.equalsIgnoreCase(Intent.ACTION_TIME_TICK)){
	    			Time t = new Time();
	    			t.setToNow();
	    			
	    	        int hours = t.hour;
	    	        int minutes = t.minute;
	    			
	    		    timeTextView.setText(timeFormat(hours,minutes));
	        	}
	        }
	    };
	    
	    timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
	    registerReceiver(timeReceiver, timeFilter);	    	     		
	}
	/**
	 * Zero-pads single digits: (9, 5) gives 09:05 and (14, 30) gives 14:30.
	 */
	private String timeFormat(int hours,int minutes){
		String h;
		String m;
		if(hours / 10 == 0){
			h = "0" + hours;
		}else{
			h = Integer.toString(hours);
		}
		
		if(minutes / 10 == 0){
			m = "0" + minutes;
		}else{
			m = Integer.toString(minutes);
		}
		
		return h + ":" + m;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The page is not saved while analysis is still running.
		if(!mWebView.isAnalysing()){
			mWebView.saveCurrentPage();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
