/*
 * Drives the splash screen: it first shows the splash image cached by an earlier launch, then
 * requests remote config whose result refreshes that cache for the next launch. It also fetches
 * the category list, falling back to a file cache or built-in defaults. The category store, config
 * loader and parsers are static, so every presenter instance shares them. The CacheManager
 * singleton carries the splash URL, size and flags between launches. Each view callback is skipped
 * while mView is null.
 */
package com.belvalin.mvp.ui.splash.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.belvalin.beans.ImageItem;
import com.belvalin.config.AppSettings;
import com.belvalin.config.CacheManager;
import com.belvalin.config.RomInfoManager;
import com.belvalin.logic.parser.ImageItemParser;
import com.belvalin.logic.parser.splash.GifSplashParser;
import com.belvalin.logic.store.ConfigStore;
import com.belvalin.logic.store.SimpleStoreCallback;
import com.belvalin.mvp.base.MvpView;
import com.belvalin.mvp.model.store.CategoryStore;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.category.DefaultCategories;
import com.belvalin.mvp.ui.splash.view.SplashView;
import com.belvalin.utils.AppSession;
import com.belvalin.utils.CategoryCache;
import com.brivotec.utils.CollectionUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 闪屏页
 */
public class SplashPresenter extends BasePresenter{

    /**
     * Static, so every presenter instance reads and replaces the same category list.
     */
    static CategoryStore categoryStore = new CategoryStore();

    /**
     * Shared by all instances; applyConfig calls parse on splashParser before reading
     * getGifSplashVolume from that same instance.
     */
    private static ConfigStore configLoader = new ConfigStore();
    private static ImageItemParser imageItemParser =new ImageItemParser();
    private static GifSplashParser splashParser = new GifSplashParser();

    /**
     * Read only by canRequestConfig; while false, it allows a config request unless settings block
     * it.
     */
    boolean configLoaded = false;
    String channelCode;

    /**
     * A non-empty list is written to the file cache and shown. A null or empty list resets the
     * store to the built-in defaults but shows whatever the file cache kept from an earlier run.
     * Nothing happens once the view is gone.
     */
    private void showList(List list){
        if(mView != null) {
            if (!CollectionUtils.isEmpty(list)) {
                //缓存到文件，作为离线访问启动时的列表
                CategoryCache.getInstance().saveCategories(list);
                ((SplashView)mView).showCategories(list);
            } else {
                //读取文件缓存，返回离线访问时的列表
                categoryStore.setCategories(DefaultCategories.getDefaultCategories());
                ((SplashView)mView).showCategories(CategoryCache.getInstance().loadCategories());
            }
        }
    }

    /**
     * A splash item is saved and shown only when its URL differs from the cached one. For example,
     * cached "a" with server "a" does nothing, while server "b" saves and shows it. An item with
     * no URL clears the cache instead. The gif list, volume and flags are overwritten on every
     * call.
     */
    private void applyConfig(JSONObject jsonObject){
        ImageItem splash = imageItemParser.parse(jsonObject);
        if(!isItemInvalid(splash)){
            // isItemInvalid has already ruled out a null item or empty URL, so equals runs on a
            // real string.
            if(!splash.url.equals(CacheManager.getInstance().getSplashUrl())) {
                saveSplashImage(splash);
                if(mView!=null) {
                    ((SplashView) mView).showSplashImage(splash);
                }
            }
        }else {
            //clear the cache
            CacheManager.getInstance().setSplashSize("");
            // With an empty URL, shouldShowSplashImage shows no cached image on the next launch.
            CacheManager.getInstance().setSplashUrl("");
        }

        List gifSplashes = splashParser.parse(jsonObject);
        CacheManager.getInstance().setGifSplashes(gifSplashes);
        String gifSplashVolume = splashParser.getGifSplashVolume();
        CacheManager.getInstance().setGifSplashVolume(gifSplashVolume);

        // Missing keys fall back to false, or to an empty string for the optString calls.
        CacheManager.getInstance().setShowAttitude(jsonObject.optBoolean("show_attitude", false));
        CacheManager.getInstance().setAdImage(jsonObject.optString("ad_img"));
        CacheManager.getInstance().setExtParams(jsonObject.optString("ext_params"));
        CacheManager.getInstance().setHiddenOffline(jsonObject.optBoolean("hidden_offline"));
    }

    /**
     * Treats a null item and an item with an empty URL alike.
     */
    private boolean isItemInvalid(ImageItem item){
        return item == null || TextUtils.isEmpty(item.url);
    }

    private void saveSplashImage(ImageItem item){
        // Stores the size as "width-height", e.g. 720 and 1280 become "720-1280".
        // shouldShowSplashImage splits it back on the dash.
        CacheManager.getInstance().setSplashSize(item.width + "-" + item.height);
        CacheManager.getInstance().setSplashUrl(item.url);
    }

    /**
     * True only while config is not yet marked loaded and the settings do not block config.
     */
    final boolean canRequestConfig(){
        return !configLoaded && !AppSettings.getInstance().isConfigBlocked();
    }

    /**
     * Routes the generic attach through the SplashView overload; a view of any other type fails
     * the cast.
     */
    @Override
    public void attach(Context context, MvpView view){
        this.attach(context, (SplashView)view);
    }

    public void attach(Context context, SplashView view){
        super.attach(context, view);
        // The channel code is read after the base attach, from the context passed in here.
        this.channelCode = AppSession.getInstance().getChannelCode(context);
    }

    //检查rom信息
    public void checkRomInfo(){
        // Starts a background thread only while no ROM info is stored, so each call made before it
        // is stored starts another thread.
        if (TextUtils.isEmpty(RomInfoManager.getInstance().getRomInfo())) {
            new Thread(new RomInfoTask(this)).start();
        }
    }

    //fetch the categories from remote
    public void fetchCategories(){

        // On success the list goes through showList. On failure only the file cache is shown, and
        // the store is left as it was.
        categoryStore.fetchCategories(new SimpleStoreCallback<List>(){

            @Override
            public void onSuccess(List res) {
                showList(res);
            }

            @Override
            public void onFailure(String message) {
                if(mView != null) {
                    ((SplashView)mView).showCategories(CategoryCache.getInstance().loadCategories());
                }
            }
        });
    }

    /**
     * A null result and any failure leave every cached value untouched.
     */
    public void loadConfig(){
        configLoader.loadConfig(new SimpleStoreCallback<JSONObject>(){
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if(jsonObject != null){
                    applyConfig(jsonObject);
                }
            }

            @Override
            public void onFailure(String message) {
            }

        });
    }

    //splash image
    public void shouldShowSplashImage(){
        //首先显示上一次的图
        String url = CacheManager.getInstance().getSplashUrl();
        // Shows an image only if an earlier applyConfig stored a URL.
        if(!TextUtils.isEmpty(url)) {

            ImageItem splash = new ImageItem();
            splash.url = url;
            String size = CacheManager.getInstance().getSplashSize();
            // "720-1280" gives width 720 and height 1280. With no size, or one without a dash, the
            // item keeps its default width and height. Both parts must be integers, as
            // saveSplashImage writes them.
            if(!TextUtils.isEmpty(size) && size.contains("-")){
                String[] array = size.split("-");
                splash.width = Integer.parseInt(array[0]);
                splash.height = Integer.parseInt(array[1]);
            }

            if (mView != null) {
                ((SplashView) mView).showSplashImage(splash);
            }

        }

        //从服务器获取新的图，下次显示
        this.loadConfig();
    }


}
