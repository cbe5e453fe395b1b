/*
 * Implemented by the screen that presents a newer AppInfo to the user.
 */
package com.belvalin.update;

import com.belvalin.beans.AppInfo;
import com.simple.mvp.BaseView;

public interface UpdateView extends BaseView {
    void showNewVersion(AppInfo appInfo);
}
