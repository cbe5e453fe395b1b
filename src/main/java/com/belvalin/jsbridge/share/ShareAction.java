/*
 * Shares an image with text, using JSON data received over the JS bridge. share reads shareText,
 * imgUrl and shareUrl and loads the image. It saves the image to a new file in the app cache
 * directory through BitmapSaver, and once the save succeeds it calls the subclass's doShare with
 * the bitmap and local path. The activity is held weakly and is checked both before starting and
 * after saving, so a closed screen stops the flow.
 */
package com.belvalin.jsbridge.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.brivotec.bridge.JsCallback;
import com.brivotec.utils.app.AppContextHolder;
import com.brivotec.utils.storage.CacheDirs;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.support.BitmapSaver;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class ShareAction {

    protected final WeakReference<Activity> activityRef;

    protected ShareAction(WeakReference<Activity> ref){
        activityRef = ref;
    }

    public void share(JSONObject shareData, final JsCallback callback){
        // Missing data, or an activity that has already been collected, abandons sharing without
        // answering the JS callback.
        if(shareData == null || activityRef.get() == null){
            return;
        }

        final String shareText = shareData.optString("shareText");
        String imgUrl = shareData.optString("imgUrl");
        final String shareUrl = shareData.optString("shareUrl");
        // Gives up when there is neither text nor an image url.
        if(TextUtils.isEmpty(shareText) && TextUtils.isEmpty(imgUrl)){
            return;
        }

        ImageLoaderHelper.getInstance().loadWithOptions(imgUrl, null, new SimpleImageLoadingListener(){
            @Override public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                //保存到本地临时文件
                final File saveFile = new File(CacheDirs.getCacheDir(BelvaLinApp.getInstance()), System.currentTimeMillis() + "shared.jpg");
                saveAndShare(loadedImage, saveFile, shareText, shareUrl, callback);
            }
        });
    }




    protected void saveAndShare(final Bitmap bitmap, final File file, final String shareText, final String shareUrl, final JsCallback callback){

        //保存分享图到本地
        BitmapSaver saver = new BitmapSaver(AppContextHolder.getAppContext(), bitmap, file.getAbsolutePath());
        saver.setCallback(new BitmapSaver.Callback(){
            @Override public void onSuccess(String localPath) {
                // Saving may finish after the activity is gone; doShare is then skipped.
                if(activityRef == null || activityRef.get() == null){
                    return;
                }

                doShare(bitmap, localPath, shareText, shareUrl, callback);

            }
            // A failed save ends silently, and the JS callback is never answered.
            @Override public void onFailure() {
            }
        });
        saver.start();
    }

    protected abstract void doShare(Bitmap bitmap, String localPath, String shareText, String shareUrl, JsCallback callback);

}
