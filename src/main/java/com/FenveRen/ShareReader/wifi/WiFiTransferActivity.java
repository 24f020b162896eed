/*
 * Shows the state of a Wi-Fi file-transfer screen and starts or stops an FTP server service to
 * match it. Two conditions, mounted external storage and a connected Wi-Fi network, are kept as
 * bits in mSwitchResult. onCreate sets the first values, and broadcast receivers registered in
 * onResume and removed in onPause set or clear the bits as events arrive. Each change runs
 * updateWiFiStatusUI, which picks panels and texts from the combined bits and calls controlWiFiFtp
 * to start the service only when both bits are set, then shows the server address. A sliding
 * switch toggles the server root between the app's documents folder and the whole SD card, and the
 * help button opens a helper book in the HTML reader.
 */
package com.FenveRen.ShareReader.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.FenveRen.ShareReader.BaseBookActivity;
import com.FenveRen.ShareReader.BaseFullScreenActivity;
import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.data.AppData;
import com.FenveRen.ShareReader.data.Constant;
import com.FenveRen.ShareReader.info.Book;
import com.FenveRen.ShareReader.util.DensityUtil;
import com.FenveRen.ShareReader.util.SDCardUtil;
import com.FenveRen.ShareReader.util.SRDBHelper;
import com.FenveRen.ShareReader.util.SRLog;
import com.FenveRen.ShareReader.view.HtmlViewActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;

public class WiFiTransferActivity extends BaseFullScreenActivity {

	private Context mContext; 
	/**
	 * Label resources for the sliding switch, indexed by slidingButtonPos: index 0 goes with the
	 * documents root and index 1 with the SD card root, matching the directories that
	 * updateSlidingSwitch sets.
	 */
	private int[] slidingButtonTextRes = {R.string.wifi_transfer_activated_documents, 
										  R.string.wifi_transfer_activated_sdcard}; 
	/**
	 * Only ever 0 or 1. onCreate resets it to 0 together with the documents root, so label,
	 * position and server root start in agreement.
	 */
	private int slidingButtonPos = 0;
	
