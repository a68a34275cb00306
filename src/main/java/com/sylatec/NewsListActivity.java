/*
 * Downloads an RSS feed on a background task, turns each item element into a NewsDTO, and lists
 * the titles and trimmed dates; tapping a row opens NewsDetailActivity with that item's link.
 * onCreate starts RSSFeedTask, whose doInBackground fills the shared newsList field through
 * getNewsList, and onPostExecute then builds NewsAdatper, which reads that same field by position.
 * The click listener also indexes newsList by row position, so row order and list order are the
 * same.
 */
package com.sylatec;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatec.dto.NewsDTO;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewsListActivity extends BaseFragmentActivity {

	/**
	 * Written by RSSFeedTask on its worker thread, then read on the main thread by the adapter and
	 * the row click listener after onPostExecute.
	 */
	private ArrayList<NewsDTO> newsList;
	private ListView lvNews;
	private ProgressDialog pdialog;
	private NewsAdatper newsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newslist);

		initialize();
		new RSSFeedTask().execute();
		lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent i = new Intent(NewsListActivity.this,
						NewsDetailActivity.class);
				// Row position p maps to newsList item p because the adapter reads the list by the
				// same index.
				i.putExtra("url", newsList.get(position).getLink());
				i.putExtra("header", "News");
				startActivity(i);

			}
		});
	}

	/**
	 * Initialize
	 * 
	 */
	public void initialize() {

		setHeader("News");
		lvNews = (ListView) findViewById(R.id.lv_news);
	}

	/**
	 * setNewsList
	 * 
	 */
	private void setNewsList() {

		newsAdapter = new NewsAdatper(this);
		lvNews.setAdapter(newsAdapter);
	}

	/**
	 * Asyc Task for Getting News List
	 * 
	 */
	class RSSFeedTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			pdialog = new ProgressDialog(NewsListActivity.this);
			pdialog.setMessage("Loading....");
			pdialog.setIndeterminate(true);
			pdialog.setCancelable(true);
			pdialog.show();
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {

			newsList = getNewsList();
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			pdialog.dismiss();
			// The adapter is attached only here, after newsList has been assigned, since getCount
			// reads its size.
			setNewsList();
			super.onPostExecute(result);
		}

	}

	/**
	 * Parses the RSS feed into news items
	 * 
	 * @return the items read so far; empty if the feed could not be read
	 */
	public ArrayList<NewsDTO> getNewsList() {

		XmlPullParserFactory parserFactory;

		URL url;

		NewsDTO newDTOObj = null;
		ArrayList<NewsDTO> newsList = new ArrayList<NewsDTO>();
		try {

			url = new URL("http://www.news-feed.example/c2/rss/latest_news_rss_feed.xml");
			parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(false);
			XmlPullParser xpp;
			xpp = parserFactory.newPullParser();
			// getInputStream returns null when the connection fails. In that case nothing is
			// parsed and the empty list is returned.
			InputStream feed = getInputStream(url);
			if (feed == null) {
				return newsList;
			}
			xpp.setInput(feed, "UTF-8");

			// True between an item start tag and its end tag, so title and link elements at
			// channel level, outside any item, are skipped.
			boolean insideItem = false;

			// Returns the type of the current event (START_TAG, END_TAG,
			// TEXT,
			// etc.)
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG) {

					if (xpp.getName().equalsIgnoreCase("item")) {

						insideItem = true;
						newDTOObj = new NewsDTO();
						// The item is added to the list at once and filled as its child tags
						// arrive, so an item cut off by a parse error stays in the list with the
						// fields read so far.
						newsList.add(newDTOObj);

					} else if (xpp.getName().equalsIgnoreCase("title")) {

						if (insideItem) {
							// nextText reads the element's text and leaves the parser on its end
							// tag, so the next call to next moves past it.
							newDTOObj.setNews(xpp.nextText());
						}
					} else if (xpp.getName().equalsIgnoreCase("link")) {

						if (insideItem) {
							newDTOObj.setLink(xpp.nextText());
						}
					} else if (xpp.getName().equalsIgnoreCase("pubDate")) {

						if (insideItem) {

							newDTOObj.setDate(xpp.nextText());
							if (newDTOObj.getDate() != null
									&& newDTOObj.getDate().lastIndexOf("+") != -1) {
								// Cuts the date at the last plus sign to drop the time zone
								// offset, so a value ending in 10:30:00 +0530 becomes one ending
								// in 10:30:00 with a trailing space; dates without a plus sign are
								// kept whole.
								newDTOObj.setDate(newDTOObj.getDate()
										.substring(
												0,
												newDTOObj.getDate()
														.lastIndexOf("+")));

							}
						}
					}

				} else if (eventType == XmlPullParser.END_TAG
						&& xpp.getName().equalsIgnoreCase("item")) {

					insideItem = false;
				}

				eventType = xpp.next(); // move to next element
			}

		} catch (MalformedURLException e) {

			e.printStackTrace();
		} catch (XmlPullParserException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return newsList;

	}

	/**
	 * Opens the URL and returns its stream, turning any IOException into null, which getNewsList
	 * treats as an empty feed.
	 */
	public InputStream getInputStream(URL url) {

		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * onClick
	 */
	@Override
	public void onClick(View v) {

		super.onClick(v);
	}

	/**
	 * NewsAdatper
	 * 
	 */
	class NewsAdatper extends BaseAdapter {

		private LayoutInflater inflater = null;
		Context context;

		public NewsAdatper(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {

			return newsList.size();
		}

		public Object getItem(int position) {

			return null;

		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View vi = null;
			if (vi == null) {

				// Each call inflates a fresh row and fills its title and date from newsList at
				// that position.
				vi = inflater.inflate(R.layout.news_item, null);
				((TextView) vi.findViewById(R.id.tv_new)).setText(newsList
						.get(position).getNews());
				((TextView) vi.findViewById(R.id.tv_date)).setText(newsList
						.get(position).getDate());

			}

			return vi;
		}

	}

}
