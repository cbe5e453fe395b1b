/*
 * Fetches the configured celebration image list, warms the image loader's cache with each entry,
 * and later hands the same list to the view to run the animation.
 */
package com.belvalin.mvp.ui.comments.presenter;

import com.belvalin.config.DynamicConfig;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.comments.view.CelebrationView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CelebrationPresenter extends BasePresenter<CelebrationView> {

    private List<String> celebrationImages = new ArrayList<>();

    public void preloadCelebrationImages() {
        // Replaces the empty initial list, so calling shouldStartCelebrateAnim before this finds
        // no images and does nothing.
        celebrationImages = DynamicConfig.getInstance().getCelebrateList();
        for (int i = 0; i < celebrationImages.size(); i++) {
            //preload
            ImageLoader.getInstance().loadImage(celebrationImages.get(i), null);
        }
    }

    public void shouldStartCelebrateAnim() {
        if (getView() != null && celebrationImages.size() > 0) {
            getView().startCelebrateAnim(celebrationImages);
        }
    }
}
