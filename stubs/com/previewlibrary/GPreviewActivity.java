// Stand-in for the preview screen of the image-preview library (com.previewlibrary), opened by
// GPreviewBuilder.start(): the images on a black pager, each fitted to the screen and loaded through
// the loader registered with ZoomMediaLoader, with dots marking the page when there are several. The
// first image grows out of the bounds of the view it was tapped in; the bitmap of a sticky
// ImagePreviewEvent shows there until the loader answers. A tap closes the screen.
package com.previewlibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.previewlibrary.enitity.ImagePreviewEvent;
import com.previewlibrary.enitity.ImageViewInfo;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GPreviewActivity extends Activity {

    static final String EXTRA_IMAGES = "com.previewlibrary.images";
    static final String EXTRA_FULLSCREEN = "com.previewlibrary.fullscreen";
    static final String EXTRA_TYPE = "com.previewlibrary.type";

    private List<ImageViewInfo> images;
    private Bitmap startBitmap;
    private final List<View> dots = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getParcelableArrayListExtra(EXTRA_IMAGES);
        if (images == null) {
            images = new ArrayList<>();
        }
        if (getIntent().getBooleanExtra(EXTRA_FULLSCREEN, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ImagePreviewEvent event = EventBus.getDefault().removeStickyEvent(ImagePreviewEvent.class);
        if (event != null) {
            startBitmap = event.bitmap;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new ImagePagerAdapter());
        root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        if (images.size() > 1 && GPreviewBuilder.IndicatorType.Dot.name().equals(
                getIntent().getStringExtra(EXTRA_TYPE))) {
            root.addView(createDots(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    markDot(position);
                }
            });
            markDot(0);
        }
        setContentView(root);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private View createDots() {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, 0, 0, dp(24));
        for (int i = 0; i < images.size(); i++) {
            View dot = new View(this);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.WHITE);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(4);
            params.rightMargin = dp(4);
            row.addView(dot, params);
            dots.add(dot);
        }
        return row;
    }

    private void markDot(int position) {
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setAlpha(i == position ? 1f : 0.4f);
        }
    }

    /**
     * Lets the image grow from the tapped view's on-screen bounds to its place in the pager.
     */
    private void growFromBounds(final ImageView imageView, final Rect bounds) {
        imageView.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                imageView.getLocationOnScreen(location);
                int width = imageView.getWidth();
                int height = imageView.getHeight();
                if (width == 0 || height == 0 || bounds.isEmpty()) {
                    return;
                }
                imageView.setPivotX(0);
                imageView.setPivotY(0);
                imageView.setScaleX(bounds.width() / (float) width);
                imageView.setScaleY(bounds.height() / (float) height);
                imageView.setTranslationX(bounds.left - location[0]);
                imageView.setTranslationY(bounds.top - location[1]);
                imageView.animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0)
                        .setDuration(250).start();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        if (loader != null) {
            loader.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        if (loader != null) {
            loader.clearMemory(this);
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView imageView = new ImageView(GPreviewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ImageViewInfo info = images.get(position);
            if (position == 0) {
                if (startBitmap != null) {
                    imageView.setImageBitmap(startBitmap);
                }
                if (info.getBounds() != null) {
                    growFromBounds(imageView, info.getBounds());
                }
            }
            IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
            if (loader != null) {
                loader.displayImage(info.getUrl(), new MySimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource) {
                        imageView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if (errorDrawable != null) {
                            imageView.setImageDrawable(errorDrawable);
                        }
                    }
                });
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
