/*
 * Checks where each home-menu button leads. openMenu is shared with the other test classes, and
 * the order of its steps matters: start the stub, build HomeActivity, run pending tasks, then
 * join. Each test reads the intent that a click started. Pages that load a WebView are checked by
 * building the target activity from that intent and reading the WebView's last loaded URL.
 */
package com.sylatec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sylatec.stubs.WebServiceStub;
import com.sylatec.utility.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuLinksTest {

	private HomeActivity home;

	/** Starts the stand-in and the menu, and waits for the menu's town list. */
	static HomeActivity openMenu() throws Exception {
		WebServiceStub.start();
		HomeActivity menu = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.finishTasks();
		TestSupport.join(menu.t);
		return menu;
	}

	@Before
	public void setUp() throws Exception {
		home = openMenu();
	}

	/**
	 * Returns null if the click started nothing, and removes the returned intent from the queue.
	 */
	private Intent click(int id) {
		home.findViewById(id).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	private String loadedUrl(BaseFragmentActivity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.wb_news)).getLastLoadedUrl();
	}

	@Test
	public void myCpdAndMyPdpAskForALoginUntilAUserIdIsStored() {
		Intent cpd = click(R.id.btn_mycpd);
		assertEquals(LoginActivity.class.getName(), cpd.getComponent().getClassName());
		// The type extra tells the login screen which area it serves: 1 for CPD and 0 for PDP.
		// Because the read defaults to 0, an intent without the extra would also pass the PDP
		// check.
		assertEquals(1, cpd.getIntExtra("type", 0));
		Intent pdp = click(R.id.btn_mypdp);
		assertEquals(LoginActivity.class.getName(), pdp.getComponent().getClassName());
		assertEquals(0, pdp.getIntExtra("type", 0));

		// Once any non-empty user_id is stored, both buttons go straight to their screens.
		Utils.putStringIntoPref(home, "user_id", "101");
		assertEquals(CPDSummaryActivity.class.getName(), click(R.id.btn_mycpd).getComponent().getClassName());
		assertEquals(PDPActivity.class.getName(), click(R.id.btn_mypdp).getComponent().getClassName());
	}

	@Test
	public void websiteSocialLinksAndAboutOpenTheirPages() throws Exception {
		// The website button reuses NewsDetailActivity, the screen that shows news items, and sets
		// its header to match.
		NewsDetailActivity site = Robolectric.buildActivity(NewsDetailActivity.class, click(R.id.btn_website)).setup().get();
		assertEquals("http://www.northwind.example", loadedUrl(site));
		assertEquals("Northwind Website", site.getTextViewText(R.id.txtHeader));

		// The social buttons hand ACTION_VIEW intents with web addresses to outside apps instead
		// of loading them in an in-app WebView.
		Intent facebook = click(R.id.btn_facebook);
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals("https://www.facebook.com/NorthwindSociety", facebook.getDataString());
		Intent twitter = click(R.id.btn_twitter);
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("https://twitter.com/NorthwindSociety", twitter.getDataString());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, click(R.id.btn_about)).setup().get();
		assertEquals("file:///android_asset/index.htm", loadedUrl(about));
		// The shadow WebView only records the URL. Opening the asset confirms that index.htm is
		// really packaged.
		about.getAssets().open("index.htm").close();
		assertEquals("About Us", about.getTextViewText(R.id.txtHeader));
	}
}
