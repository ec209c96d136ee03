/*
 * Kinds of feed; RssFeedInfo(Context) uses Unknown as its default.
 */
package ch.dorbero.mobile.data;

/**
 * Feed types enum
 */

public enum RSSFeedType {
	Story, Ticker, NewsDigest, ImagesNews, Gallery, Podcast, TextToSpeech, Meteo, Traffic, Unknown;
}
