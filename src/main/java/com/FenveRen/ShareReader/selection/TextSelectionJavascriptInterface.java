package com.FenveRen.ShareReader.selection;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.util.SRLog;
import com.FenveRen.ShareReader.view.HtmlViewActivity;
import com.FenveRen.ShareReader.view.MyWebView;

/**
 * The reader's text selection, registered by MyWebView as "TextSelection" for android.selection.js.
 * A long press asks the page to select the word there; the page reports the selection through the
 * tsji methods (on its own thread); the handles of selection_drag_layer move its ends, and the
 * QuickAction menu at the selection copies, highlights, notes or shares it.
 */
public class TextSelectionJavascriptInterface implements TextSelectionJavascriptInterfaceListener,
		DragSource, DragListener, QuickAction.OnActionItemClickListener {
	private final Context mContext;
	private final MyWebView mWebView;
	private final GestureDetector gestureDetector;
	private final View dragLayer, startHandle, endHandle;
	// A long press waits for its release; selecting runs from the page's start report to its end.
	private boolean longPressed, selecting;
	private String selectedText, selectContext, shareContent, startParagraph, endParagraph;
	private int startOffset, endOffset;

	public TextSelectionJavascriptInterface(Context context, MyWebView webView) {
		mContext = context;
		mWebView = webView;
		ViewGroup parent = (ViewGroup) webView.getParent();
		// This attaches the drag layer to the WebView's parent, so the WebView must already sit in
		// a layout.
		LayoutInflater.from(context).inflate(R.layout.selection_drag_layer, parent);
		dragLayer = parent.findViewById(R.id.dragLayer);
		startHandle = parent.findViewById(R.id.startHandle);
		endHandle = parent.findViewById(R.id.endHandle);
		setDragController(new DragController(this, this));
		// The menu lives in a static field of HtmlViewActivity; each new instance replaces it.
		HtmlViewActivity.mContextMenu = new QuickAction(context, this, R.string.quickaction_copy,
				R.string.quickaction_highlight, R.string.quickaction_note, R.string.quickaction_share);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				// The handles hang below the point: the start one to its left, the end one to its right.
				longPressed = true;
				startHandle.setX(e.getX() - startHandle.getWidth());
				startHandle.setY(e.getY());
				endHandle.setX(e.getX());
				endHandle.setY(e.getY());
				// The point is sent in view pixels; the page scales them itself.
				mWebView.loadUrl("javascript:startSelection(" + e.getX() + "," + e.getY() + ")");
			}
		});
	}

	/**
	 * MyWebView's touches pass here first. True for those of the selection, which turn no page: the
	 * release of a long press, and a tap while selecting, which ends the selection.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Only a release is consumed, and only during a long press or a selection; other events go
		// on to MyWebView.
		if (event.getAction() != MotionEvent.ACTION_UP || !(longPressed || selecting))
			return false;
		// The release that ends a long press keeps the new selection; a later tap ends it.
		if (!longPressed)
			mWebView.loadUrl("javascript:endSelection()");
		longPressed = false;
		return true;
	}

	/**
	 * Copy and share work on any selection and end it. Highlight and note need both ends in one
	 * paragraph; otherwise only a toast shows and the selection stays.
	 */
	@Override
	public void onItemClick(int titleId) {
		if (titleId == R.string.quickaction_copy) {
			ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText(null, selectedText));
			Toast.makeText(mContext, R.string.quickaction_copy_info, Toast.LENGTH_SHORT).show();
			mWebView.loadUrl("javascript:endSelection()");
		} else if (titleId == R.string.quickaction_share) {
			Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.share_subject))
					.putExtra(Intent.EXTRA_TEXT, shareContent + mContext.getString(R.string.share_mark));
			mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_title)));
			mWebView.loadUrl("javascript:endSelection()");
		} else if (!startParagraph.equals(endParagraph)) {
			Toast.makeText(mContext, R.string.info_crossline_highlight_not_allow, Toast.LENGTH_SHORT).show();
		} else if (titleId == R.string.quickaction_highlight) {
			saveBookNote(selectedText);
		} else {
			final EditText noteText = new EditText(mContext);
			new AlertDialog.Builder(mContext).setTitle(R.string.quickaction_note).setMessage(selectedText)
					.setView(noteText).setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The typed text becomes the note; cancel saves nothing.
							saveBookNote(noteText.getText().toString());
						}
					}).show();
		}
	}

	// A highlight keeps the selected text as its note; the page marks the passage.
	private void saveBookNote(String note) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("note", note);
		contentValues.put("selectContext", selectContext);
		contentValues.put("startParagraph", startParagraph);
		contentValues.put("endParagraph", endParagraph);
		contentValues.put("startOffset", startOffset);
		contentValues.put("endOffset", endOffset);
		mWebView.saveBookNote(contentValues);
		mWebView.loadUrl("javascript:highlightSelection()");
	}

	@Override
	public void setDragController(DragController dragger) {
		startHandle.setOnTouchListener(dragger);
		endHandle.setOnTouchListener(dragger);
	}

	@Override
	public boolean allowDrag() {
		// Handles move only between the page's start and end reports.
		return selecting;
	}

	@Override
	public void onDragStart(DragSource source, Object info, int dragAction) {
		// The menu is hidden while a handle moves.
		HtmlViewActivity.mContextMenu.dismiss();
	}

	// The page's report of the moved selection opens the menu again.
	@Override
	public void onDragEnd() {
	}

	/**
	 * The tip of a handle, the corner under the selection's end, goes to the page.
	 */
	@Override
	public void onDropCompleted(View target, boolean success) {
		if (success)
			mWebView.loadUrl("javascript:moveSelection(" + (target == startHandle) + ","
					+ (target == startHandle ? target.getX() + target.getWidth() : target.getX()) + "," + target.getY() + ")");
	}

	@JavascriptInterface
	@Override
	public void tsjiStartSelectionMode() {
		// JavaScript interface calls arrive on a WebView thread, so view changes are posted to the
		// UI thread.
		mWebView.post(new Runnable() {
			public void run() {
				selecting = true;
				dragLayer.setVisibility(View.VISIBLE);
			}
		});
	}

	@JavascriptInterface
	@Override
	public void tsjiEndSelectionMode() {
		mWebView.post(new Runnable() {
			public void run() {
				selecting = false;
				dragLayer.setVisibility(View.INVISIBLE);
				HtmlViewActivity.mContextMenu.dismiss();
			}
		});
	}

	@JavascriptInterface
	@Override
	public void tsjiSetStartAndEndNodeValue(String curStartNodeId, String curEndNodeId, int startOffset, int endOffset) {
		// These fields are written on the page's thread and read on the UI thread when a menu item
		// is clicked.
		startParagraph = curStartNodeId;
		endParagraph = curEndNodeId;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
	}

	@JavascriptInterface
	@Override
	public void tsjiSetShareContent(String content) {
		shareContent = content;
	}

	// The selected text with the paragraph around it; the paragraphs' ids come with tsjiSetStartAndEndNodeValue.
	@JavascriptInterface
	@Override
	public void tsjiSelectionChanged(String myStartNodeValue, String myEndNodeValue, String text, String context) {
		// Set before the post, so the menu opens with this text already in place.
		selectedText = text;
		selectContext = context;
		mWebView.post(new Runnable() {
			public void run() {
				// The menu hangs below the end handle.
				HtmlViewActivity.mContextMenu.showAsDropDown(endHandle);
			}
		});
	}

	@JavascriptInterface
	@Override
	public void tsjiJSError(String errorMsg) {
		SRLog.e("TextSelection", errorMsg);
	}

	// The page scales the device pixels it is given by its devicePixelRatio, so it sends no sizes.
	@JavascriptInterface
	@Override
	public void tsjiSetContentWidth(float newWidth) {
	}

	@JavascriptInterface
	@Override
	public void tsjiSetDisplayArguments(int displayWidth, int displayHeight) {
	}
}
