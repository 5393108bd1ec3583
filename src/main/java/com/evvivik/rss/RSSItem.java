package com.evvivik.rss;

/**
 * One item of an RSS 2.0 feed. The date is the item's pubDate text as the feed gives it.
 */
public class RSSItem implements Copyable<RSSItem> {
	String title, link, description, date;

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}

	@Override
	public RSSItem createForCopy() {
		return new RSSItem();
	}

	@Override
	public void copyTo(RSSItem instance) {
		instance.title = title;
		instance.link = link;
		instance.description = description;
		instance.date = date;
	}

	@Override
	public RSSItem copy() {
		RSSItem instance = createForCopy();
		copyTo(instance);
		return instance;
	}
}
