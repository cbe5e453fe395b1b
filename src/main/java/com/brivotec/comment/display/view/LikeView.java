/*
 * MVP view contract with refresh and detach callbacks.
 */
package com.brivotec.comment.display.view;

import com.simple.mvp.BaseView;

public interface LikeView extends BaseView {
    void refresh();
    void onDetach();
}
