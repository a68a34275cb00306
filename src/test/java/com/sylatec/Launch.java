/*
 * Boots the app in Robolectric the way the launcher would, then reports what the first screen
 * shows. A calendar provider and the web service stub are set up before the launch intent is
 * resolved, so both are in place when HomeActivity is built. The activity is then driven through
 * setup(). Its header text and buttons are printed from the decor view, and that same decor view
 * is rendered into a PNG file.
 */
package com.sylatec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sylatec.stubs.CalendarProvider;
import com.sylatec.stubs.WebServiceStub;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: opens the app from its launcher intent, prints the menu and writes
 * target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		WebServiceStub.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.sylatec");
		// setup() carries the activity through create, start and resume, so the decor view has
		// been laid out before its width and height are read below.
		Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		System.out.println("Started " + launch.getComponent().getClassName());
		System.out.println("Header: " + ((TextView) home.findViewById(R.id.txtHeader)).getText());
		printButtons(home.getWindow().getDecorView());

		View decor = home.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the decor view. With NATIVE graphics mode, draw()
		// produces real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/launch.png");
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/launch.png");
	}

	/**
	 * Walks the view tree depth first. A visible Button is printed and its children are not
	 * searched. Visibility is checked only on the button itself, so a visible button inside a GONE
	 * parent is still listed.
	 */
	private static void printButtons(View view) {
		if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
			System.out.println("  [" + ((Button) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printButtons(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
