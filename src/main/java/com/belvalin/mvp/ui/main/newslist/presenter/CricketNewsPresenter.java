/*
 * News list presenter that accepts only load pages above 1, and, when the network is available,
 * registers its own listener with the shared news service before the base class shows the news.
 */
package com.belvalin.mvp.ui.main.newslist.presenter;

import com.belvalin.listeners.NewsListener;
import com.belvalin.services.news.NewsService;
import com.belvalin.services.news.NewsServiceFactory;

public class CricketNewsPresenter extends NewsListPresenter {

  NewsService newsService = NewsServiceFactory.getInstance();
  NewsListener listener = new CricketNewsListener(this);

  @Override protected boolean isValidPage(int loadPage) {
    return loadPage > 1;
  }

  @Override public void showNews(String category, boolean isRefresh) {

    if(hasNetwork()) {
      newsService.addListener(listener);
    }
    super.showNews(category, isRefresh);
  }

}
