/*
 * Receives either the parsed RSSItem list or the exception from parsing.
 */
package com.evvivik.rss;

import java.util.List;

public abstract class SimpleRss2ParserCallback {

    public abstract void onFeedParsed(List<RSSItem> items);

    public abstract void onError(Exception e);

}
