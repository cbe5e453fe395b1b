/*
 * View contract for media lists: MediaListPresenter calls showMediaList with a page or with null
 * on failure, and showEmpty for an empty first page.
 */
package com.belvalin.mvp.ui.subscribe.views;

import com.belvalin.beans.NewsMedia;
import com.simple.mvp.BaseView;

import java.util.List;

public interface MediaListView extends BaseView {

    void showMediaList(List<NewsMedia> mediaList);

    void showEmpty();

}