	private TextView backTextView;
	private Button helpButton;
	private Button settingWiFiButton;
	private ImageView wifiStatusImageView;
	private TextView infoTextView;
	private TextView subInfoTextView;
	private RelativeLayout notActivatedPanel;
	private RelativeLayout activatedPanel;
	private RelativeLayout activatedsecondPanel;
	private TextView ftpAddressTextView;
	private Button slidingButton;
	
	
	/**
	 * Bit flags combined in mSwitchResult. The low hex digit marks Wi-Fi connected and the next
	 * one marks storage mounted, so OR-ing both gives 0x11, which equals SWITCH_ALL_ON. Every
	 * combination is one of these four values, so the switch in updateWiFiStatusUI covers each
	 * case.
	 */
	private final int SWITCH_ALL_ON = 0x00000011;
	private final int SWITCH_WIFI_ON = 0x00000001;
	private final int SWITCH_USB_ON = 0x00000010;
	private final int SWITCH_NONE_ON = 0x00000000;
	/**
	 * Changed only by setting or clearing a single bit with |= or &= ~, so the other condition is
	 * kept.
	 */
	private int mSwitchResult = SWITCH_NONE_ON;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_transfer_view);
		
		mContext = Globals.getContext();
		if(mContext == null)
		{
			// fall back to the application context
			mContext = getApplicationContext();
			if(mContext != null) {
				Globals.setContext(mContext);
			}
		}
		
		// The initial state is read once here; later changes come only through the receivers
		// registered in onResume. Example: a mounted SD card with no Wi-Fi gives 0x10, which is
		// SWITCH_USB_ON.
		if(SDCardUtil.isSDCardMounted()) {
			mSwitchResult |= SWITCH_USB_ON;
		}
		
		if(isWiFiActive()) {
			mSwitchResult |= SWITCH_WIFI_ON;
		}
		
		backTextView = (TextView)findViewById(R.id.toolbar_wifitransfer_back);
		backTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		helpButton = (Button)findViewById(R.id.toolbar_wifitransfer_help);
		helpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startShowingHelperBook();				
			}
		});
		
		settingWiFiButton = (Button)findViewById(R.id.btn_wifi_transfer_settings);
		settingWiFiButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS)); 
				
			}
		});

		wifiStatusImageView = (ImageView)findViewById(R.id.iv_wifi_transfer_status);
		
		infoTextView = (TextView)findViewById(R.id.tv_wifi_transfer_info);
		subInfoTextView = (TextView)findViewById(R.id.tv_wifi_transfer_sub_info);
		
		notActivatedPanel = (RelativeLayout)findViewById(R.id.rl_wifi_transfer_panel_two_not_activated);
		
		activatedPanel = (RelativeLayout)findViewById(R.id.rl_wifi_transfer_panel_two_activated);
		ftpAddressTextView = (TextView)findViewById(R.id.tv_wifi_transfer_ftp_address);
		
		activatedsecondPanel = (RelativeLayout)findViewById(R.id.rl_wifi_transfer_panel_three_activated);
		activatedsecondPanel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateSlidingSwitch();
				
			}
		});
				
		slidingButton = (Button)findViewById(R.id.btn_wifi_transfer_activated_flag);
		slidingButtonPos = 0;
		// Starts the server root at the documents folder, to match slidingButtonPos 0 and its
		// label.
		Globals.setChrootDir(new File("/mnt/sdcard/ShareReader/documents/"));
		slidingButton.setText(slidingButtonTextRes[slidingButtonPos]);
		
		// Must run after every view is looked up, since it writes to them and may start the FTP
		// service.
		updateWiFiStatusUI();
	}
	
	
	//判断WiFi网络是否可用
	private boolean isWiFiActive() 
	{ 
		boolean wifiAvailable = false;
		// Scans every network reported by ConnectivityManager and returns true if any of them is a
		// Wi-Fi network in the CONNECTED state. Returns false when the connectivity service is
		// unavailable.
		ConnectivityManager connectivity = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
		if (connectivity != null) { 
			NetworkInfo[] infos = connectivity.getAllNetworkInfo(); 
			for(int i = 0;i < infos.length; i++){ 
				if (infos[i].getState() == NetworkInfo.State.CONNECTED && infos[i].getType() == ConnectivityManager.TYPE_WIFI) { 
					wifiAvailable = true; 
				} 
			} 
		} 
		return wifiAvailable; 
	} 
	
	private void updateWiFiStatusUI() {
		SRLog.e("updateWiFiStatusUI", Integer.toHexString(mSwitchResult));
		// Each case sets the status icon, the texts and the panel visibility. Only SWITCH_ALL_ON
		// starts the server; every other case stops it.
		switch(mSwitchResult) {
		
		case SWITCH_ALL_ON:
			wifiStatusImageView.setBackgroundResource(R.drawable.wifi_status_on);
			infoTextView.setText(R.string.wifi_transfer_activated_info);
			subInfoTextView.setText(R.string.wifi_transfer_activated_sub_info);
			
			notActivatedPanel.setVisibility(View.GONE);
			activatedPanel.setVisibility(View.VISIBLE);
			activatedsecondPanel.setVisibility(View.VISIBLE);
			
			controlWiFiFtp(true);
			break;
		// Storage mounted but no Wi-Fi: the not-activated panel is shown with the Wi-Fi hint.
		case SWITCH_USB_ON:
			wifiStatusImageView.setBackgroundResource(R.drawable.wifi_status_off);
			infoTextView.setText(R.string.wifi_transfer_not_activated_info);
			subInfoTextView.setText(R.string.wifi_transfer_wifi_not_activated_sub_info);
			notActivatedPanel.setVisibility(View.VISIBLE);
			activatedPanel.setVisibility(View.GONE);
			activatedsecondPanel.setVisibility(View.GONE);

			controlWiFiFtp(false);;
			break;
		// Wi-Fi on but storage not mounted: the USB hint text is used and all three panels are
		// hidden.
		case SWITCH_WIFI_ON:
			wifiStatusImageView.setBackgroundResource(R.drawable.wifi_status_off);
			infoTextView.setText(R.string.wifi_transfer_not_activated_info);
			subInfoTextView.setText(R.string.wifi_transfer_usb_not_activated_sub_info);
			notActivatedPanel.setVisibility(View.GONE);
			activatedPanel.setVisibility(View.GONE);
			activatedsecondPanel.setVisibility(View.GONE);
			controlWiFiFtp(false);
			break;
		case SWITCH_NONE_ON:
			wifiStatusImageView.setBackgroundResource(R.drawable.wifi_status_off);
			infoTextView.setText(R.string.wifi_transfer_not_activated_info);
			subInfoTextView.setText(R.string.wifi_transfer_wifi_not_activated_sub_info);
			// Placeholder address text, which the following controlWiFiFtp call overwrites if it
			// still gets a Wi-Fi address.
			ftpAddressTextView.setText("get ip failed");
			notActivatedPanel.setVisibility(View.VISIBLE);
			activatedPanel.setVisibility(View.GONE);
			activatedsecondPanel.setVisibility(View.GONE);
			controlWiFiFtp(false);
			break;
		}
	}

	private void controlWiFiFtp(boolean isOn) {
		Intent intent = new Intent(mContext, FTPServerService.class);			
		if (isOn) {
			// Skips startService while the service reports that it is running.
			if (FTPServerService.isRunning() == false) {
				mContext.startService(intent);
			}
		} else {
			mContext.stopService(intent);
		}
		
		InetAddress wifiAddress = FTPServerService.getWifiIp();
		if (wifiAddress != null) {
			ftpAddressTextView.setText("ftp://" + wifiAddress.getHostAddress() + ":" +
					Defaults.portNumber);
		}
	}
	/**
	 * Points the server root at the SD card without moving the slider or updating slidingButtonPos
	 * or its label.
	 */
	public void onChange(View view) {
		Globals.setChrootDir(new File("/mnt/sdcard"));
	}
	
	/**
	 * Toggles the slider. From position 0 it moves the button right by 109dp and roots the server
	 * at the SD card. From position 1 it moves the button back to a 1px margin and roots the
	 * server at the documents folder.
	 */
	private void updateSlidingSwitch() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)slidingButton.getLayoutParams();		
		if(slidingButtonPos == 0) {
			params.leftMargin = DensityUtil.dip2px(mContext, 109);
			Globals.setChrootDir(new File("/mnt/sdcard/"));
		} else {
			params.leftMargin = 1;
			Globals.setChrootDir(new File("/mnt/sdcard/ShareReader/documents/"));
		}
		
		Toast toast = Toast.makeText(mContext, R.string.wifi_transfer_activated_rootdir_changed,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 30);
		toast.show();
		// Flips 0 to 1 or 1 to 0. This runs after the margin and root are chosen, because those
		// branches test the old position, and before the label is read, so the label shows the new
		// position.
		slidingButtonPos = Math.abs(1-slidingButtonPos);
		// Setting the params again makes the button lay itself out with the changed margin.
		slidingButton.setLayoutParams(params);
		slidingButton.setText(slidingButtonTextRes[slidingButtonPos]);
		
		SRLog.e("slidingButton", "left:" + params.leftMargin );
		SRLog.e("slidingButton", "top:" + params.topMargin);
	}
	
	/**
	 * Opens the matching helper book in HtmlViewActivity. If storage is not mounted, it only shows
	 * a warning.
	 */
	private void startShowingHelperBook(){
		if (!SDCardUtil.isSDCardMounted()) {
			Toast.makeText(mContext, R.string.info_sdcard_unmounted_warning, Toast.LENGTH_LONG).show();
		} else {
			int bookId = -1;
			String name = null;
			String fileType = ".epub";
			Book readingBook = null;

			// The helper list is built once and cached in Constant: every book from the database
			// whose path contains the helpers folder. Later calls reuse the cache, so helper books
			// added afterwards are not seen while the cache stays set.
			if (Constant.mHelperBookList == null) {
				SRDBHelper dbHelper = new SRDBHelper(mContext);
				ArrayList<Book> tmpBooks = dbHelper.getAllBooks(null);
				Constant.mHelperBookList = new ArrayList<Book>();
				for (int i = 0; i < tmpBooks.size(); i++) {
					if (tmpBooks.get(i).getPath().indexOf("/mnt/sdcard/ShareReader/helpers") != -1) {
						Constant.mHelperBookList.add(tmpBooks.get(i));
					}
				}
			}

			if (Constant.mHelperBookList != null) {
				SRLog.e("startShowingHelperBook", "not null");

				// Takes the first cached helper whose path contains Constant.helperBooks[0]. If
				// none matches, bookId stays -1, which leads to the not-exist toast.
				for (int i = 0; i < Constant.mHelperBookList.size(); i++) {
					if (Constant.mHelperBookList.get(i).getPath().indexOf(Constant.helperBooks[0]) != -1) {
						bookId = Constant.mHelperBookList.get(i).getBookId();
						name = Constant.mHelperBookList.get(i).getName();
						readingBook = Constant.mHelperBookList.get(i);
						break;
					}
				}
			}

			if (bookId == -1) {
				Toast.makeText(mContext, R.string.info_helper_not_exist, Toast.LENGTH_SHORT).show();
				
			} else {
				Intent intent = new Intent();
				intent.setClass(this, HtmlViewActivity.class);
				Bundle bundle = new Bundle();

				bundle.putInt("bookId", bookId);
				bundle.putString("name", name);
				bundle.putString("fileType", fileType);

				boolean isChanged = isChanged(readingBook);
				bundle.putBoolean("isChanged", isChanged);
				// The activity claims analysingBookId and sets doAnalysing to true only when no
				// book, or a different book, is being analysed and the layout has changed. If this
				// book is already being analysed, the flag is false. When the layout is unchanged
				// in the first two branches, the flag is not put at all.
				if (BaseBookActivity.analysingBookId == -1) {
					if (isChanged) {
						BaseBookActivity.analysingBookId = bookId;

						SRLog.e("DoAna", "1");

						bundle.putBoolean("doAnalysing", true);
					}
				} else if (BaseBookActivity.analysingBookId != bookId) {
					if (isChanged) {
						BaseBookActivity.analysingBookId = bookId;
						SRLog.e("DoAna", "2");
						bundle.putBoolean("doAnalysing", true);
					}
				} else {
					bundle.putBoolean("doAnalysing", false);
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Compares font_size and line_height from the inherited settings with the book's own values,
	 * using Float.compare for the floats. It returns false when settings is null or when either
	 * value is missing and reads as its default of -1. readingBook is non-null here, because the
	 * caller only gets this far after a match.
	 */
	private boolean isChanged(Book readingBook) {
		if(settings != null) {
			int font_size = settings.getInt("font_size", -1);
			float line_height = settings.getFloat("line_height", -1.0f);
			if(font_size >= 0 && line_height >= 0.0f) {// only when both values have been saved
				if(font_size != readingBook.getFontSize() ||
					Float.compare(line_height, readingBook.getLineHeight()) != 0) {
					return true;
				} else {
					return false;
				}
			}
		} 
		
		return false;

	}

	@Override
	public void onDestroy() {
		SRLog.e("WiFiTransferActivity", "onDestroy");
		// The server is stopped here so it does not outlive the screen; the books received join the library
		// and their chapters are parsed, so they open from the shelf.
		controlWiFiFtp(false);
		AppData appData = new AppData();
		appData.initialize(mContext);
		appData.GetChapterInfo(mContext, null, false);
		super.onDestroy();
	}
	
	/**
	 * USBReceiver	
	 */
	private BroadcastReceiver usbMountedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			SRLog.e("usbReceiver", "here1");
			if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {				
				mSwitchResult |= SWITCH_USB_ON;		
				SRLog.e("usbMountedReceiver", Integer.toHexString(mSwitchResult));
				updateWiFiStatusUI();
				
			} 
		}
	};
		
	
	/**
	 * USBReceiver	
	 */
	private BroadcastReceiver usbUnmountedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			SRLog.e("usbReceiver", "here2");
			if (Intent.ACTION_MEDIA_REMOVED.equals(action)			
				|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
				|| Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
				// Clears only the storage bit. For example, 0x11 becomes 0x01, which is
				// SWITCH_WIFI_ON, and that stops the server.
				mSwitchResult &= ~SWITCH_USB_ON;	
				SRLog.e("usbUnmountedReceiver", Integer.toHexString(mSwitchResult)); 
				updateWiFiStatusUI();
			} 
		}
	};
	
	
	/**
	 * CONNECTED sets the Wi-Fi bit and DISCONNECTED clears it; other states leave the bit as it
	 * is. The UI is refreshed for every state, which also sends the start or stop request to the
	 * service again.
	 */
	private BroadcastReceiver wifiBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					State state = networkInfo.getState();
					switch (state) {
					case CONNECTED:
						mSwitchResult |= SWITCH_WIFI_ON;	
						SRLog.e("WiFiTransferActivity", "connected");
						break;
					case CONNECTING:
						SRLog.e("WiFiTransferActivity", "connecting");
						break;
					case DISCONNECTED:
						mSwitchResult &= ~SWITCH_WIFI_ON;	
						SRLog.e("WiFiTransferActivity", "disconnected");
						break;
					case DISCONNECTING:
						SRLog.e("WiFiTransferActivity", "disconnected");
						break;
					case SUSPENDED:
						SRLog.e("WiFiTransferActivity", "suspend");
						break;
					case UNKNOWN:
						SRLog.e("WiFiTransferActivity", "unknown");
						break;
					default:
						SRLog.e("WiFiTransferActivity", "default");
						break;
					}
					updateWiFiStatusUI();

				}
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
		if(usbMountedReceiver != null ) {
			SRLog.e("onResume_1", "here1");
			final IntentFilter iMounted = new IntentFilter();
			iMounted.addAction(Intent.ACTION_MEDIA_MOUNTED);
			iMounted.addDataScheme("file");
			registerReceiver(usbMountedReceiver, iMounted);
		}
		
		if(usbUnmountedReceiver != null) {
			SRLog.e("onResume_1", "here2");
			final IntentFilter iUnMounted = new IntentFilter();
			iUnMounted.addAction(Intent.ACTION_MEDIA_REMOVED);
			iUnMounted.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			iUnMounted.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			iUnMounted.addDataScheme("file");
			registerReceiver(usbUnmountedReceiver, iUnMounted);
		}
		if(wifiBroadcastReceiver != null) {
			final IntentFilter iWiFi = new IntentFilter();
			iWiFi.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			registerReceiver(wifiBroadcastReceiver, iWiFi);
		}		 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if(usbMountedReceiver != null ) {
			unregisterReceiver(usbMountedReceiver);
		}
		
		if(usbUnmountedReceiver != null) {
			unregisterReceiver(usbUnmountedReceiver);
		}
		if(wifiBroadcastReceiver != null) {
			unregisterReceiver(wifiBroadcastReceiver);
		}
		
		 
	}
	
}
