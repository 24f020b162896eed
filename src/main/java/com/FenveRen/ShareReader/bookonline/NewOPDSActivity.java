/*
 * Adds, edits or shows one OPDS book store link in one of three modes chosen by the OpdsAction
 * intent extra: new with the link prefilled, edit with fields filled from the intent, or read-only
 * view. Done checks the name and link, then updates the stored row when editing a known id or else
 * inserts one. It then refreshes MainActivity's book store tab and closes this tab. Back closes
 * the tab without saving. Both paths hide the soft keyboard first.
 */
package com.FenveRen.ShareReader.bookonline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.FenveRen.ShareReader.BaseFullScreenActivity;
import com.FenveRen.ShareReader.MainActivity;
import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.data.Constant;
import com.FenveRen.ShareReader.util.SRDBHelper;
import com.umeng.analytics.MobclickAgent;

/**
*page to add, edit or view an OPDS protocol link
*/
public class NewOPDSActivity extends BaseFullScreenActivity
{
	private Context mContext;
	private Button doneButton;
	private EditText nameEditText;
	private EditText linkEditText;
	private int actionType;
	/**
	 * -1 means no stored row is known.
	 */
	private int bookStoreId = -1;
	private TextView backTextView;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_opds_view);
		mContext = getApplicationContext();
		backTextView = (TextView)findViewById(R.id.toolbar_new_book_store_back);
		backTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				// The keyboard is hidden only when the service exists and a view has focus,
				// because the focused view supplies the window token.
				if (getSystemService(Context.INPUT_METHOD_SERVICE) != null)
				{
					if (getCurrentFocus() != null)
					{
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
				}
				((MainActivity)getParent()).removeCurrentTab(v);
			}
		});
		doneButton = (Button)findViewById(R.id.toolbar_new_book_store_done);
		doneButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String opdsNameString = nameEditText.getText().toString();
				String opdsLinkString = linkEditText.getText().toString();
				if (isOPDSValid(opdsNameString,opdsLinkString))
				{
					// The database helper is opened for each save and closed right after the
					// write.
					SRDBHelper mHelper = new SRDBHelper(getApplicationContext());
					// Updates only when editing a known row; every other case, including an edit
					// with no OpdsId (id -1), inserts a new store.
					if (actionType == Constant.OpdsAction.OPDS_EDIT && bookStoreId != -1)
					{
						mHelper.updateBookStore(bookStoreId, opdsNameString, opdsLinkString, Constant.BookStoreType.OPDS);
					}
					else
					{
						mHelper.insertBookStore(opdsNameString, opdsLinkString,Constant.BookStoreType.OPDS);
					}
					mHelper.close();
					// After saving, the keyboard is hidden and the parent refreshes its book store
					// tab before this tab is removed.
					if (getSystemService(Context.INPUT_METHOD_SERVICE) != null)
					{
						if (getCurrentFocus() != null)
						{
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						}
					}
					((MainActivity)getParent()).updateBookStoreTab();
					((MainActivity)getParent()).removeCurrentTab(v);
				}
			}
		});
		nameEditText = (EditText)findViewById(R.id.et_opds_name);
		linkEditText = (EditText)findViewById(R.id.et_opds_link);
		Intent intent = getIntent();
		// A missing extra defaults to new mode.
		actionType = intent.getIntExtra("OpdsAction", Constant.OpdsAction.OPDS_NEW);
		if (actionType == Constant.OpdsAction.OPDS_NEW)
		{
			linkEditText.setText("http://");
			linkEditText.setSelection(7);
		}
		else if (actionType ==Constant.OpdsAction.OPDS_EDIT)
		{
			bookStoreId = intent.getIntExtra("OpdsId", -1);
			String nameString = intent.getStringExtra("OpdsName");
			String linkString = intent.getStringExtra("OpdsLink");
			nameEditText.setText(nameString);
			linkEditText.setText(linkString);
		}
		else if (actionType == Constant.OpdsAction.OPDS_VIEW)
		{
 			String nameString = intent.getStringExtra("OpdsName");
			String linkString = intent.getStringExtra("OpdsLink");						
			nameEditText.setText(nameString);
			linkEditText.setText(linkString);
			// View mode sets both fields to wrap-content height so they grow with their text; the
			// casts assume a LinearLayout parent.
			LinearLayout.LayoutParams nameLayoutParams = (LinearLayout.LayoutParams)nameEditText.getLayoutParams();
			nameLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			nameEditText.setLayoutParams(nameLayoutParams);
			LinearLayout.LayoutParams linkLayoutParams = (LinearLayout.LayoutParams)linkEditText.getLayoutParams();
			linkLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			linkEditText.setLayoutParams(linkLayoutParams);
			// The fields are disabled and Done is hidden, so view mode cannot save.
			nameEditText.setEnabled(false);
			linkEditText.setEnabled(false);
			doneButton.setVisibility(View.GONE);
		}
	}
	
	private boolean isOPDSValid(String name,String link)
	{
		boolean result = false;
		if (name == null || name.equals(""))
		{
			Toast.makeText(mContext, R.string.info_new_opds_name_empty,Toast.LENGTH_SHORT).show();
		}
		else if (link == null || link.length() < 8)
		{
			Toast.makeText(mContext, R.string.info_new_opds_link_empty,Toast.LENGTH_SHORT).show();
		}
		else
		{
			result = true;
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
