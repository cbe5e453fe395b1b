/*
 * Strategy through which AppUpdater hands a parsed UpdateInfo to whatever handles the update.
 */
package com.brivotec.appupdate;

import android.content.Context;

import com.brivotec.appupdate.model.UpdateInfo;

public interface UpdateProcess {

    /**
     * 处理更新内容
     */
    void process(Context context, UpdateInfo updateInfo);
}
