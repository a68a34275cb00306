/*
 * Shows a bundled HTML page from the app's assets in a WebView under an "About Us" header, with
 * JavaScript and pinch zoom enabled; clicks go straight to the base class.
 */
package com.sylatec;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class AboutActivity extends BaseFragmentActivity{
	private WebView wvNews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_details);
		initialize();
	}

	public void initialize() {
		wvNews = (WebView) findViewById(R.id.wb_news);
		// Overview mode together with a wide viewport zooms the page out to fit the screen width
		// on first load.
		wvNews.getSettings().setLoadWithOverviewMode(true);
		wvNews.getSettings().setUseWideViewPort(true);
		wvNews.getSettings().setJavaScriptEnabled(true);
		wvNews.getSettings().setBuiltInZoomControls(true);
		wvNews.getSettings().setSupportZoom(true);
		wvNews.loadUrl("file:///android_asset/index.htm");
		setHeader("About Us");
		
	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);

	}

}
