/*
 * Checks start-up pieces apart from the screens. The launcher intent must open the menu,
 * DataBaseHelper must copy the bundled database only once and replace it when the stored version
 * is older, and a failed web call must give empty text. In the database tests, the second helper
 * opens the file the first one wrote.
 */
package com.sylatec;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.sylatec.utility.DataBaseHelper;
import com.sylatec.utility.GetDataFromWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheMenu() {
		// The package's launcher entry must name HomeActivity. setup takes it through create,
		// start and resume, so the header and buttons are read as shown.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.sylatec");
		assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		assertEquals("Menu", ((TextView) home.findViewById(R.id.txtHeader)).getText().toString());
		assertEquals("My CPD", ((TextView) home.findViewById(R.id.btn_mycpd)).getText().toString());
	}

	@Test
	public void bundledDatabaseIsCopiedOnceAndKeepsRows() throws Exception {
		DataBaseHelper first = new DataBaseHelper(RuntimeEnvironment.getApplication());
		first.createDataBase(false);
		assertEquals(10, first.getQuetionList("7").size());
		// Marks plan 7 so the second open can show whether the file was copied over again; it
		// still reads 1, so it was not.
		first.updatePDPPlan("7");
		first.close();

		DataBaseHelper second = new DataBaseHelper(RuntimeEnvironment.getApplication());
		second.createDataBase(false);
		assertEquals(1, second.isPDPConstructed("7"));
	}

	@Test
	public void olderDatabaseIsReplacedAndTheNewCopyKeepsRows() throws Exception {
		DataBaseHelper old = new DataBaseHelper(RuntimeEnvironment.getApplication());
		old.createDataBase(false);
		old.updatePDPPlan("7");
		// Lowering the stored version to 6 makes the next createDataBase replace the file. The
		// mark on 7 is then gone, while a new mark on 8 shows that the fresh copy takes writes.
		old.getWritableDatabase().setVersion(6);
		old.close();

		DataBaseHelper upgraded = new DataBaseHelper(RuntimeEnvironment.getApplication());
		upgraded.createDataBase(false);
		assertEquals(0, upgraded.isPDPConstructed("7"));
		upgraded.updatePDPPlan("8");
		assertEquals(1, upgraded.isPDPConstructed("8"));
	}

	@Test
	public void unreachableServiceGivesEmptyText() {
		// A host under the reserved .invalid name never resolves, so the call fails and gives
		// empty text instead of throwing.
		assertEquals("", GetDataFromWebService.callPostService(null, "https://nowhere.invalid/api"));
	}
}
