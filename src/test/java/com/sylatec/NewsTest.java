/*
 * Tests the news list against the stub feed and against an unreachable network. The first test
 * walks from menu to list to detail, building each activity from the intent the previous one
 * started. It drains tasks so the feed has been fetched before the adapter is read. The second
 * test routes HTTP through a missing proxy and expects an empty list.
 */
package com.sylatec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	public void listShowsTheFeedAndATapOpensTheItem() throws Exception {
		HomeActivity home = MenuLinksTest.openMenu();
		home.findViewById(R.id.btn_news).performClick();
		NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		TestSupport.finishTasks();

		ListView list = (ListView) news.findViewById(R.id.lv_news);
		// The stub feed gives three items. The row is inflated fresh for position 1, which is the
		// second item.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Annual conference bookings open", ((TextView) row.findViewById(R.id.tv_new)).getText().toString());
		// The expected date text ends with a space after the time.
		assertEquals("Fri, 16 May 2025 14:30:00 ", ((TextView) row.findViewById(R.id.tv_date)).getText().toString());

		// Position 1 and id 1 select the same second item whose row was checked above, so the
		// detail screen shows its link.
		list.performItemClick(row, 1, 1);
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
		assertEquals("http://www.news-feed.example/news/conference", shadowOf((WebView) detail.findViewById(R.id.wb_news)).getLastLoadedUrl());
		assertEquals("News", detail.getTextViewText(R.id.txtHeader));
	}

	@Test
	public void unreachableFeedGivesAnEmptyList() throws Exception {
		// every HTTP call goes through a proxy that is not there
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		try {
			// The list screen is built without a menu intent, unlike in the first test.
			NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
			TestSupport.finishTasks();
			assertEquals(0, ((ListView) news.findViewById(R.id.lv_news)).getAdapter().getCount());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
