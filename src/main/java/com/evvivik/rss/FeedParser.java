/*
 * Contract for turning a feed into a list of RSSItem objects.
 */
package com.evvivik.rss;

import java.util.List;

public interface FeedParser {

    List<RSSItem> parse();

}
