/*
 * Loads, saves and merges the channel list, combining a remote channel API with a local table and
 * pushing results into ChannelManager. queryAll fetches from the network until a fetch time has
 * been stored, then reads the local table instead. A non-empty fetch stores that time, saves the
 * list and hands it to the callback. Table writes run on DbAsyncTask background tasks, so rows may
 * not be in the table yet when a save method returns.
 */
package com.belvalin.db.dao;

import android.text.TextUtils;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.ChannelItem;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.config.AutoLocationPrefs;
import com.belvalin.config.CustomizeCategoryConfig;
import com.belvalin.config.DeviceConfig;
import com.belvalin.db.callback.ChannelListCallback;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ChannelApi;
import com.belvalin.support.ChannelManager;
import com.belvalin.timeago.DateUtils;
import com.simple.database.async.DbAsyncTask;
import com.simple.database.callback.ResultCallback2;
import com.simple.database.dao.async.AsyncDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelDao extends BaseDao<ChannelItem> {
  private ChannelApi syncer;

  public ChannelDao() {
    this.syncer = ApiFactory.newChannelApi();
    this.dao = AsyncDao.create(com.belvalin.storage.ChannelDao.class);
  }

  /**
   * callback must not be null. An empty or null list reaches the callback as null, nothing is
   * saved and no fetch time is stored, so the next queryAll tries the network again. Remote chosen
   * lists are saved row by row, while the default list replaces the whole table.
   */
  private void finishLoad(ChannelListCallback callback, List<ChannelItem> result, boolean isRemote) {
    if(CollectionUtils.isNotEmpty(result)){
      ChannelManager.removeSubscribeItems(result);
      if(isRemote) {
        saveChannelsTransaction(result);
      }else{
        saveLocalChannels(result);
      }
      DeviceConfig.getInstance().saveFetchCateTime(DateUtils.getDateTimeFormat().format(new Date()));
    }else{
      result = null;
    }
    callback.onResult(result);
  }

  /**
   * Runs only when both a city name and a city key are stored. The channel whose id is "local" in
   * any case is renamed to the city and given the city key as its category. Every ch.id in the
   * list must be non-null.
   */
  public static void applyLocalLocation(List<ChannelItem> list) {
    String cityName = AutoLocationPrefs.getInstance().getCityName();
    String cityKey = AutoLocationPrefs.getInstance().getCityKey();
    if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityKey) && !CollectionUtils.isEmpty(list)) {
      for (ChannelItem ch : list) {
        if ("local".equals(ch.id.toLowerCase())) {
          ch.name = cityName;
          ch.category = cityKey;
        }
      }
    }
  }

  /**
   * getFetchCateTime must not return null. An empty string means no non-empty channel list has
   * been saved since the time was last cleared.
   */
  private boolean isNeverFetched() {
    String cateTime = DeviceConfig.getInstance().getFetchCateTime();
    return cateTime.isEmpty();
  }

  /**
   * On a serial background task, deletes rows whose id is one or two characters and parses as a
   * non-negative integer, such as "7" or "12", but not "123" or "-1". Ids that are not numbers
   * throw inside the try and are skipped; the trace prints only when the SDK is enabled.
   */
  private void deleteChannels(final List<ChannelItem> channels) {
    new DbAsyncTask() {
      @Override
      protected Object loadData() {
        return runInTransaction();
      }

      protected Void runInTransaction() {
        for (ChannelItem channel : channels) {
          try {
            if (!TextUtils.isEmpty(channel.id) && (channel.id.length() <= 2) && (Integer.valueOf(channel.id) >= 0))
              dao.getDao().delete("id=?", new String[]{ channel.id });
          } catch (Exception e) {
            if (BelvaLinSdk.isEnabled()) e.printStackTrace();
          }

        }
        return null;
      }
    }.executeSerial();
  }

  /**
   * Each selected item gets its 1-based position in the whole list, so unselected items leave
   * gaps. For example, selected items at positions 0 and 2 get orders 1 and 3. Unselected items
   * keep their order.
   */
  private void assignIndex(List<ChannelItem> list) {
    for (int i = 0; i < list.size(); i++) {
      ChannelItem ch = list.get(i);
      if (ch.selected) {
        ch.order = i + 1;
      }
    }
  }

  public void queryAll(final ChannelListCallback callback) {
    if (isNeverFetched()) {
      loadChannels(callback);
    } else {
      loadLocal(callback);
    }
  }

  public void fetchRemote(ResponseCallback<List<ChannelItem>> callback) {
    syncer.fetchChosen(callback);
  }

  /**
   * deleteAll and the bulk insert run back to back inside one serial task, so the list replaces
   * every existing row.
   */
  @Override
  public void insertAll(final List<ChannelItem> list) {
    new DbAsyncTask() {
      @Override
      protected Object loadData() {
        return runInTransaction();
      }

      protected Void runInTransaction() {
        deleteAll();
        dao.getDao().insertAll(list);
        return null;
      }
    }.executeSerial();
  }

  /**
   * This deleteAll runs directly on the caller's thread. insertAll then queues a second deleteAll
   * followed by the insert. Old and new items are matched by category.
   */
  public void mergeChannels(List<ChannelItem> oldData, List<ChannelItem> newData) {
    deleteAll();
    // keep the selection and order of old data items
    Map<String, ChannelItem> oldItemMap = new HashMap<>();
    for (ChannelItem item : oldData) {
      // If two old items share a category, the later one in the list wins.
      oldItemMap.put(item.category, item);
    }
    for (ChannelItem newItem : newData) {
      ChannelItem oldItem = oldItemMap.get(newItem.category);
      if (oldItem != null) {
        newItem.selected = oldItem.selected;
        newItem.order = oldItem.order;
      } else {
        // new items must be unselected
        newItem.selected = false;
      }
    }
    ChannelManager.getInstance().setOtherChannels(newData);
    insertAll(newData);
  }

  /**
   * Keeps only selected items and sorts them by ChannelItem's natural ordering; the input list is
   * not changed.
   */
  public List<ChannelItem> selectVisible(List<ChannelItem> newscats) {
    List<ChannelItem> visible = new ArrayList<>();
    for (ChannelItem cat : newscats) {
      if (cat.selected) {
        visible.add(cat);
      }
    }
    Collections.sort(visible);
    return visible;
  }

  public void deleteAll(){
    dao.getDao().deleteAll();
  }

  /**
   * A null query result means the callback is never called. After the visible list is delivered,
   * rows with short numeric ids are queued for deletion, using the full list.
   */
  public void loadLocal(final ChannelListCallback callback) {
    dao.queryAll(new ResultCallback2<List<ChannelItem>>() {
      @Override
      public void onResult(List<ChannelItem> newsCategories) {
        if (newsCategories != null) {
          List<ChannelItem> visible = selectVisible(newsCategories);
          ChannelManager.getInstance().setMyChannels(visible);
          ChannelManager.getInstance().setOtherChannels(newsCategories);
          ChannelManager.removeSubscribeItems(visible);

          if(null != callback) {
            callback.onResult(visible);
          }
          deleteChannels(newsCategories);
        }
      }
    });
  }

  /**
   * When customized categories are on, the chosen list is fetched and saved row by row. Otherwise
   * the default channels are fetched and replace the whole table.
   */
  public void loadChannels(final ChannelListCallback callback) {
    if (CustomizeCategoryConfig.getInstance().isCustomizeCate()) {
      fetchRemote(new ResponseCallback<List<ChannelItem>>() {
        @Override
        public void onResponse(ApiResult result, List<ChannelItem> list) {
          finishLoad(callback, list, true);
        }
      });
      return;
    }
    syncer.fetchChannels(new ResponseCallback<List<ChannelItem>>() {
      @Override
      public void onResponse(ApiResult result, List<ChannelItem> list) {
        finishLoad(callback, list, false);
      }
    });
  }

  /**
   * Orders and localizes the items before publishing them to ChannelManager and queuing the
   * full-table replace, so both receive the same updated objects.
   */
  public void saveLocalChannels(List<ChannelItem> items) {
    assignIndex(items);
    applyLocalLocation(items);
    ChannelManager.getInstance().setMyChannels(items);
    insertAll(items);
  }

  public void saveChannelsTransaction(final List<ChannelItem> channels) {
    assignIndex(channels);
    // Location is applied before insertRows is queued, on the same item objects the task uses.
    applyLocalLocation(channels);
    insertRows(channels);
  }


  /**
   * Uses execute instead of executeSerial. Each item's row is deleted by id and then reinserted,
   * and rows for channels absent from the list stay in the table.
   */
  public void insertRows(final List<ChannelItem> channels) {
    new DbAsyncTask() {
      protected Void runInTransaction() {
        for (ChannelItem item : channels) {
          dao.getDao().delete("id=?", new String[]{ item.id });
          dao.getDao().insertAll(Collections.singletonList(item));
        }
        return null;
      }

      @Override
      protected Object loadData() {
        return runInTransaction();
      }
    }.execute();
  }
}
