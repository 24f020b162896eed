/*
 * Builds the push notice from its data extra and checks that the JSON content is shown as HTML
 * with a clickable link, that the back button finishes the screen, and that unparseable JSON hides
 * the content view.
 */
package com.FenveRen.ShareReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The push notice, started as Parse starts it: with the "com.parse.Data" JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyActivityTest {
	@Test
	public void showsTheHtmlContentWithLinksAndBadJsonLeavesItEmpty() {
		// The anchor becomes one URLSpan over "this", so the shown text is "Read this".
		Intent push = new Intent().putExtra("com.parse.Data",
				"{\"content\":\"Read <a href='http://example.com'>this</a>\"}");
		NotifyActivity notice = Robolectric.buildActivity(NotifyActivity.class, push).setup().get();
		TextView content = (TextView) notice.findViewById(R.id.tv_notify_content);
		assertEquals("Read this", content.getText().toString());
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, 9, URLSpan.class).length);
		assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
		notice.findViewById(R.id.toolbar_notify_back).performClick();
		assertTrue(notice.isFinishing());
		// A lone brace can't be parsed, so the content view ends up hidden.
		NotifyActivity bad = Robolectric.buildActivity(NotifyActivity.class,
				new Intent().putExtra("com.parse.Data", "{")).setup().get();
		assertEquals(View.GONE, bad.findViewById(R.id.tv_notify_content).getVisibility());
	}
}
