/*
 * Lets the user browse storage for .epub, .pdf and .txt books and return a chosen path to the
 * calling activity, or run a recursive smart scan of the shown directory and hand the grouped
 * results to SmartScanResultActivity. showFilesByDir filters and sorts one directory's listing and
 * records it in mCurrentDir, which is saved to preferences on pause and restored on create. A scan
 * runs recurseSmartScan on a worker thread. That thread fills the counters and result list and
 * posts numbered messages to smartScanHandler, which updates the progress dialog on the UI thread
 * and finally launches the result screen. A picked file, or the data sent back by the result
 * screen, is returned with RESULT_OK and the activity finishes.
 */
package com.FenveRen.ShareReader.local;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.adapter.FileBrowserAdapter;
import com.FenveRen.ShareReader.info.FileInfo;
import com.FenveRen.ShareReader.info.SmartScanResult;
import com.FenveRen.ShareReader.util.SRDBHelper;
import com.FenveRen.ShareReader.util.SRLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileBrowserActivity extends ListActivity {	
	private Context mContext;
	private SharedPreferences settings;
	
	private ProgressBar waitingProgressBar;
	private ImageButton upDirImageButton;
	private RelativeLayout upDirRelativeLayout;
	private TextView backTextView;
	private Button smartScanButton;
	private TextView mCurrentDirTextView;
	/**
	 * Directory currently listed and the root of every smart scan; it stays null until
	 * showFilesByDir receives a non-null path.
	 */
	private String mCurrentDir = null;
	/**
	 * Anything whose path contains this directory, or whose name matches a file inside it, is
	 * hidden from both browsing and scanning.
	 */
	private String shareReaderDir = "/mnt/sdcard/ShareReader";
	private ArrayList<FileInfo> fileList;
	/**
	 * Cleared while the waiting spinner shows after "that's all" and set again in onShowResult;
	 * list clicks are ignored while it is false.
	 */
	private boolean isUserCanClickListViewItem = true;
	
	private AlertDialog smartScanAlertDialog;
	private View popupView;
	private TextView progressTextView;
	private TextView resultTextView;
	private Button thatsallButton;
	private Button cancelButton;
	/**
	 * Scan counters written by the worker thread and read by the handler for the progress text;
	 * scannedfiles counts every directory entry, folders included.
	 */
	private long	 scannedfiles;
	private int      scannedepubs;
	private int      scannedtxts;
	private int      scannedpdfs;
	/**
	 * One entry per folder that held at least one book, rebuilt for each scan and passed to the
	 * result screen.
	 */
	private ArrayList<SmartScanResult> smartScanResults;
	private ArrayList<String> groupArrayList;
	/**
	 * One thread object is reused for every scan; onSmartScan shows how a second scan runs it.
	 */
	private SmartScanThread smartScanThread = new SmartScanThread();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		settings = getSharedPreferences("sharereader_preferences", Context.MODE_PRIVATE);
		
		setContentView(R.layout.activity_file_browser_view);
		mContext = getApplicationContext();
		
		waitingProgressBar= (ProgressBar) findViewById(R.id.pb_waiting);
		isUserCanClickListViewItem = true;
		
		upDirRelativeLayout = (RelativeLayout) findViewById(R.id.rl_current_dir);
		upDirRelativeLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onUpDir(v);
			}
		});
		
		backTextView = (TextView) findViewById(R.id.toolbar_filebrowser_back);
		backTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		smartScanButton = (Button) findViewById(R.id.toolbar_filebrowser_smartscan);
		smartScanButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onSmartScan(mCurrentDir);
			}
		});

		upDirImageButton = (ImageButton) findViewById(R.id.ib_up_dir);
		upDirImageButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onUpDir(v);
			}
		});
	
		mCurrentDirTextView = (TextView) findViewById(R.id.tv_current_dir);
			
		// Reopens the directory saved by onPause or onSaveInstanceState and falls back to the card
		// root; with no card and no saved path both are null, so nothing is listed.
		String historyPath = settings.getString("history_path", getSDCardPath());	
		showFilesByDir(historyPath);

		resetSmartScanValues();
	}

	@Override
	public void onListItemClick(ListView listview, View view, int position, long id) {
		if(isUserCanClickListViewItem) {
			if(fileList != null) {
				FileInfo fi = fileList.get(position);
				if(fi !=null) {
					if(fi.getIsDirectory()) {
						showFilesByDir(fi.getPath());
					}else {
						if(isInShareReaderDB(fi.getPath())) {
							Toast.makeText(getApplicationContext(), getString(R.string.info_file_already_exist), Toast.LENGTH_SHORT).show();
						}else {
							if(isBookReadable(getFileType(fi.getPath()))) {
								importFile(fi.getPath(),false);
							}else {
								Toast.makeText(getApplicationContext(), getString(R.string.info_filetype_not_support), Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * The dialog is created before message 0 is handled, so the begin step finds the text views
	 * that showSmartScanDialog looked up.
	 */
	private void onSmartScan(String path) {
		if(path != null) {
			groupArrayList =  new ArrayList<String>();
			smartScanResults = new ArrayList<SmartScanResult>();
			showSmartScanDialog();
			resetSmartScanValues();
			smartScanHandler.sendEmptyMessage(0);
			if(smartScanThread!=null) {
				// A Java Thread can be started only once, so the first scan starts smartScanThread
				// and later scans call its run() directly on this new wrapper thread; either way
				// the walk stays off the UI thread.
				new Thread() {
					public void run() {
						// Clears a STOP or THATSALL left by an earlier scan, which would otherwise
						// make recurseSmartScan return at once.
						smartScanThread.controlThread(SmartScanThread.RUNNING_KEEP);
						if(smartScanThread.isStartedBefore() == true) {
							smartScanThread.run();
						}else{
							smartScanThread.start();
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Depth-first walk; the status is checked on entry to each folder, so a stop takes effect at
	 * the next folder rather than partway through a listing.
	 */
	private void recurseSmartScan(String dir) {
		if(smartScanThread!=null&&smartScanThread.getRunningStatus() != SmartScanThread.RUNNING_KEEP) {
			SRLog.e("recurseSmartScan", "Stop with no complete!");
		}else {
			SRLog.e("SmartScan", "recurseSmartScan");
			File dirFile = new File(dir);
			if(dirFile!=null&&dirFile.isDirectory()) {
				File []files = new File(dir).listFiles();
				if(files != null) {
					ArrayList<FileInfo> childArrayList = new ArrayList<FileInfo>();
					// Counts every entry, so a folder with 3 files and 2 subfolders raises the
					// total by 5 before descending.
					scannedfiles += files.length;
					for(File file : files) {
						if(file!=null) {
							if(file.isDirectory()) {
								if((file.isHidden() == false) && !isInShareReaderDir(file.getPath())&&!isDrmProtectedfile(file))  {
									recurseSmartScan(file.getPath());
								}
							}else {
								if(isBook(file)) {
									String type = getFileType(file.getPath());
									if(type.equalsIgnoreCase(".epub"))
										scannedepubs ++;
									else if(type.equalsIgnoreCase(".txt")) {
										scannedtxts++;
									}else if(type.equalsIgnoreCase(".pdf")) {
										scannedpdfs++;
									}
									FileInfo fi = new FileInfo();
									fi.setName(file.getName());;
									fi.setPath(file.getPath());
									fi.setIsDirectory(file.isDirectory());
									childArrayList.add(fi);
								}
							}
						}
					}
					
					// Added after the subfolders were walked, so for /a containing /a/b, b's entry
					// comes before a's in the results.
					if(childArrayList.size()>0) {
						SmartScanResult ssResult = new SmartScanResult(dir,childArrayList);
						smartScanResults.add(ssResult);
					}

					// Sent from the worker; the handler reads the counters when it runs, so it may
					// show values from later folders.
					smartScanHandler.sendEmptyMessage(1);
				}
			}
		}
	}
	
	/**
	 * Moves one level up and relists; the back key uses it too.
	 */
	public void onUpDir(View view){
		// At the filesystem root, or with no directory shown (no card, no saved path), parent is
		// null and a toast is shown instead.
		File parent = mCurrentDir == null ? null : new File(mCurrentDir).getParentFile();
		if(parent!=null) {
			mCurrentDir = parent.getPath();
			showFilesByDir(mCurrentDir);
		}else {
			Toast.makeText(mContext, R.string.info_file_browser_root, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the external storage root only when its state is MEDIA_MOUNTED, otherwise null.
	 */
	private String getSDCardPath() {
		String sdcardPath = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if(sdCardExist){
			File sdcardDir = Environment.getExternalStorageDirectory();
				sdcardPath = sdcardDir.getPath();
		} 
		return sdcardPath;
	}
	
	/**
	 * A null dir is ignored and the old listing stays; an unreadable dir (listFiles gives null)
	 * still becomes mCurrentDir but shows an empty list.
	 */
	private void showFilesByDir(String dir) {	
		if(dir != null){
			mCurrentDir = dir;
			mCurrentDirTextView.setText(mCurrentDir);
			File []files = new File(dir).listFiles();
			fileList = new ArrayList<FileInfo>();
			if(files != null) {
				for(File file:files) {
					// Keeps visible folders and book files, dropping anything tied to the app
					// directory or matched by isDrmProtectedfile.
					if(!file.isHidden() && isBookOrDir(file) && !isInShareReaderDir(file.getPath())&&!isDrmProtectedfile(file) ) {
						FileInfo fi = new FileInfo();
						fi.setName(file.getName());;
						fi.setPath(file.getPath());
						fi.setIsDirectory(file.isDirectory());
						fileList.add(fi);
					}
				}
			}
			Collections.sort(fileList,new FileComparator());
			FileBrowserAdapter fbAdapter = new FileBrowserAdapter(getApplicationContext(), fileList);
			setListAdapter(fbAdapter);
		}
	}
	
	private boolean isBookOrDir(File file) {
		if(file != null) {
			return file.isDirectory() || isBook(file);
		}
		return false;
	}
	
	/**
	 * The comparison ignores case, so "BOOK.PDF" counts; a name without a usable extension gives a
	 * null type and false.
	 */
	private boolean isBook(File file) {
		boolean isBookFile = false;
		if(file != null) {
			String fileType = getFileType(file.getPath());
			if(fileType!=null) {
				if(fileType.equalsIgnoreCase(".epub")||fileType.equalsIgnoreCase(".pdf")||fileType.equalsIgnoreCase(".txt")) {
					isBookFile = true;
				}
			}
		}
		return isBookFile;
	}
	
	/**
	 * The result carries a one-element "allPaths" list and an "isCopy" extra of false.
	 */
	private void importFile(String path,boolean isCopy) {
		if(path != null) {
			Intent intent = new Intent();
			intent.putExtra("isCopy", false);
			ArrayList<String> allPaths = new ArrayList<String>();
			allPaths.add(path);
			intent.putStringArrayListExtra("allPaths", allPaths);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * Takes the extension with its dot from the last dot, so "notes.v2.txt" gives ".txt"; a dot at
	 * index 0 (".hidden") or at the end ("file.") gives null.
	 */
	private String getFileType(String path) {
		String type = null;
		String name = new File(path).getName();
		int lastDotIndex = name.lastIndexOf(".");
		if(lastDotIndex > 0&&lastDotIndex < name.length()-1) {
			type = name.substring(lastDotIndex);
		}
		return type;
	}
	
	/**
	 * Accepts the same three extensions as isBook; type must be non-null.
	 */
	private boolean isBookReadable(String type) {
		if(type.equalsIgnoreCase(".epub")||type.equalsIgnoreCase(".pdf")||type.equalsIgnoreCase(".txt")) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Compares the path as a plain string against every stored book path; a null path counts as
	 * already present.
	 */
	private boolean isInShareReaderDB(String path) {
		if(path!=null){
			File file = new File(path);
			String newPath = file.getPath();
			SRDBHelper mHelper = new SRDBHelper(mContext);
			ArrayList<String> allBookPaths = mHelper.getAllBooksPath();
			mHelper.close();
			for(int i = 0;i < allBookPaths.size();i++) {
				if(newPath.equals(allBookPaths.get(i)))
					return true;
			}
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * For "x.epub" in any folder, this is true if the path contains shareReaderDir or if
	 * shareReaderDir already holds a file named x.epub.
	 */
	private boolean isInShareReaderDir(String path) {
		if(path != null) {
			boolean isIn = false;
			if(path.indexOf(shareReaderDir)>-1)
				isIn = true;
			
			File file = new File(shareReaderDir +File.separator +new File(path).getName());
			if(file.exists())
				isIn = true;
			
			return isIn;
		}else {
			return false;
		}
	}
	
	/**
	 * True when the path contains a fixed marker substring; such files and folders are left out of
	 * both the listing and the scan.
	 */
	private boolean isDrmProtectedfile(File file) {
		if(file != null) {
			boolean isProtected = false;
			String path = file.getPath();
			if(path == null)
				return false;
			
			if(path.indexOf("DuoKan")>-1)
				isProtected = true;
			
			return isProtected;
		}else {
			return false;
		}
	}
	
	/**
	 * Reads every stored path and returns just the file names, in database order.
	 */
	private ArrayList<String> getAllBooksInShareReaderDB() {
		SRDBHelper mHelper = new SRDBHelper(mContext);
		ArrayList<String> allBookPaths = mHelper.getAllBooksPath();
		mHelper.close();
		ArrayList<String> allBookNames = new ArrayList<String>();
		File file;
		for(int i = 0;i < allBookPaths.size();i++) {
			file = new File(allBookPaths.get(i));
			if(file!=null)
				allBookNames.add(file.getName());
		}
		return allBookNames;
	}
	
	/**
	 * Folders sort before files; within a group String.compareTo is case-sensitive, so "Zoo" sorts
	 * before "apple".
	 */
	private class FileComparator implements Comparator{
		public int compare(Object lhs, Object rhs) {
			FileInfo lFileInfo = (FileInfo)lhs;
			FileInfo rFileInfo = (FileInfo)rhs;
			if(lFileInfo.getIsDirectory() == rFileInfo.getIsDirectory()) {
				if(lFileInfo.getName() != null && rFileInfo != null) {
					SRLog.e("FileComparator",	lFileInfo.getName() + ":"+ rFileInfo.getName() + ":"+lFileInfo.getName().compareTo(rFileInfo.getName()));	
					return lFileInfo.getName().compareTo(rFileInfo.getName());
				}else {
					return 0;
				}
			}else {
				return lFileInfo.getIsDirectory() ? -1:1;
			}
		};
	};
	
	/**
	 * The status is set from the UI thread by the dialog buttons and read by recurseSmartScan on
	 * the worker; volatile makes the change visible there.
	 */
	class SmartScanThread extends Thread {
		/**
		 * KEEP lets the walk continue, STOP ends it with no result screen, and THATSALL ends it
		 * but still shows what was found.
		 */
		public static final int RUNNING_KEEP = 0;
		public static final int RUNNING_STOP = 1;
		public static final int RUNNING_THATSALL = 2;
		/**
		 * Set by start() so that onSmartScan knows not to start this thread again.
		 */
		private boolean isStarted = false;
		private volatile int currentRunningStatus = RUNNING_KEEP;
		
		public SmartScanThread() {
			
		}
		
		public boolean isStartedBefore() {
			return isStarted;
		}
		
		public void controlThread(int status) {
			this.currentRunningStatus = status;
		}
		
		public int getRunningStatus() {
			return this.currentRunningStatus;
		}
		
		@Override
		public void  start() {
			isStarted = true;
			super.start();
		}
		
		/**
		 * After the walk, message 2 closes the dialog and message 3 opens the results 200 ms
		 * later; after STOP neither is sent.
		 */
		public void run() {
			recurseSmartScan(mCurrentDir);
			if(currentRunningStatus ==  RUNNING_KEEP || currentRunningStatus == RUNNING_THATSALL ) {
				smartScanHandler.sendEmptyMessage(2);
				smartScanHandler.sendEmptyMessageDelayed(3, 200);
			}
		}
	} 
	
	// Messages: 0 scan started, 1 scan progress, 2 scan finished, 3 show results
	private final Handler smartScanHandler = new Handler() {
		private String progress;
		private String result;
		
		// The handler is built as an activity field on the UI thread, so messages from the worker
		// are handled there and can touch views.
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 0:
					onSmartScanBegin();
				break;
				case 1:
					onSmartScanProcessing();
				break;
				case 2:
					onSmartScanEnd();
					break;
				case 3:
					onShowResult();
				break;
				default:
				break;
			}
			super.handleMessage(msg);	
		}
		
		private void onSmartScanBegin() {
			progress = String.format(getString(R.string.popup_smartscan_progress), 0);
			result = String.format(getString(R.string.popup_smartscan_result), 0,0,0);
			progressTextView.setText(progress);
			resultTextView.setText(result);
		}
		
		private void onSmartScanProcessing() {
			progress = String.format(getString(R.string.popup_smartscan_progress), scannedfiles);
			result = String.format(getString(R.string.popup_smartscan_result), scannedepubs,scannedtxts,scannedpdfs);
			progressTextView.setText(progress);
			resultTextView.setText(result);
		}
		
		private void onSmartScanEnd() {
			if(smartScanAlertDialog!=null) {
				smartScanAlertDialog.dismiss();
			}
		}
		
		// Hides the spinner shown by "that's all" and reopens list clicks, then starts the result
		// screen with request code 0, which onActivityResult handles.
		private void onShowResult() {
			if(waitingProgressBar!=null){
				waitingProgressBar.setVisibility(View.GONE);
				isUserCanClickListViewItem = true;
			}
			SRLog.e("onShowResult", "come to here!~");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.setClass(FileBrowserActivity.this, SmartScanResultActivity.class);
			bundle.putParcelableArrayList("smartscanresults", smartScanResults);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	};
	
	private void resetSmartScanValues() {
		scannedfiles = 0;
		scannedepubs = 0;
		scannedtxts = 0;
		scannedpdfs = 0;
	}
	
	/**
	 * The views and buttons are looked up only after setContentView, because before that the
	 * dialog holds none of them.
	 */
	private void showSmartScanDialog() {
		smartScanAlertDialog = new AlertDialog.Builder(FileBrowserActivity.this)
		.create();
		smartScanAlertDialog.show();
		// Not cancelable, so only the two buttons close it while a scan runs.
		smartScanAlertDialog.setCancelable(false);
		smartScanAlertDialog.setContentView(R.layout.popup_smartscan_progress);
		progressTextView = (TextView) smartScanAlertDialog.findViewById(R.id.tv_smartscan_progress);
		resultTextView = (TextView) smartScanAlertDialog.findViewById(R.id.tv_smartscan_result);
		
		thatsallButton=(Button)smartScanAlertDialog
				.findViewById(R.id.btn_smartscan_thats_all);
		// "That's all" stops the walk but keeps the results; the spinner blocks touches and back
		// navigation until onShowResult hides it.
		thatsallButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(smartScanThread!=null) {
					SRLog.e("cancelButton", "cancelButton");
					smartScanThread.controlThread(SmartScanThread.RUNNING_THATSALL);
				}
			    if(smartScanAlertDialog!=null) {
					smartScanAlertDialog.dismiss(); 
			    }
			    if(waitingProgressBar!=null){
					waitingProgressBar.setVisibility(View.VISIBLE);
					isUserCanClickListViewItem = false;
				}
			}
		});
		
		cancelButton=(Button)smartScanAlertDialog
		.findViewById(R.id.btn_smartscan_cancel);
		// Cancel stops the walk with no result screen; the partial results are replaced when the
		// next scan begins.
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(smartScanThread!=null) {
					SRLog.e("cancelButton", "cancelButton");
					smartScanThread.controlThread(SmartScanThread.RUNNING_STOP);
				}
			    if(smartScanAlertDialog!=null) {
					smartScanAlertDialog.dismiss(); 
			    }
			}
		});
	}
	
	/**
	 * Swallows every touch to the activity while the scan dialog is showing or the spinner is
	 * visible.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		SRLog.e("dispatchTouchEvent",isUserCanClickListViewItem+"");
		if(smartScanAlertDialog!=null&&smartScanAlertDialog.isShowing()||(waitingProgressBar!=null&&waitingProgressBar.getVisibility() == View.VISIBLE)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Consumes every key by returning true; back on key-up moves one folder up unless the spinner
	 * is visible. At the root it only shows a toast, so leaving the screen needs the toolbar back.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
				if(event.getAction() == KeyEvent.ACTION_UP && ((waitingProgressBar==null)||(waitingProgressBar!=null&&waitingProgressBar.getVisibility() != View.VISIBLE))) {
					onUpDir(null);
				}
				break;
		}
		return true;
	}
	
	/**
	 * Passes the result screen's data on as this activity's own result and finishes; a cancel or
	 * missing data keeps the browser open.
	 */
	public void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		SRLog.e("onActivityResult","1");
		if(resultCode ==Activity.RESULT_CANCELED|| data == null) 
			return;
		switch(requestCode) {
			case 0:
				SRLog.e("onActivityResult","hehre");
				setResult(Activity.RESULT_OK, data);
				finish();
				break;
			default:
			break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);  
		if(settings!=null&&mCurrentDir != null) {
			Editor edit = settings.edit();
			edit.putString("history_path",mCurrentDir);
            edit.commit();
		}
	}
	
	/**
	 * Paired with the MobclickAgent.onPause call for the analytics session.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
		// commit writes synchronously, so the directory is stored before the activity can be
		// killed after pausing.
		if(settings!=null&&mCurrentDir != null) {
			Editor edit = settings.edit();
			edit.putString("history_path",mCurrentDir);
            edit.commit();
		}
	}
}
