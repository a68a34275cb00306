/*
 * Shows a news item in a WebView, loading the page address passed as the "url" extra and setting
 * the header from the "header" extra. JavaScript and pinch zoom are turned on, and pages are
 * scaled to fit the screen width.
 */
package com.sylatec;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class NewsDetailActivity extends BaseFragmentActivity{
	
	private WebView wvNews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_details);
		initialize();
	}
	
	public void initialize(){
		wvNews = (WebView)findViewById(R.id.wb_news);
		wvNews.getSettings().setLoadWithOverviewMode(true);
		wvNews.getSettings().setUseWideViewPort(true);
		wvNews.getSettings().setJavaScriptEnabled(true);
		wvNews.getSettings().setBuiltInZoomControls(true);
		wvNews.getSettings().setSupportZoom(true);
		
		// Each extra is checked on its own, so a page can load without a header, and a missing url
		// leaves the view blank.
		if(getIntent()!=null && getIntent().getStringExtra("url")!=null){
			wvNews.loadUrl(getIntent().getStringExtra("url"));
		}
		if(getIntent()!=null && getIntent().getStringExtra("header")!=null){
			setHeader(getIntent().getStringExtra("header"));
		}
	}
	
	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
	};
	 

}
