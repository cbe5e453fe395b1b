/*
 * Pager adapter over one news item's images, preferring relatedImages when that list is non-empty.
 * Once related news exists, it adds a final related-news page. With at least 25 images, it also
 * puts a continue-browsing card at position 20. getCount adds one or two slots for these pages.
 * getItemAt shifts positions past 20 back by one, and instantiateHolder builds the special pages.
 * Clicking a related item records its URL in visitedIds and opens another GalleryBrowserActivity.
 * Long clicks on a loaded image hand the bitmap to bitmapListener.
 */
package com.belvalin.mvp.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.adapters.imagebrowser.BaseImageBrowserAdapter;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemIntents;
import com.belvalin.R;
import com.belvalin.widgets.layoutmanager.FixedGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryAdapter extends BaseImageBrowserAdapter {
    /**
     * Related news shown on the special pages; its size decides whether getCount adds the extra
     * slots.
     */
    private final List<NewsItem> relatedItems = new ArrayList<>();
    /**
     * Reassigned on every createRelatedView call, so it always refers to the most recently built
     * related page.
     */
    private RelatedNewsAdapter relatedAdapter = null;
    private BitmapLongClickListener bitmapListener;
    private OnContinueBrowsingListener continueListener;
    /**
     * URLs of opened related items, without duplicates; the activity reads them in onDestroy.
     */
    private ArrayList<String> visitedIds = new ArrayList<>();

    public GalleryAdapter(Context context, NewsItem newsItem) {
        // toImageList is static because it must run before the superclass constructor.
        super(context, toImageList(newsItem));
    }

    /**
     * Builds the related-news grid with two columns. With hasContinueBrowsing it also shows the
     * card whose text counts the images past the first 20; for example, 30 images format the
     * string with 10.
     */
    private View createRelatedView(ViewGroup container, boolean hasContinueBrowsing) {
        View root = inflateView(container, R.layout.galary_related_recycler);

        if(hasContinueBrowsing) {
            LinearLayout continueLayout = (LinearLayout) root.findViewById(R.id.continue_browsing_layout);
            TextView textView = (TextView) root.findViewById(R.id.continue_browsing);
            textView.setText(String.format(container.getResources().getString(R.string.continue_browsing),
                                           items.size() - 20));
            continueLayout.setVisibility(View.VISIBLE);
            continueLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(continueListener != null){
                        continueListener.onContinueBrowsing();
                    }
                }
            });
        }

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(
                new FixedGridLayoutManager(container.getContext(), 2));
        relatedAdapter = new RelatedNewsAdapter(relatedItems);
        relatedAdapter.setOnItemClickListener(new OnItemClickListener<Integer>() {
            @Override
            public void onClick(Integer value, int position) {
                // The clicked position is resolved through the relatedAdapter field as it stands
                // at click time.
                openIfAllowed(relatedAdapter.getItem(position), position);
            }
        });
        recyclerView.setAdapter(relatedAdapter);
        return root;
    }


    /**
     * A null item gives an empty URL. The cover URL replaces the item URL only when image loading
     * is enabled and the cover has a non-empty URL.
     */
    private String getImageUrl(ImageItem imageItem) {
        if (imageItem == null) {
            return "";
        }

        String url = imageItem.url;
        if (BelvaLinApp.getInstance().getComponents().shouldLoadImages()
                && imageItem.cover != null && !TextUtils.isEmpty(imageItem.cover.url)) {
            url = imageItem.cover.url;
        }
        return url;
    }

    private void openIfAllowed(NewsItem newsItem, int newsPosition) {
        // Items of the types isSpecialType accepts are neither recorded nor opened.
        if (GalleryHelper.isSpecialType(newsItem)) {
            return;
        }

        // The contains check keeps each URL once; it is a linear scan of the list.
        if(!visitedIds.contains(newsItem.url)) {
            visitedIds.add(newsItem.url);
        }

        openGallery(newsItem, newsPosition);
    }

    private static List<ImageItem> toImageList(NewsItem newsItem) {
        if (newsItem == null) {
            return Collections.emptyList();
        }
        // relatedImages wins when non-empty; both lists must be non-null for a non-null item.
        return newsItem.relatedImages.size() > 0 ? newsItem.relatedImages : newsItem.images;
    }

    private void openGallery(NewsItem newsItem, int newsPosition) {
        // Only the position and source "related" travel as extras; the item itself is posted
        // through NewsItemIntents, where the new activity reads it back. getContext() must be an
        // Activity for the transition cast, and recordRead runs with isFavorite false, so the
        // source extra becomes "main".
        Intent intent = new Intent(getContext(), GalleryBrowserActivity.class);
        intent.putExtra("news_position", newsPosition);
        intent.putExtra("news_source", "related");
        NewsItemIntents.postNewsItemEvent(newsItem);
        getContext().startActivity(intent);
        ((Activity)getContext()).overridePendingTransition(R.anim.dialog_enter_anim, 0);
        GalleryHelper.recordRead(newsItem, false);
    }

    /**
     * Returns true if any related item is a special type; addRelatedItem uses it to stop inserting
     * ad items.
     */
    private boolean hasSpecialRelatedItem() {
        for(NewsItem item : relatedItems){
            if(GalleryHelper.isSpecialType(item)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list, so later opens still show up in it.
     */
    public ArrayList<String> getVisitedIds() {
        return visitedIds;
    }

    /**
     * Adds an ad-backed item only after related news has arrived and only if none of it is a
     * special type. The image URL comes from the Facebook ad's cover image, or from the author
     * icon for a Google NativeAd; any other payload leaves the URL null.
     */
    public void addRelatedItem(NewsItem newsItem) {
        if (newsItem == null || newsItem.author == null) {
            return;
        }
        if(relatedItems.size() == 0 || hasSpecialRelatedItem()){
            return;
        }

        String adUrl = null;
        Object ad = newsItem.author.payload;
        ImageItem imageItem = new ImageItem();
        if(ad instanceof com.facebook.ads.NativeAd){
            adUrl = ((com.facebook.ads.NativeAd) ad).getAdCoverImage().getUrl();
            imageItem.url = adUrl;
        }else

        if (ad instanceof NativeAd) {
            adUrl = newsItem.author.icon;
            imageItem.url = adUrl;
        }

        ImageItem relatedImage = new ImageItem();
        relatedImage.cover = imageItem;
        List<ImageItem> relatedImages = new ArrayList<>();
        relatedImages.add(relatedImage);
        // Overwrites the caller's item images with a single entry whose cover holds the ad image.
        newsItem.images = relatedImages;

        // A built related page is notified at once; otherwise the next createRelatedView picks the
        // item up from relatedItems.
        if (relatedItems.size() > 0 && null != relatedAdapter) {
            relatedItems.add(newsItem);
            relatedAdapter.notifyDataChanged();
        } else {
            relatedItems.add(newsItem);
        }
    }

    public void setContinueListener(OnContinueBrowsingListener continueListener){
        this.continueListener = continueListener;
    }

    public void setBitmapListener(BitmapLongClickListener bitmapListener) {
        this.bitmapListener = bitmapListener;
    }

    @Override
    protected void onImageStart(ViewHolder holder) {
        // Clears the long-click listener while a new image loads, so a previous page's bitmap is
        // not offered.
        holder.photoView.setOnLongClickListener(null);
    }

    protected void bindItem(ViewHolder holder, int position, ImageItem item){
        displayImage(holder, position, getImageUrl(item));
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, int position, Object item) {
        bindItem(holder, position, (ImageItem)item);
    }

    @Override
    protected void onImageLoaded(final ViewHolder holder, final Bitmap bitmap) {
        // The listener captures the bitmap just loaded. It returns false, so the long click is not
        // consumed.
        holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (bitmapListener != null) {
                    bitmapListener.onBitmapLongClick(bitmap);
                }
                return false;
            }
        });
    }

    /**
     * Empty input is ignored. Otherwise the pager is notified because getCount grows by the
     * related page, and possibly the card.
     */
    public void addItems(List<NewsItem> newsItems){
        if(!CollectionUtils.isEmpty(newsItems)){
            relatedItems.addAll(newsItems);
            notifyDataSetChanged();
        }
    }

    @Override
    public String getImageUrl(int position) {
        return getImageUrl(getItemAt(position));
    }

    public boolean hasItems(){
        return relatedItems.size() > 0;
    }

    /**
     * True with related items and at least 25 images: 25 gives 5 and shows the card, 24 gives 4
     * and does not.
     */
    public boolean shouldShowContinueCard(){
        return hasItems() && (items.size() - 20) >= 5;
    }


    @Override
    protected ViewHolder instantiateHolder(ViewGroup container, int position){
        // With related items, the last position always gets the related page and position 20 gets
        // the card variant; all other positions get ordinary image holders.
        int count = getCount();
        if(relatedItems.size() > 0 && position == (count - 1)){
            ViewHolder holder = new ViewHolder(createRelatedView(container, false));
            container.addView(holder.rootView);
            return holder;
        }else

        if(relatedItems.size() > 0 && shouldShowContinueCard() && position == 20){
            ViewHolder holder = new ViewHolder(createRelatedView(container, true));
            container.addView(holder.rootView);
            return holder;
        }

        return super.instantiateHolder(container, position);
    }

    /**
     * Maps pager positions to images. With the card shown, positions 0 to 19 map directly, 20
     * yields null, and 21 yields items[20]. Positions at or beyond the image count, such as the
     * related page, yield null, as do out-of-range positions.
     */
    public ImageItem getItemAt(int position) {
        ImageItem item = null;
        int len = items.size();
        if(position < 0 || position >= getCount()){
            return null;
        }

        // Position 20 holds the continue-browsing card, so later images are shifted by one
        if(shouldShowContinueCard()) {
            if (position < 20){
                return position < len ? (ImageItem) items.get(position) : null;
            }else

            if(position > 20) {
                item = position - 1 < len ? (ImageItem) items.get(position - 1) : null;
            }

            return item;
        }

        if(position < len){
            item = (ImageItem) items.get(position);
        }

        return item;
    }

    @Override
    public Object getItem(int position){
        return getItemAt(position);
    }

    @Override
    public int getCount() {
        // One extra slot for the related page and a second for the continue card when it shows.
        if(hasItems()){
            return shouldShowContinueCard() ? super.getCount() + 2 : super.getCount() + 1;
        }

        return super.getCount();
    }

    public interface BitmapLongClickListener {
        void onBitmapLongClick(Bitmap bitmap);
    }

    public interface OnContinueBrowsingListener{
        void onContinueBrowsing();
    }
}
