/*
 * Opens the contact form from the home menu and fills its five fields. It checks that send starts
 * a mail chooser whose inner intent goes to the inquiry address with every value in the body. It
 * then checks that the other button empties all the fields.
 */
package com.sylatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

	private static final int[] FIELDS = { R.id.et_name, R.id.et_no, R.id.et_address, R.id.et_email, R.id.et_message };

	@Test
	public void sendMailsEveryFieldAndTheOtherButtonClearsThem() throws Exception {
		HomeActivity home = MenuLinksTest.openMenu();
		home.findViewById(R.id.btn_contact_us).performClick();
		// The screen is built from the intent the menu click started, so it gets the same extras
		// as in the app.
		ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		String[] values = { "Ann Lee", "M-4471", "1 High Street, Leeds", "ann@example.org", "Please call me." };
		for (int i = 0; i < FIELDS.length; i++) {
			contact.setEditText(FIELDS[i], values[i]);
		}

		contact.findViewById(R.id.btn_send).performClick();
		// The started intent is a chooser; the mail itself travels in its EXTRA_INTENT.
		Intent mail = (Intent) shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { contact.getString(R.string.inquiry_id) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		for (String value : values) {
			assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(value));
		}

		contact.findViewById(R.id.btn_resend).performClick();
		for (int field : FIELDS) {
			assertEquals("", contact.getEditTextText(field));
		}
	}
}
