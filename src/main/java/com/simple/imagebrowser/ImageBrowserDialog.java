/*
 * Dialog form of the image browser: a pager over an ImagePagerAdapter with a "current/total"
 * indicator, plus save and share buttons whose text and icons come from an Options object. The
 * constructor inflates the layout, stores the start page and options, then wires the views;
 * setImageAdapter then jumps to the start page and sets the indicator and save icon. With a
 * Listener set, save and share go to it by URL and Options.isSaved picks the save icon; without
 * one, save writes the bitmap itself through ImageSaver and share does nothing. Tapping an image
 * dismisses the dialog unless setFinishOnTap(false) was called.
 */
package com.simple.imagebrowser;

import com.belvalin.R;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.simple.imagebrowser.adapter.ImagePagerAdapter;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserDialog extends Dialog implements PhotoViewAttacher.OnViewTapListener, ViewPager.OnPageChangeListener {

    /**
     * 注意：定义的view的访问权限为：protect，用于继承此ImageBrowserDialog的子类使用
     */
    protected TextView indicatorView;
    protected ImageSaver imageSaver;
    protected ViewPager viewPager = null;
    protected int currentPosition;
    protected ImagePagerAdapter adapter;
    private int itemCount = 0;
    private TextView saveView;
    private TextView shareView;
    private boolean finishOnTap = true;
    private Listener listener;

    /**
     * Gets each page event when non-null; onPageSelected passes it a 1-based position.
     */
    private ViewPager.OnPageChangeListener pageListener;
    private final ImageBrowserDialog.Options options;

    public ImageBrowserDialog(Context context, int currentPosition, ImageBrowserDialog.Options options) {
        super(context, R.style.imagebrowser_dialog_style);

        // The layout must be set before initViews, whose findViewById calls would otherwise find
        // no views.
        setContentView(getLayoutId());

        imageSaver = new ImageSaver(context);
        this.currentPosition = currentPosition;
        // options is stored before initViews because that method reads the button text and icons
        // from it.
        this.options = options;
        initViews();
    }

    public interface Listener {
        void onShare(String imageUrl);
        void onSave(String imageUrl);
    }

    public interface Options {
        String getSaveText();
        String getShareText();
        int getSaveIcon();
        int getSavedIcon();
        int getShareIcon();
        boolean isSaved(String imageUrl);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.image_viewpager);
        viewPager.setOnPageChangeListener(this);

        indicatorView = (TextView) findViewById(R.id.indicator_tv);

        saveView = (TextView) findViewById(R.id.save_tv);
        saveView.setText(options.getSaveText());
        saveView.setCompoundDrawablesWithIntrinsicBounds(null,
                getContext().getResources().getDrawable(options.getSaveIcon()), null, null);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons read adapter, so setImageAdapter must be called before either is
                // clicked.
                if(listener != null){
                    // onSave is skipped for an image Options already reports as saved, but the
                    // saved icon is shown either way.
                    if(!options.isSaved(adapter.getImageUrl(currentPosition))){
                        listener.onSave(adapter.getImageUrl(currentPosition));
                    }
                    saveView.setCompoundDrawablesWithIntrinsicBounds(null,
                            getContext().getResources().getDrawable(options.getSavedIcon()), null, null);
                }else{
                    // Without a listener the dialog saves the image itself.
                    saveCurrentImage();
                }
            }
        });
        saveView.setBackground(null);

        shareView = (TextView) findViewById(R.id.share_to_wa_tv);
        shareView.setText(options.getShareText());
        shareView.setCompoundDrawablesWithIntrinsicBounds(null,
                getContext().getResources().getDrawable(options.getShareIcon()), null, null);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onShare(adapter.getImageUrl(currentPosition));
                }
            }
        });
    }

    private void updateSaveIcon(int currentPosition){
        // Shows the saved icon when Options reports the page's URL as saved, else the save icon;
        // runs when the adapter is set and on each page change.
        int icon = options.isSaved(adapter.getImageUrl(currentPosition)) ? options.getSavedIcon() : options.getSaveIcon();
        saveView.setCompoundDrawablesWithIntrinsicBounds(null,
                getContext().getResources().getDrawable(icon), null, null);
    }

    /**
     * 获取布局id
     */
    protected int getLayoutId() {
        return R.layout.imagebrowser_layout;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (null != pageListener) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (null != pageListener) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        if (finishOnTap) {
            dismiss();
        }
    }

    public void setListener(ImageBrowserDialog.Listener listener){
        this.listener = listener;
    }

    public void setImageAdapter(ImagePagerAdapter adapter) {
        this.adapter = adapter;
        // The tap listener is set before setAdapter so the first pages built already dismiss on
        // tap.
        this.adapter.setTapListener(this);
        viewPager.setAdapter(this.adapter);
        viewPager.setCurrentItem(currentPosition);
        itemCount = adapter.getCount();
        // With no items the indicator reads "0/0" and the save icon stays as initViews set it,
        // since there is no URL to look up.
        if (itemCount <= 0)
            indicatorView.setText("0/0");
        else{
            indicatorView.setText((currentPosition + 1) + "/" + itemCount);
            updateSaveIcon(currentPosition);
        }
    }

    /**
     * 点击图片后dismiss掉ImageBrowserDialog，默认true
     * @param finishOnTap
     */
    public void setFinishOnTap(boolean finishOnTap) {
        this.finishOnTap = finishOnTap;
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        indicatorView.setText((position + 1) + "/" + itemCount);
        if (null != pageListener) {
            pageListener.onPageSelected(position + 1);
        }
        // The save icon tracks the page shown, so swiping from a saved image to an unsaved one
        // switches it back.
        updateSaveIcon(position);
    }

    /**
     * 保存当前显示的图片
     */
    protected void saveCurrentImage() {
        if(!adapter.isItemReady(currentPosition)) { // 如果当前页图片未加载完成则不允许保存
            return;
        }
        if (adapter.isLoadFailed(currentPosition)) { // 如果加载失败，则通知适配器
            adapter.onItemChanged(currentPosition, 2);
            return;
        }
        // Reached only once the adapter reports the page loaded and not failed; the bitmap written
        // is the adapter's placeholder for the page.
        String url = adapter.getImageUrl(currentPosition);
        if (!TextUtils.isEmpty(url) && null != adapter.getPlaceholder(currentPosition)) {
            imageSaver.saveImage(url, adapter.getPlaceholder(currentPosition));
        }
    }

}
