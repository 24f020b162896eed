/*
 * Shows one OPDS feed as a list of thumbnail, title and author rows. onCreate fetches the feed at
 * the intent's link on a background thread, builds the rows and the adapter there, then messages
 * the main-thread handler. The handler installs the adapter, hides the spinner and turns item
 * clicks back on. Tapping an entry with downloads opens DownloadPageActivity in a new tab, and
 * tapping one without downloads opens another list for that entry's link. Tabs are keyed by class
 * name plus link, and clicks act only when this page's key is last in
 * MainActivity.mCurrentActivityName.
 */
package com.FenveRen.ShareReader.bookonline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.FenveRen.ShareReader.BaseFullScreenActivity;
import com.FenveRen.ShareReader.MainActivity;
import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.adapter.ImageAndTextListAdapter;
import com.FenveRen.ShareReader.info.DownloadInfo;
import com.FenveRen.ShareReader.info.OPDSEntry;
import com.FenveRen.ShareReader.util.HttpConnectionUtil;
import com.FenveRen.ShareReader.util.SRLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * book store book list
 *
 */
public class OnlineBookListActivity extends BaseFullScreenActivity
{
	private ListView onlineBookListView;
	/**
	 * The loader thread writes this list and the click handlers read it; clicks stay blocked until
	 * the handler reports the load done.
	 */
	private ArrayList<OPDSEntry> entries;
	private ImageAndTextListAdapter imageAndTextListAdapter;
	private String link;
	private ProgressBar loadingProgressBar;
	/**
	 * This is false while a load runs; only the handler sets it back to true.
	 */
	private boolean isUserCanClickListViewItem = true;
	private TextView backTextView;
	private TextView titleTextView;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_booklist_view);
		loadingProgressBar = (ProgressBar)findViewById(R.id.pb_online_book_loading);
		loadingProgressBar.setVisibility(View.VISIBLE);
		isUserCanClickListViewItem = false;
		backTextView = (TextView)findViewById(R.id.toolbar_online_book_back);
		backTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Back acts only when this page's key is the last entry in the parent's tab name
				// list.
				if (isInCurrentView())
				{
					loadingProgressBar.setVisibility(View.GONE);
					((MainActivity)getParent()).removeCurrentTab(v);
				}
			}
		});
		onlineBookListView = (ListView)findViewById(R.id.lv_online_booklist);
		onlineBookListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				if (isInCurrentView() && isUserCanClickListViewItem)
				{
					Intent repeatIntent = new Intent();
					Bundle bundle = new Bundle();
					// An entry with at least one download opens the download page, and its tab key
					// is the class name plus the first download link.
					if (entries.get(arg2).getDownloadCounts() > 0)
					{
						bundle.putString("thumbnailimagelink",entries.get(arg2).getThumbnailImageLink());
						SRLog.e("ImageLink", entries.get(arg2).getThumbnailImageLink());
						bundle.putString("title", entries.get(arg2).getTitle());
						bundle.putString("author", entries.get(arg2).getAuthor());
						bundle.putParcelableArrayList("downloadinfos", entries.get(arg2).getDownloadInfos());
						repeatIntent.setClass(OnlineBookListActivity.this, DownloadPageActivity.class);
						repeatIntent.putExtras(bundle);
						((MainActivity)getParent()).addOnlineBookTab(DownloadPageActivity.class.getName()+entries.get(arg2).getDownloadInfos().get(0).downloadLink, repeatIntent);
					}
					else
					{
						// Navigation entries need a link; a null link only shows an invalid-URL
						// toast.
						if (entries.get(arg2).getLink() == null)
						{
							Toast.makeText(getApplicationContext(), R.string.info_invalid_url, Toast.LENGTH_LONG).show();
						}
						else
						{
							bundle.putString("title", entries.get(arg2).getTitle());
							bundle.putString("link", entries.get(arg2).getLink());
							SRLog.e("MyLink", "OnClick:" + entries.get(arg2).getLink());
							// The nested list's tab key is class name plus entry link, which
							// matches the key that page's isInCurrentView builds from its own link
							// extra.
							repeatIntent.setClass(OnlineBookListActivity.this, OnlineBookListActivity.class);
							repeatIntent.putExtras(bundle);
							((MainActivity)getParent()).addOnlineBookTab(OnlineBookListActivity.class.getName()+entries.get(arg2).getLink(), repeatIntent);
						}
						
					}
				}
			}
		});
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String title = bundle.getString("title");
		titleTextView = (TextView)findViewById(R.id.toolbar_online_book_title);
		titleTextView.setText(title);
		// link is kept in a field because isInCurrentView rebuilds this page's tab key from it.
		link = bundle.getString("link");
		SRLog.e("MyLink", link);
		new Thread(new Runnable()
		{
			public void run()
			{
				// The request and the adapter build run on the worker thread, but setAdapter waits
				// for the handler on the main thread.
				HttpConnectionUtil getTracker = new HttpConnectionUtil(link);
				entries = getTracker.requestXMLFromHttp();
				List<ImageAndText> dataArray = new ArrayList<ImageAndText>();
				for (int i=0;i<entries.size();i++)
				{
					ImageAndText imageAndText = new ImageAndText(entries.get(i).getThumbnailImageLink(), entries.get(i).getTitle(),entries.get(i).getAuthor());
					dataArray.add(imageAndText);
				}
	        	imageAndTextListAdapter = new ImageAndTextListAdapter(OnlineBookListActivity.this, dataArray, onlineBookListView);
	        	handler.sendEmptyMessage(1);
				
			}
		}).start();
	}
	
	
	/**
	 * Reloads the list from the link argument using the same background flow as onCreate, showing
	 * the spinner and blocking clicks until the handler runs. The link field is not changed, so
	 * isInCurrentView keeps the original key.
	 */
	public void reInit(final String title,final String link)
	{
		SRLog.e("reInit", "herer");
		loadingProgressBar.setVisibility(View.VISIBLE);
		isUserCanClickListViewItem = false;
		new Thread(new Runnable()
		{
			public void run()
			{
				HttpConnectionUtil getTracker = new HttpConnectionUtil(link);
				entries = getTracker.requestXMLFromHttp();
				List<ImageAndText> dataArray = new ArrayList<ImageAndText>();
				for (int i=0;i<entries.size();i++)
				{
					ImageAndText imageAndText = new ImageAndText(entries.get(i).getThumbnailImageLink(), entries.get(i).getTitle(),entries.get(i).getAuthor());
					dataArray.add(imageAndText);
				}
	        	imageAndTextListAdapter = new ImageAndTextListAdapter(OnlineBookListActivity.this, dataArray, onlineBookListView);
	        	handler.sendEmptyMessage(1);
			}
		}).start();
	}
	
	/**
	 * Every message is handled the same way, whatever its what value; the handler is created on
	 * the main thread, so it can change the views.
	 */
	private  Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			onlineBookListView.setAdapter(imageAndTextListAdapter);
			loadingProgressBar.setVisibility(View.GONE);
			isUserCanClickListViewItem = true;
		}
	};
	
	/**
	 * Example: with link L, this returns true only when the last stored name is this class's full
	 * name followed by L. A null or empty list gives false.
	 */
	private boolean isInCurrentView()
	{
		boolean result = false;
		if (MainActivity.mCurrentActivityName != null)
		{
			int size = MainActivity.mCurrentActivityName.size();
			if (size >= 1)
			{
				String mCurrentName = MainActivity.mCurrentActivityName.get(size-1);
				if ((OnlineBookListActivity.class.getName()+link).equals(mCurrentName))
				{
					result = true;
				}
			}
		}
		return result;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Reports resume and pause to the analytics agent.
		MobclickAgent.onResume(this);
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
