/*
 * Static factory methods that each return a new, unshared client instance; nothing is cached, so
 * two calls give two objects. BaseApi holds its request sender in a static field, so every
 * instance these methods create routes its requests through that same sender.
 */
package com.belvalin.api;

public final class ApiFactory {

    public static UserApi newUserApi() {
        return new UserApi();
    }

    public static FeedApi newFeedApi() {
        return new FeedApi();
    }

    public static ChannelApi newChannelApi() {
        return new ChannelApi();
    }

    public static FavoriteApi newFavoriteApi() {
        return new FavoriteApi();
    }

    public static ArticleActionApi newArticleActionApi() {
        return new ArticleActionApi();
    }

    public static StatisticApi newStatisticApi() {
        return new StatisticApi();
    }

    public static AutoUpdateApi newAutoUpdateApi() {
        return new AutoUpdateApi();
    }

    public static LocationApi newLocationApi() {
        return new LocationApi();
    }

    public static MediaApi newMediaApi() {
        return new MediaApi();
    }

    public static HeadlineApi newHeadlineApi() {
        return new HeadlineApi();
    }

    public static FeedbackApi newFeedbackApi() {
        return new FeedbackApi();
    }
}
