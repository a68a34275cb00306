/*
 * Tests the two login screens that the menu opens. Each test builds a fresh menu through
 * MenuLinksTest.openMenu and clicks a menu button to open a login screen. It then types a username
 * and password, clicks login, and drains background tasks before reading the last message shown. A
 * successful login is checked through the stored user_id preference and through the activity
 * started next.
 */
package com.sylatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sylatec.utility.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberLoginTest {

	/**
	 * This message is expected for a wrong password and also for a reply that is not a login
	 * answer.
	 */
	private static final String REFUSED = "The username and/or password combination you entered was incorrect. Please try again.";
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		home = MenuLinksTest.openMenu();
	}

	private <T extends Activity> T open(Class<T> screen, int button) {
		home.findViewById(button).performClick();
		return TestSupport.open(home, screen);
	}

	private String login(BaseFragmentActivity screen, String username, String password) throws Exception {
		screen.setEditText(R.id.et_username, username);
		screen.setEditText(R.id.et_password, password);
		screen.findViewById(R.id.btn_login).performClick();
		// Pending tasks run before the message is read, so the text returned belongs to this
		// attempt and not to an earlier one.
		TestSupport.finishTasks();
		return TestSupport.message();
	}

	private String next(Activity screen) {
		// Robolectric removes the intent from the shadow's queue when it returns it, so each call
		// reads the next activity started.
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loginChecksThePairThenOpensTheSummaryOrThePlanner() throws Exception {
		LoginActivity cpd = open(LoginActivity.class, R.id.btn_mycpd);
		// A username of a single space still gets the empty-username message.
		assertEquals("Please enter your Northwind username", login(cpd, " ", "molar42"));
		assertEquals(REFUSED, login(cpd, "jsmith", "wrong"));
		// An HTML error body is fed straight into onTaskComplete with task id 1. It is treated as
		// a refusal.
		cpd.onTaskComplete("<html>Service unavailable</html>", 1);
		assertEquals(REFUSED, TestSupport.message());
		login(cpd, "jsmith", "molar42");
		assertEquals("101", Utils.getStringFromPref(home, "user_id"));
		assertEquals(CPDSummaryActivity.class.getName(), next(cpd));
		assertTrue(cpd.isFinishing());

		// The stored id is cleared first. With a non-empty user_id the menu skips the login
		// screen, as MenuLinksTest shows.
		Utils.putStringIntoPref(home, "user_id", "");
		LoginActivity pdp = open(LoginActivity.class, R.id.btn_mypdp);
		login(pdp, "apatel", "incisor7");
		assertEquals("102", Utils.getStringFromPref(home, "user_id"));
		assertEquals(PDPActivity.class.getName(), next(pdp));
	}

	@Test
	public void payProfileLoginChecksBothFieldsThenOpensTheProfile() throws Exception {
		RenumationLoginScreen screen = open(RenumationLoginScreen.class, R.id.btn_profile);
		assertEquals("Please enter your Society password", login(screen, "lchen", ""));
		// A password that is valid for another account in the other test is refused for this
		// username.
		assertEquals(REFUSED, login(screen, "lchen", "molar42"));
		screen.onTaskComplete("<html>Service unavailable</html>", 1);
		assertEquals(REFUSED, TestSupport.message());
		login(screen, "lchen", "canine9");
		assertEquals("103", Utils.getStringFromPref(home, "user_id"));
		assertEquals(MembershipProfileActivity.class.getName(), next(screen));
	}
}
