/*
 * Downloads the feed at url and walks it with an XML pull parser. One reusable RSSItem is filled
 * from the title, link, description and pubDate tags inside each item element, and a copy of it is
 * added to the list when the element closes. parse blocks the calling thread and wraps any failure
 * in a RuntimeException. parseAsync runs parse on an AsyncTask and passes back either the list or
 * the exception as one Object. On the main thread it then hides the progress bar and calls onError
 * or onFeedParsed according to the result's type.
 */
package com.evvivik.rss;

import android.os.AsyncTask;
import android.util.Xml;
import android.view.View;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the items of the RSS 2.0 feed at a URL. parseAsync hands them, or the failure, to the
 * callback on the main thread; the progress bar, where one is given, shows while it runs.
 */
public class SimpleRss2Parser implements FeedParser {
	private final ProgressBar progressBar;
	private final String url;
	private final SimpleRss2ParserCallback callback;

	public SimpleRss2Parser(ProgressBar progressBar, String url, SimpleRss2ParserCallback callback) {
		this.progressBar = progressBar;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public List<RSSItem> parse() {
		ArrayList<RSSItem> items = new ArrayList<RSSItem>();
		RSSItem item = new RSSItem();
		// Channel-level tags such as title share names with item tags; inItem keeps those outside
		// an item from being read into it.
		boolean inItem = false;
		try {
			InputStream in = new URL(url).openStream();
			try {
				XmlPullParser parser = Xml.newPullParser();
				// A null encoding lets the parser work it out from the stream or the XML
				// declaration.
				parser.setInput(in, null);
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					// getName is null on text events, so each test below checks the event type
					// before it calls name.equals.
					String name = parser.getName();
					if (event == XmlPullParser.START_TAG && name.equals("item")) {
						inItem = true;
						// each item starts blank; the list gets a copy of it once it ends
						new RSSItem().copyTo(item);
					} else if (event == XmlPullParser.END_TAG && name.equals("item")) {
						inItem = false;
						// A copy is stored because item is reused for the next element; adding
						// item itself would leave every entry pointing at one object.
						items.add(item.copy());
					} else if (event == XmlPullParser.START_TAG && inItem) {
						if (name.equals("title")) {
							item.title = parser.nextText();
						} else if (name.equals("link")) {
							item.link = parser.nextText();
						} else if (name.equals("description")) {
							item.description = parser.nextText();
						} else if (name.equals("pubDate")) {
							item.date = parser.nextText();
						}
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// The exception is rethrown unchecked so that doInBackground's catch receives it, with
			// the original kept as its cause.
			throw new RuntimeException(e);
		}
		return items;
	}

	public void parseAsync() {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected Object doInBackground(Void... params) {
				try {
					// A failure is returned rather than thrown so that onPostExecute, on the main
					// thread, can report it.
					return parse();
				} catch (Exception e) {
					return e;
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				// A parsed List is never an Exception, so this test alone tells the two outcomes
				// apart.
				if (result instanceof Exception) {
					callback.onError((Exception) result);
				} else {
					callback.onFeedParsed((List<RSSItem>) result);
				}
			}
		}.execute();
	}
}
