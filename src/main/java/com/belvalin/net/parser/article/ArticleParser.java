package com.belvalin.net.parser.article;

import com.belvalin.news.parse.NewsItemParser;

/**
 * Parses the "article" object nested in feed, notification and update entries. The keys are the
 * same as a list item, so this is the news item parser under the name those parsers use.
 */
public class ArticleParser extends NewsItemParser {
}
