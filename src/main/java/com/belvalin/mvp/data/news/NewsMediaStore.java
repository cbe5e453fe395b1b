/*
 * Keeps the NewsMedia list as a whole: saveAll replaces the table's contents, and deleteAll
 * empties it.
 */
package com.belvalin.mvp.data.news;

import com.belvalin.beans.NewsMedia;
import com.belvalin.db.dao.BaseDao;
import com.belvalin.storage.MediaDao;
import com.simple.database.async.SerialDbTask;
import com.simple.database.dao.async.AsyncDao;

import java.util.List;

public class NewsMediaStore extends BaseDao<NewsMedia> {
    public NewsMediaStore() {
        this.dao = AsyncDao.create(MediaDao.class);
    }

    public void deleteAll() {
        // Passes no selection and no arguments, so the delete is not limited to any particular
        // rows.
        this.dao.delete((String) null, (String[]) null);
    }

    public void saveAll(final List<NewsMedia> newsMediaList) {
        final SerialDbTask serialDbTask = new SerialDbTask() {
            @Override
            protected Void loadData() {
                return runInTransaction();
            }

            protected Void runInTransaction() {
                // The delete and the insert run inside one serial task, so no other serial task
                // can run between them.
                dao.getDao().delete((String) null, (String[]) null);
                dao.getDao().insertAll(newsMediaList);
                return null;
            }
        };
        serialDbTask.executeSerial();
    }
}
