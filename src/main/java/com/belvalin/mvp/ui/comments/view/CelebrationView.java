package com.belvalin.mvp.ui.comments.view;

import com.simple.mvp.BaseView;

import java.util.List;

/**
 * A screen that plays the comment celebration: the given images fall across it.
 */
public interface CelebrationView extends BaseView {
    void startCelebrateAnim(List<String> images);
}
