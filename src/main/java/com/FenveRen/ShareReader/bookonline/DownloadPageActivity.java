/*
 * Shows one online book's cover, title, author and up to two download buttons, one per file format
 * in the launching intent's extras. The cover is fetched on a background thread and handed to the
 * main-thread handler as message 0. A button click starts a download on its own thread through
 * HttpConnectionUtil, passing this activity as the progress listener. The listener methods route
 * start, progress and end by button index to that button's DownloadHandler, which rewrites the
 * button label.
 */
package com.FenveRen.ShareReader.bookonline;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.FenveRen.ShareReader.BaseFullScreenActivity;
import com.FenveRen.ShareReader.MainActivity;
import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.data.AppData;
import com.FenveRen.ShareReader.info.DownloadInfo;
import com.FenveRen.ShareReader.util.HttpConnectionUtil;
import com.FenveRen.ShareReader.util.SDCardUtil;
import com.FenveRen.ShareReader.util.SRLog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
*online book download page
 */
public class DownloadPageActivity extends BaseFullScreenActivity implements DownloadProgressInterfaceListener
{
	private Context mContext;
	private TextView titleTextView;
	private ImageView coverImageView;
	private TextView nameTextView;
	private TextView authorTextView;
	/**
	 * The button and handler arrays are indexed alike by download position, so the intent can
	 * carry at most two download entries; a third would overflow these fixed two-slot arrays.
	 */
	private Button [] allButtons = new Button[2];  
	private String [] allSizes = new String[2];
	private DownloadHandler [] allDownloadHandlers = new DownloadHandler[2]; 
	private TextView backTextView;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_page_view);
		mContext = getApplicationContext();
		coverImageView = (ImageView)findViewById(R.id.iv_download_page_cover);
		nameTextView = (TextView)findViewById(R.id.tv_download_page_title);
		authorTextView= (TextView)findViewById(R.id.tv_download_page_author);
		allButtons[0] = (Button)findViewById(R.id.btn_download_page_0);
		allButtons[1] = (Button)findViewById(R.id.btn_download_page_1);
		backTextView = (TextView)findViewById(R.id.toolbar_online_book_back);
		// The cast assumes this activity runs as a tab inside MainActivity; back asks it to close
		// the current tab.
		backTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((MainActivity)getParent()).removeCurrentTab(v);
			}
		});
		titleTextView = (TextView)findViewById(R.id.toolbar_online_book_title);
		Intent intent =getIntent();
		Bundle bundle = intent.getExtras();
		// These extras keys must match the ones OnlineBookListActivity puts into the bundle,
		// including the downloadinfos list read below.
		final String thumbnailImageLink = bundle.getString("thumbnailimagelink");
		final String title = bundle.getString("title");
		String author = bundle.getString("author");
		nameTextView.setText(title);
		titleTextView.setText(title);
		authorTextView.setText(author);
		// The network fetch stays off the main thread, and the Drawable goes to the handler as
		// message 0 so the ImageView is only touched on the main thread.
		new Thread()
		{
			public void run()
			{
				Drawable tempDrawable = loadImageFromUrl(thumbnailImageLink);
				Message message = new Message();
				message.obj = tempDrawable;
				message.what = 0;
				handler.sendMessage(message);
			}
		}.start();
		final ArrayList<DownloadInfo> downloadInfoList = bundle.getParcelableArrayList("downloadinfos");
		for (int i=0;i < downloadInfoList.size();i++)
		{
			// Buttons are made visible only for positions that have an entry, so with one entry
			// button 1 keeps its layout visibility.
			allButtons[i].setVisibility(View.VISIBLE);
			String textString = String.format(getString(R.string.download_page_action_begin),downloadInfoList.get(i).fileType);
			SRLog.e("Download", downloadInfoList.get(i).downloadLink);
			allButtons[i].setText(textString);
			// These are copied into per-iteration finals so each click listener captures its own
			// link, index and type.
			final String link = downloadInfoList.get(i).downloadLink;
			final int index = i;
			final String type = downloadInfoList.get(i).fileType;
			final String fileName = title;
			// The handler is created here on the main thread, so its handleMessage runs there and
			// can change the button.
			allDownloadHandlers[i] = new DownloadHandler();
			allDownloadHandlers[i].setButton(allButtons[i], type);
			allButtons[i].setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Downloads need mounted external storage; otherwise only a warning toast
						// is shown and nothing starts.
						if (!SDCardUtil.isSDCardMounted())
						{
							Toast.makeText(mContext, R.string.info_sdcard_unmounted_warning , Toast.LENGTH_LONG).show();
						}
						else
						{
							new Thread()
							{
								public void run()
								{
									HttpConnectionUtil getTracker = new HttpConnectionUtil(link,DownloadPageActivity.this);

									// The index lets the progress callbacks find this button's
									// handler, and the book title is passed as the file name.
									getTracker.getFileFromHttp(index,fileName,type);
								}
							}.start();
						}
					}
				});
			new Thread()
			{
				public void run()
				{
					HttpConnectionUtil gettTracker = new HttpConnectionUtil(link,DownloadPageActivity.this);
				}
			}.start(); 
		}
		
	}
	
	/**
	 * Decodes a Drawable from the URL's stream and closes the stream afterwards; open errors are
	 * only printed, so decoding then gets a null stream.
	 */
	private Drawable loadImageFromUrl(String url)
	{
		URL m;
		InputStream inputStream = null;
		try
		{
			m = new URL(url);
			inputStream = m.openStream();
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		Drawable d = Drawable.createFromStream(inputStream, "src");
		try
		{
			if (inputStream != null)
				inputStream.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return d;
	}
	
	/**
	 * Updates one button's label. setButton must run before any message arrives, because
	 * handleMessage uses button. Message 0 shows loading text at 0, message 1 shows a percentage
	 * from arg1, and message 2 shows the finished text.
	 */
	public final class DownloadHandler extends Handler
	{
		 private Button button;
		 private String type;
		 public void setButton(Button button,String type)
		 {
			 this.button = button;
			 this.type = type;
		 }
		 
		 public void handleMessage(Message msg)
		 {
			  switch (msg.what) 
			  {
				  case 0:
				  {
					  String textString = String.format(getString(R.string.download_page_action_loading),"0",type);			   
					  button.setText(textString);
				  }
				  break;
			  		
				  case 1:
				  {
					  // arg1 is progress times 10000, so only 0 to 9999 pass. A value of 10000
					  // (fraction 1.0) or anything out of range is logged and leaves the label
					  // unchanged, and the end is shown by message 2.
					  if (msg.arg1 > 9999 || msg.arg1 < 0)
					  {
						  SRLog.e("Message", String.valueOf(msg.arg1)+":is not good here");
						  break;
					  }
					  // Example: arg1 2500 becomes 25.0 as the percentage argument.
					  String textString = String.format(getString(R.string.download_page_action_loading),(float)msg.arg1/100,type);			   
					  button.setText(textString);
				  }
				  break;
			  	
				  case 2:
				  {
					   String textString = String.format(getString(R.string.download_page_action_end),type);			   
					   button.setText(textString);
					   AppData appData = new AppData();
					   appData.initialize(mContext);
					   SRLog.e("Done", "done here");
				  }
				  break;
			  	}
			 
		  	}
	}
	
	/**
	 * Handles the cover image on the main thread; only message 0 is handled, and its obj must be a
	 * Drawable.
	 */
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
				{
					coverImageView.setImageDrawable((Drawable)msg.obj);
				}
				break;
			}
		}

	};

	@Override
	public void notifyDownloadProgress(int index, float progressState)
	{
		Message message = new Message();
		message.what = 1;
		// Scales the fraction to ten-thousandths, so 0.25 gives 2500, which handleMessage shows as
		// 25.0. index must be a slot filled in onCreate, or the array lookup fails.
		message.arg1 = Float.valueOf(progressState * 10000).intValue();
		allDownloadHandlers[index].sendMessage(message);
	}
	
	@Override
	public void notifyDownloadStart(int index)
	{
		// This may be called from the download thread, because sending goes through the Handler,
		// which delivers on the main thread.
		allDownloadHandlers[index].sendEmptyMessage(0);
	}
	
	@Override
	public void notifyDownloadEnd(int index)
	{
		// Message 2 makes that button's handler show the finished text.
		allDownloadHandlers[index].sendEmptyMessage(2);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Reports the page's resume and pause to the Umeng analytics agent.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
