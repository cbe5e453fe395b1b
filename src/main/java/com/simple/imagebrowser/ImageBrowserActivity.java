/*
 * Full-screen pager that shows an ImagePagerAdapter's pages, keeps a "current/total" indicator in
 * step with swiping, closes on an image tap, and saves the current page's bitmap through an
 * ImageSaver. onCreate inflates the layout, finds the pager, indicator and save button, and reads
 * the starting page from the "pos" intent extra, which is 0 if absent. setImageAdapter must come
 * after onCreate, since it uses those views and that position. Page events update currentPosition,
 * which the save paths read to pick the URL and bitmap.
 */
package com.simple.imagebrowser;

import com.belvalin.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.simple.imagebrowser.adapter.ImagePagerAdapter;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserActivity extends Activity implements PhotoViewAttacher.OnViewTapListener, ViewPager.OnPageChangeListener {

    /**
     * 注意：定义的view的访问权限为：protect，用于继承自此Activity的子类使用
     */
    protected TextView indicatorView;
    protected ImageSaver imageSaver;
    protected ViewPager viewPager = null;
    protected int currentPosition = 0;
    protected ImagePagerAdapter adapter;
    /**
     * Page total taken from the adapter in setImageAdapter; onPageSelected reuses it, so it is not
     * refreshed if the adapter's items change later.
     */
    private int itemCount = 0;
    private TextView saveView;
    private boolean finishOnTap = true;
    //外部添加的pageListener
    ViewPager.OnPageChangeListener externalPageListener;

    /**
     * 获取布局id
     */
    protected int getLayoutId() {
        return R.layout.imagebrowser_layout;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.image_viewpager);
        viewPager.setOnPageChangeListener(this);

        indicatorView = (TextView) findViewById(R.id.indicator_tv);
        initSaveButton();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (null != externalPageListener) {
            externalPageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (null != externalPageListener) {
            externalPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * 保存当前显示的图片
     * @param bitmap
     */
    protected void saveBitmap(Bitmap bitmap) {
        // The saved file is named from the current page's URL, so nothing is saved when that URL
        // is empty or the bitmap is null.
        String url = adapter.getImageUrl(currentPosition);
        if (!TextUtils.isEmpty(url) && null != bitmap) {
            imageSaver.saveImage(url, bitmap);
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        if (finishOnTap) {
            finish();
        }
    }

    public void setImageAdapter(ImagePagerAdapter adapter) {
        this.adapter = adapter;
        // The tap listener is set before setAdapter so the pages the pager builds right away
        // already close on tap.
        this.adapter.setTapListener(this);
        viewPager.setAdapter(this.adapter);
        viewPager.setCurrentItem(currentPosition);
        itemCount = adapter.getCount();
        // An empty adapter shows "0/0"; otherwise, for example, currentPosition 2 with 5 items
        // shows "3/5".
        if (itemCount <= 0)
            indicatorView.setText("0/0");
        else
            indicatorView.setText((currentPosition + 1) + "/" + itemCount);
    }

    /**
     * 点击图片后finish掉Activity，默认true
     * @param finishOnTap
     */
    public void setFinishOnTap(boolean finishOnTap) {
        this.finishOnTap = finishOnTap;
    }

    /**
     * 初始化保存当前图片按钮
     */
    protected void initSaveButton() {
        saveView = (TextView) findViewById(R.id.save_tv);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCurrentImage();
            }
        });
    }

    @Override
    public void onPageSelected(int position) {
        // Keeping currentPosition in step means the save button acts on the page now visible.
        currentPosition = position;
        indicatorView.setText((position + 1) + "/" + itemCount);
        if (null != externalPageListener) {
            externalPageListener.onPageSelected(position + 1);
        }

    }

    /**
     * 保存当前显示的图片
     */
    protected void saveCurrentImage() {
        String url = adapter.getImageUrl(currentPosition);
        // The bitmap written is the adapter's placeholder for the current page; the browsers'
        // adapters give the page's own image there.
        if (!TextUtils.isEmpty(url) && null != adapter.getPlaceholder(currentPosition)) {
            imageSaver.saveImage(url, adapter.getPlaceholder(currentPosition));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        imageSaver = new ImageSaver(this);
        // Read after initViews; setImageAdapter applies it to the pager later.
        currentPosition = getIntent().getIntExtra("pos", 0);
    }
}
