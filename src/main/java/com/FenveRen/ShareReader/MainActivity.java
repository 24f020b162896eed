/*
 * Runs the reader's main screen as an ActivityGroup. Child activities (shelf, list, store and
 * online store pages) are started through the local activity manager, and their decor views are
 * swapped into tabContent, while a left sliding menu drives category filters, search and other
 * screens. mCurrentActivity records which top-level tab is shown, and each menu handler uses it to
 * route a filter to the shelf or list child, switching to the shelf first when the store is
 * showing. Store pages form a stack of views and names: addOnlineBookTab pushes, and
 * removeCurrentTab or the back key pops.
 */
package com.FenveRen.ShareReader;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.FenveRen.ShareReader.bookonline.BookStoreActivity;
import com.FenveRen.ShareReader.bookonline.OnlineBookListActivity;
import com.FenveRen.ShareReader.data.AppData;
import com.FenveRen.ShareReader.data.Constant;
import com.FenveRen.ShareReader.util.MemInfoUtil;
import com.FenveRen.ShareReader.util.SDCardUtil;
import com.FenveRen.ShareReader.util.SRLog;
import com.FenveRen.ShareReader.wifi.WiFiTransferActivity;
import com.parse.PushService;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

public class MainActivity extends ActivityGroup {
	private SlidingMenu slidingMenu;
	private ProgressBar progressBar;
	public ViewGroup tabContent;

	/**
	 * Only ever set to false here.
	 */
	private boolean isSlidingMenuVisible = false;

	/**
	 * Cached children, re-fetched by class name from the local activity manager before each use,
	 * so a stale reference is never relied on.
	 */
	private BookShelfActivity bsActivity;
	private BookListActivity blActivity;

	private EditText searchEditText;

	private Context mContext;

	/**
	 * Values for mCurrentActivity; they decide where back presses and menu filters go.
	 */
	private final int BOOK_SHELF_ACTIVITY = 0;
	private final int BOOK_LIST_ACTIVITY = 1;
	private final int BOOK_STORE_ACTIVITY = 2;
	private int mCurrentActivity = BOOK_SHELF_ACTIVITY;

