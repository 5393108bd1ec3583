/*
 * Checks the home fragment's feed list in MainActivity, opened by App.main against the replacement
 * server with India as the country. The tests cover the rows' text and image, the stored newest
 * headline, pull-to-refresh, the error toasts, sharing and opening an article. Each test starts
 * from a fresh activity.
 */
package com.evvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evvivik.util.Constant;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pulltorefresh.mad.PullToRefreshView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {
	/**
	 * The first item's title, which is also expected to be stored as the Top Stories row's title.
	 */
	private static final String NEWEST = "Monsoon arrives early over the southern coast";

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theFeedShowsItsItemsAndStoresTheNewestHeadline() throws Exception {
		MainActivity main = App.main().get();
		FragmentHome feed = MainActivityTest.feed(main);
		// These are the list's laid-out child views, present because setup has already run layout.
		View first = feed.lst.getChildAt(0), second = feed.lst.getChildAt(1);
		assertEquals(2, feed.lst.getCount());
		assertEquals(NEWEST, text(first, R.id.tvTitle));
		assertEquals("5 mins ago", text(first, R.id.tvDate));
		assertEquals("The Daily Courier", text(first, R.id.tvPublisher));
		assertEquals("3 hours ago", text(second, R.id.tvDate));
		assertEquals(Arrays.asList("", NEWEST), App.column("title"));
		ImageView image = (ImageView) first.findViewById(R.id.img);
		// The image loader works on its own threads, so this polls up to 200 times at 50 ms, about
		// 10 s, and runs the main looper to let the rounded drawable be set.
		for (int i = 0; i < 200 && !(image.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable); i++) {
			Thread.sleep(50);
			App.idle(0);
		}
		assertTrue(image.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
	}

	@Test
	public void pullingTheListDownReloadsTheFeed() throws Exception {
		MainActivity main = App.main().get();
		FragmentHome feed = MainActivityTest.feed(main);
		ListAdapter shown = feed.lst.getAdapter();
		PullToRefreshView pull = (PullToRefreshView) main.findViewById(R.id.pull_refresh_list);
		long now = SystemClock.uptimeMillis();
		// Down at y 10, moves to 100 and 300, and release at 300. The pull distance is (300 - 10)
		// / 2 = 145, well past the 60 dp threshold, so the release refreshes.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 50, step[1], 0));
		}
		App.settle();
		// A new adapter shows that the feed was loaded again.
		assertNotSame(shown, feed.lst.getAdapter());
		assertEquals(2, feed.lst.getCount());
	}

	@Test
	public void offlineAndUnreadableFeedsShowTheirErrors() throws Exception {
		MainActivity main = App.main().get();
		// The feed URL now points at a response that is not RSS, so parsing fails; the toast
		// starts with the exception's class name.
		Constant.URL = App.server.api;
		App.click(main, R.id.relativeRefresh);
		App.settle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("org.xmlpull.v1.XmlPullParserException"));
		// With no active network, the same refresh is expected to show Constant.network_error
		// instead.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		App.click(main, R.id.relativeRefresh);
		App.settle();
		assertEquals(Constant.network_error, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheArticlesLink() throws Exception {
		MainActivity main = App.main().get();
		View share = MainActivityTest.feed(main).lst.getChildAt(0).findViewById(R.id.btnShare);
		// The button must be laid out with a real size, not collapsed, to be tappable.
		assertTrue(share.getWidth() > 0 && share.getHeight() > 0);
		share.performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the item's link, which is the server's article path in place of the
		// feed path.
		assertEquals(App.server.feed.replace("news?output=rss", "article/9"), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aTappedRowOpensTheArticleAfterTheInterstitial() throws Exception {
		MainActivity main = App.main().get();
		MainActivityTest.feed(main).lst.getChildAt(0).performClick();
		DetailsActivity details = App.follow(main, DetailsActivity.class).get();
		// The details header shows the publisher, not the headline.
		assertEquals("The Daily Courier", ((TextView) details.findViewById(R.id.title)).getText().toString());
		WebView page = (WebView) details.findViewById(R.id.webView);
		assertEquals(App.server.feed.replace("news?output=rss", "article/9"), shadowOf(page).getLastLoadedUrl());
	}
}