	/**
	 * Static stack of page names for the store tab. It is reset in initBaseBookStatic and
	 * changeBookStoreTab, pushed by addOnlineBookTab and popped by removeCurrentTab, so its last
	 * entry names the page on top.
	 */
	public static ArrayList<String> mCurrentActivityName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);
		
		mContext = getApplicationContext();
		
		

		// Push notifications for this subscription open NotifyActivity, which reads the pushed
		// payload.
		PushService.subscribe(MainActivity.this, "", NotifyActivity.class);
		 PushService.setDefaultPushCallback(MainActivity.this,
		 NotifyActivity.class);

		// 使阅读器记录数据全部进行初始化(相当于阅读器关闭后重新打开)
		initBaseBookStatic();
		// Runs after the statics are reset, so app data starts from a clean state.
		new AppData().initialize(mContext);

		tabContent = (ViewGroup) findViewById(R.id.sliding_body);
		progressBar = (ProgressBar) findViewById(R.id.center_progressbar);

		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// Fades the menu while it slides; 0 would mean no fade and 1 a full fade.
		slidingMenu.setFadeDegree(0.35f);
		// Attaching in window mode slides the whole window, not just the content area.
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		slidingMenu.setSlidingEnabled(true);
		slidingMenu.setSlidingCompressEnabled(false);
		slidingMenu.setMenu(R.layout.sliding_menu);

		// 先显示本地书柜
		showDefaultTab();

		// 自动更新
		UmengUpdateAgent.update(this);

		Intent intent = getIntent();
		String action = intent.getAction();

		// An ACTION_VIEW intent opens a file with the app. Paths containing the fixed marker
		// substring get the DRM toast; any other path goes to the shelf child to be copied into
		// the library.
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri bookUri = intent.getData();
			String path = bookUri.getPath();
			SRLog.e(getLocalClassName(), path);
			if(path==null){
				return;
			}
			if (path.indexOf("DuoKan") != -1) {
				Toast.makeText(mContext, R.string.info_file_drm_protected,
						Toast.LENGTH_LONG).show();
			} else {
				// Not null here only because showDefaultTab above has already started the shelf
				// under its class name.
				BookShelfActivity bsActivity = (BookShelfActivity) this
						.getLocalActivityManager().getActivity(
								BookShelfActivity.class.getName());
				bsActivity.copyShortcutFromSdcardBrowser2ShareReader(path);
			}
		}
		SRLog.e("onNewIntent", "onCreate");
	}

	/**
	 * Static fields outlive this activity within the process, so each new MainActivity resets them
	 * to their starting values (-1 ids, nulls, a false flag) and gives the store tab an empty name
	 * stack.
	 */
	private void initBaseBookStatic() {
		BaseBookActivity.analysingBookId = -1;
		BaseBookActivity.mCurrentCategory = null;
		BaseBookActivity.mCurrentCategoryId = -1;
		BaseBookActivity.slidingMenuCategoryClicked = false;
		Constant.mHelperBookList = null;

		mCurrentActivityName = new ArrayList<String>();
	}

	/**
	 * Opens the menu if it is closed and closes it if it is open.
	 */
	public synchronized void changeSlidingMenu() {
		/* Toggle toggle for the slidingmenu */
		slidingMenu.toggle();
	}

	/**
	 * The shelf is always started under the same id with an equal intent, so the local activity
	 * manager hands back the running child instead of a new one, and its state survives tab
	 * switches.
	 */
	public void changeBookShelfTab(View view) {
		Intent i = new Intent(this, BookShelfActivity.class);
		View v = getLocalActivityManager().startActivity(
				BookShelfActivity.class.getName(), i).getDecorView();
		tabContent.removeAllViews();
		tabContent.addView(v);
		mCurrentActivity = BOOK_SHELF_ACTIVITY;

		BookShelfActivity bsActivity = (BookShelfActivity) this
				.getLocalActivityManager().getActivity(
						BookShelfActivity.class.getName());
		// Refreshes reading progress shown on the shelf after returning to it.
		bsActivity.updateChapterInfo();
	}

	public void changeBookListTab(View view) {
		Intent i = new Intent(this, BookListActivity.class);

		View v = getLocalActivityManager().startActivity(
				BookListActivity.class.getName(), i).getDecorView();
		tabContent.removeAllViews();
		tabContent.addView(v);
		mCurrentActivity = BOOK_LIST_ACTIVITY;
	}

	/**
	 * Replaces all views, including any stacked online pages, with the store root. The name stack
	 * restarts with that root as its single entry, keeping it in step with the one child view.
	 */
	public void changeBookStoreTab(View view) {
		Intent i = new Intent(this, BookStoreActivity.class);

		View v = getLocalActivityManager().startActivity(
				BookStoreActivity.class.getName(), i).getDecorView();
		tabContent.removeAllViews();
		tabContent.addView(v,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mCurrentActivity = BOOK_STORE_ACTIVITY;
		
		mCurrentActivityName = new ArrayList<String>();
		mCurrentActivityName.add(BookStoreActivity.class.getName());
	}

	/**
	 * Pushes a page on top of the store stack without removing the one below, so back can return
	 * to it. The name is pushed first; the catch block pops it if the start fails.
	 */
	public void addOnlineBookTab(String activityName, Intent intent) {
		SRLog.e("activityName", activityName);
		
		mCurrentActivityName.add(activityName);
		
		// indexOf rather than equals lets ids that merely contain the online list class name match
		// too.
		if (activityName.indexOf(OnlineBookListActivity.class.getName()) != -1) {
			OnlineBookListActivity oblActivity = (OnlineBookListActivity) this
					.getLocalActivityManager().getActivity(activityName);
			// An existing online list child is reloaded with the title and link from the new
			// intent's extras before its view is added again.
			if (oblActivity != null && intent != null) {
				Bundle bundle = intent.getExtras();
				String title = bundle.getString("title");
				String link = bundle.getString("link");
				oblActivity.reInit(title, link);
			}
		}
		View v = null;
		try {
			v = this.getLocalActivityManager().startActivity(activityName,
					intent).getDecorView();
			tabContent.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// No view was added, so the name pushed above comes off again.
			mCurrentActivityName.remove(mCurrentActivityName.size() - 1);
		}
	}

	/**
	 * The store child must already be started under its class name, since it is looked up rather
	 * than created.
	 */
	public void updateBookStoreTab() {
		BookStoreActivity bookStoreActivity = (BookStoreActivity) this
				.getLocalActivityManager().getActivity(
						BookStoreActivity.class.getName());
		bookStoreActivity.initOPDS();
	}

	/**
	 * Pops the top view and the top name together, each guarded so an empty container or stack is
	 * left as is.
	 */
	public void removeCurrentTab(View view) {
		int lastIndex = tabContent.getChildCount() - 1;
		if (lastIndex >= 0) {
			tabContent.removeViewAt(lastIndex);
		}

		if (mCurrentActivityName != null && mCurrentActivityName.size()>0) {
			mCurrentActivityName.remove(mCurrentActivityName.size()-1);
		}
	}

	/**
	 * True when there is no container or at most one child. Example: store root plus one online
	 * page gives 2 children, so back pops a page instead of offering to exit.
	 */
	public boolean isLastActivityTab() {
		return !(tabContent != null && tabContent.getChildCount() > 1);
	}

	/**
	 * Same as changeBookShelfTab minus the chapter refresh. It is used at start-up and for
	 * incoming file intents.
	 */
	public void showDefaultTab() {
		isSlidingMenuVisible = false;

		Intent intent = new Intent(this, BookShelfActivity.class);
		View v = getLocalActivityManager().startActivity(
				BookShelfActivity.class.getName(), intent).getDecorView();
		tabContent.removeAllViews();
		tabContent.addView(v);
		mCurrentActivity = BOOK_SHELF_ACTIVITY;
	}

	/**
	 * Only key-down events are handled. Back is consumed by returning true, so the default finish
	 * never runs; menu toggles the sliding menu and still falls through to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyAction = event.getAction();

		if (keyAction == KeyEvent.ACTION_DOWN) {
			int keyCode = event.getKeyCode();
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// On the shelf or list, back first leaves edit mode by restoring the normal
				// toolbar, the select-all label and the adapter. Only a back outside edit mode
				// asks to exit.
				if (mCurrentActivity == BOOK_SHELF_ACTIVITY) {
					bsActivity = (BookShelfActivity) this
							.getLocalActivityManager().getActivity(
									BookShelfActivity.class.getName());
					if (bsActivity != null && bsActivity.isEditMode()) {
						bsActivity.toolbar_edit_selectall.setText(R.string.select_all);
						bsActivity.toolbarNormalPanel.setVisibility(View.VISIBLE);
						bsActivity.toolbarEditPanel.setVisibility(View.INVISIBLE);
						bsActivity.bookItemsAdapter.setNormalMode();
						bsActivity.isSelectAllButton = true;
					} else {
						exitApp();
					}
				} else if (mCurrentActivity == BOOK_LIST_ACTIVITY) {
					blActivity = (BookListActivity) this
							.getLocalActivityManager().getActivity(
									BookListActivity.class.getName());
					if (blActivity != null && blActivity.isEditMode()) {
						blActivity.toolbar_edit_selectall.setText(R.string.select_all);
						blActivity.toolbarNormalPanel.setVisibility(View.VISIBLE);
						blActivity.toolbarEditPanel.setVisibility(View.INVISIBLE);
						blActivity.bookItemsAdapter.setNormalMode();
						blActivity.isSelectAllButton = true;
					} else {
						exitApp();
					}
				} else {
					// On the store tab, back walks down the page stack and asks to exit only from
					// its root.
					if (isLastActivityTab()) {
						exitApp();
					} else {
						removeCurrentTab(null);
					}
				}
				return true;
			case KeyEvent.KEYCODE_MENU:
				changeSlidingMenu();
				break;
			default:
				break;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result or one without data is ignored.
		if (resultCode == RESULT_CANCELED || data == null) {
			return;
		}

		switch (requestCode) {
		// Request code 0 is the search started by onShowSearch. The keyword is stored in the
		// static category fields so the children treat the result as a search, then it is shown on
		// the current tab, or on the shelf after switching from the store.
		case 0:
			changeSlidingMenu();
			String keyword = data.getStringExtra("keyword");
			BaseBookActivity.slidingMenuCategoryClicked = true;
			BaseBookActivity.CATEGORY_SHOW_WHAT = BaseBookActivity.CATEGORY_SHOW_SEARCH;
			BaseBookActivity.CATEGORY_KEYWORD = keyword;
			if (mCurrentActivity == BOOK_LIST_ACTIVITY) {
				blActivity = (BookListActivity) this
						.getLocalActivityManager().getActivity(
								BookListActivity.class.getName());
				blActivity.showSearchResult(keyword);
				blActivity.setSearchMode(true);
			} else if (mCurrentActivity == BOOK_SHELF_ACTIVITY) {
				bsActivity = (BookShelfActivity) this
						.getLocalActivityManager().getActivity(
								BookShelfActivity.class.getName());
				bsActivity.showSearchResult(keyword);
				bsActivity.setSearchMode(true);
			} else {
				changeBookShelfTab(null);
				bsActivity = (BookShelfActivity) this
						.getLocalActivityManager().getActivity(
								BookShelfActivity.class.getName());
				bsActivity.showSearchResult(keyword);
				bsActivity.setSearchMode(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Uses request code 0, which onActivityResult matches to read the keyword.
	 */
	public void onShowSearch(View view) {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, SearchActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * Highlights the row and closes the menu, switches to the store and then loads its OPDS view.
	 * The switch must come first so the store child exists to be fetched.
	 */
	public void onShowOPDS(View view) {
		updateSelectedStatus(R.id.ll_sm_opds);
		changeSlidingMenu();
		changeBookStoreTab(view);
		BookStoreActivity bookStoreActivity = (BookStoreActivity) this.getLocalActivityManager().getActivity(
				BookStoreActivity.class.getName());
		bookStoreActivity.initOPDS();
	}

	/**
	 * Assumes the store child has already been started.
	 */
	public void onShowResource(View view) {
		BookStoreActivity bookStoreActivity = (BookStoreActivity) this.getLocalActivityManager().getActivity(
				BookStoreActivity.class.getName());
		bookStoreActivity.initResource();
	}

	/**
	 * Each category handler sets the static category flags before routing, then highlights its row
	 * and closes the menu. It calls the same method on the list or shelf child depending on
	 * mCurrentActivity; from the store it switches to the shelf first. Here null is passed where
	 * the other filters pass a file extension.
	 */
	public void onShowAll(View view) {
		BaseBookActivity.slidingMenuCategoryClicked = true;
		BaseBookActivity.CATEGORY_SHOW_WHAT = BaseBookActivity.CATEGORY_SHOW_ALL;

		updateSelectedStatus(R.id.ll_sm_showall);
		changeSlidingMenu();

		if (mCurrentActivity == BOOK_LIST_ACTIVITY) {
			blActivity = (BookListActivity) this
					.getLocalActivityManager().getActivity(
							BookListActivity.class.getName());
			blActivity.showDocTypeResult(null);
		} else if (mCurrentActivity == BOOK_SHELF_ACTIVITY) {
			bsActivity = (BookShelfActivity) this
					.getLocalActivityManager().getActivity(
							BookShelfActivity.class.getName());
			bsActivity.showDocTypeResult(null);
		} else {
			changeBookShelfTab(view);
			bsActivity = (BookShelfActivity) this
					.getLocalActivityManager().getActivity(
							BookShelfActivity.class.getName());
			bsActivity.showDocTypeResult(null);
		}
	}

	/**
	 * Same routing as onShowAll, filtering by the ".epub" extension.
	 */
	public void onShowEpubs(View view) {
		BaseBookActivity.slidingMenuCategoryClicked = true;
		BaseBookActivity.CATEGORY_SHOW_WHAT = BaseBookActivity.CATEGORY_SHOW_EPUBS;

		updateSelectedStatus(R.id.ll_sm_showepubs);
		changeSlidingMenu();

		if (mCurrentActivity == BOOK_LIST_ACTIVITY) {
			blActivity = (BookListActivity) this
					.getLocalActivityManager().getActivity(
							BookListActivity.class.getName());
			blActivity.showDocTypeResult(".epub");
		} else if (mCurrentActivity == BOOK_SHELF_ACTIVITY) {
			bsActivity = (BookShelfActivity) this
					.getLocalActivityManager().getActivity(
							BookShelfActivity.class.getName());
			bsActivity.showDocTypeResult(".epub");
		} else {
			changeBookShelfTab(view);
			bsActivity = (BookShelfActivity) this
					.getLocalActivityManager().getActivity(
							BookShelfActivity.class.getName());
			bsActivity.showDocTypeResult(".epub");
		}
	}

	/**
	 * Same routing as onShowAll, filtering by ".pdf".
	 */
	public void onShowPdfs(View view) {
		BaseBookActivity.slidingMenuCategoryClicked = true;
		BaseBookActivity.CATEGORY_SHOW_WHAT = BaseBookActivity.CATEGORY_SHOW_PDFS;

		updateSelectedStatus(R.id.ll_sm_showpdfs);
		changeSlidingMenu();

		if (mCurrentActivity == BOOK_LIST_ACTIVITY) {
			blActivity = (BookListActivity) this
					.getLocalActivityManager().getActivity(
							BookListActivity.class.getName());
			blActivity.showDocTypeResult(".pdf");
		} else if (mCurrentActivity == BOOK_SHELF_ACTIVITY) {
			bsActivity = (BookShelfActivity) this
					.getLocalActivityManager().getActivity(
							BookShelfActivity.class.getName());
			bsActivity.showDocTypeResult(".pdf");
		} else {
			changeBookShelfTab(view);
			bsActivity = (BookShelfActivity) this
					.getLocalActivityManager().getActivity(
							BookShelfActivity.class.getName());
			bsActivity.showDocTypeResult(".pdf");
		}
	}

	/**
	 * Same routing as onShowAll, filtering by ".txt".
	 */
	public void onShowTxts(View view) {
		BaseBookActivity.slidingMenuCategoryClicked = true;
		BaseBookActivity.CATEGORY_SHOW_WHAT = BaseBookActivity.CATEGORY_SHOW_TXTS;
		updateSelectedStatus(R.id.ll_sm_showtxts);
		changeSlidingMenu();

		if (mCurrentActivity == BOOK_LIST_ACTIVITY) {
			blActivity = (BookListActivity) this
					.getLocalActivityManager().getActivity(
							BookListActivity.class.getName());
			blActivity.showDocTypeResult(".txt");
		} else if (mCurrentActivity == BOOK_SHELF_ACTIVITY) {
			bsActivity = (BookShelfActivity) this
					.getLocalActivityManager().getActivity(
							BookShelfActivity.class.getName());
			bsActivity.showDocTypeResult(".txt");
		} else {
			changeBookShelfTab(view);
			bsActivity = (BookShelfActivity) this
					.getLocalActivityManager().getActivity(
							BookShelfActivity.class.getName());
			bsActivity.showDocTypeResult(".txt");
		}
	}

	/**
	 * Same routing, asking the target child for its recently read view with the argument 5.
	 */
	public void onShowRecentlyRead(View view) {
		BaseBookActivity.slidingMenuCategoryClicked = true;
		BaseBookActivity.CATEGORY_SHOW_WHAT = BaseBookActivity.CATEGORY_SHOW_RECENTLY_READ;

		updateSelectedStatus(R.id.ll_sm_recently_read);
		changeSlidingMenu();

		if (mCurrentActivity == BOOK_LIST_ACTIVITY) {
			blActivity = (BookListActivity) this
					.getLocalActivityManager().getActivity(
							BookListActivity.class.getName());
			blActivity.showRecentlyRead(5);
		} else if (mCurrentActivity == BOOK_SHELF_ACTIVITY) {
			bsActivity = (BookShelfActivity) this
					.getLocalActivityManager().getActivity(
							BookShelfActivity.class.getName());
			bsActivity.showRecentlyRead(5);
		} else {
			changeBookShelfTab(view);
			bsActivity = (BookShelfActivity) this
					.getLocalActivityManager().getActivity(
							BookShelfActivity.class.getName());
			bsActivity.showRecentlyRead(5);
		}
	}

	/**
	 * Same routing, asking for the recently added view with the argument 5.
	 */
	public void onShowRecentlyAdd(View view) {
		BaseBookActivity.slidingMenuCategoryClicked = true;
		BaseBookActivity.CATEGORY_SHOW_WHAT = BaseBookActivity.CATEGORY_SHOW_RECENTLY_ADDED;

		updateSelectedStatus(R.id.ll_sm_recently_add);
		changeSlidingMenu();

		if (mCurrentActivity == BOOK_LIST_ACTIVITY) {
			blActivity = (BookListActivity) this
					.getLocalActivityManager().getActivity(
							BookListActivity.class.getName());
			blActivity.showRecentlyAdd(5);
		} else if (mCurrentActivity == BOOK_SHELF_ACTIVITY) {
			bsActivity = (BookShelfActivity) this
					.getLocalActivityManager().getActivity(
							BookShelfActivity.class.getName());
			bsActivity.showRecentlyAdd(5);
		} else {
			changeBookShelfTab(view);
			bsActivity = (BookShelfActivity) this
					.getLocalActivityManager().getActivity(
							BookShelfActivity.class.getName());
			bsActivity.showRecentlyAdd(5);
		}
	}

	/**
	 * Stops with a warning when no SD card is mounted, before any child is touched. Unlike the
	 * filters it leaves the menu open.
	 */
	public void onShowImport(View view) {
		updateSelectedStatus(R.id.ll_sm_import);

		if (!SDCardUtil.isSDCardMounted()) {
			Toast.makeText(mContext, R.string.info_sdcard_unmounted_warning,
					Toast.LENGTH_LONG).show();
			return;
		}

		if (mCurrentActivity == BOOK_LIST_ACTIVITY) {
			blActivity = (BookListActivity) this
					.getLocalActivityManager().getActivity(
							BookListActivity.class.getName());
			blActivity.showImport();
		} else if (mCurrentActivity == BOOK_SHELF_ACTIVITY) {
			bsActivity = (BookShelfActivity) this
					.getLocalActivityManager().getActivity(
							BookShelfActivity.class.getName());
			bsActivity.showImport();
		} else {
			changeBookShelfTab(view);
			bsActivity = (BookShelfActivity) this
					.getLocalActivityManager().getActivity(
							BookShelfActivity.class.getName());
			bsActivity.showImport();
		}
	}

	/**
	 * Opens a separate activity rather than a tab.
	 */
	public void onShowWiFi(View view) {
		updateSelectedStatus(R.id.ll_sm_wifi);
		
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, WiFiTransferActivity.class);
		startActivity(intent);
	}

	/**
	 * ACTION_SENDTO with a mailto URI targets only mail apps. The prefilled body lists device
	 * model, manufacturer, OS release, app version and available and total memory, each memory
	 * value followed by "M". With no mail app, ActivityNotFoundException leads to a toast.
	 */
	public void onShowFeedback(View view) {
		updateSelectedStatus(R.id.ll_sm_feedback);
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:feedback@mail.example"));

			intent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.feedback_title));
			String phoneModel = Build.MODEL;
			String machineCompany = Build.MANUFACTURER;
			String releaseVersion = android.os.Build.VERSION.RELEASE;
			String softwareVersion = getString(R.string.app_version);
			long freeMemory = MemInfoUtil.getAvailMemory(this.getApplicationContext());
			long totalMemory = MemInfoUtil.getTotalMemory();
			String bodyInfo = getString(R.string.feedback_start)
					+ "\n" +
					getString(R.string.feedback_phone_mode) + phoneModel
					+ "\n" +
					getString(R.string.feedback_phone_manufacturer)
					+ machineCompany + "\n" +
					getString(R.string.feedback_system_version)
					+ releaseVersion + "\n" +
					getString(R.string.feedback_app_version)
					+ softwareVersion + "\n" +
					getString(R.string.feedback_avail_mem) + freeMemory + "M\n" +
					getString(R.string.feedback_total_mem) + totalMemory + "M\n" +
					getString(R.string.feedback_end) + "\n" +
					getString(R.string.feedback_user_advice) + "\n";
			
			intent.putExtra(Intent.EXTRA_TEXT, bodyInfo);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.info_email_start_failed),Toast.LENGTH_LONG)
					.show();
		}
	}

	public void onShowAboutUs(View view) {
		updateSelectedStatus(R.id.ll_sm_about_us);
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, AboutUsActivity.class);
		startActivity(intent);
	}

	public void onShowAppRecommend(View view) {
		updateSelectedStatus(R.id.ll_sm_app_recommend);
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, AppRecommendActivity.class);
		startActivity(intent);
	}

	/**
	 * The menu row currently drawn as selected, or null before any selection.
	 */
	private LinearLayout selectedLinearLayout = null;

	/**
	 * Restores the previous row's normal background before highlighting the new one, so at most
	 * one row looks selected. layoutResId must be found in this window.
	 */
	private void updateSelectedStatus(int layoutResId) {
		if (selectedLinearLayout != null) {
			selectedLinearLayout
					.setBackgroundResource(R.drawable.slidingmenu_item_bg);
		}

		selectedLinearLayout = (LinearLayout) findViewById(layoutResId);
		selectedLinearLayout
				.setBackgroundResource(R.drawable.background_slidingmenu_content_selected);
	}

	/**
	 * The custom layout is set after show(), because an AlertDialog installs its own content when
	 * shown and would replace an earlier one. The buttons can only be looked up after that.
	 * Confirm dismisses and finishes; cancel only dismisses.
	 */
	private void exitApp() {
		final AlertDialog mainExitDialog = new AlertDialog.Builder(this).create();
		mainExitDialog.show();
		mainExitDialog.setCanceledOnTouchOutside(false);
		mainExitDialog.setContentView(R.layout.popup_main_exit);

		Button confirmButton = (Button) mainExitDialog
				.findViewById(R.id.btn_main_exit_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mainExitDialog != null) {
					mainExitDialog.dismiss();
				}
				finish();
			}
		});

		Button cancelButton = (Button) mainExitDialog
				.findViewById(R.id.btn_main_exit_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mainExitDialog != null) {
					mainExitDialog.dismiss();
				}
			}
		});
	}

	/**
	 * The centre spinner is shown by the first two methods and hidden by the third.
	 */
	public void showProgressDialog() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void updateProgressDialog(float percent) {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void closeProgressDialog() {
		progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Handles a file intent arriving at a running instance. The default tab is shown first so the
	 * shelf child is running and visible, then the path gets the same marker check and copy as in
	 * onCreate.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		SRLog.e("onNewIntent", "onNewIntent");
		String action = intent.getAction();
		
		if (Intent.ACTION_VIEW.equals(action)) {
			showDefaultTab();
			Uri bookUri = intent.getData();
			String path = bookUri.getPath();
			SRLog.e(getLocalClassName(), path);
			if(path!=null){
				if (path.indexOf("DuoKan") != -1) {
					Toast.makeText(mContext, R.string.info_file_drm_protected,Toast.LENGTH_LONG).show();
				} else {
					BookShelfActivity bsActivity = (BookShelfActivity) this.getLocalActivityManager().getActivity(BookShelfActivity.class.getName());
					bsActivity.copyShortcutFromSdcardBrowser2ShareReader(path);
				}
			}
		}
	}
}
