/*
 * Shared base for network banner views. init keeps the context weakly and stores the location,
 * maps the location to a unit id through the subclass getters, then has the subclass build its ad
 * view. destroy releases the context reference and the listener.
 */
package com.belvalin.ad.banner.view;

import android.content.Context;

import com.belvalin.ad.banner.BannerAdListener;

import java.lang.ref.WeakReference;

public abstract class BaseBannerAdView implements BannerAdView {

    protected String location;
    protected BannerAdListener listener;
    protected String unitId = "";
    protected WeakReference<Context> contextRef;

    @Override
    public final void init(Context context, String adLocation) {

        // A null context returns before unitId is set or createAdView runs, so the subclass view
        // is never built.
        if (context == null) {
            return;
        }

        contextRef = new WeakReference<>(context);
        location = adLocation;

        // adLocation must be non-null, because a switch on a null String throws
        // NullPointerException; unknown locations fall back to the promo unit.
        switch (location) {
            case "promo_":
                unitId = getPromoUnitId();
                break;
            case "related_":
                unitId = getDetailUnitId();
                break;
            case "summary_":
                unitId = getSummaryUnitId();
                break;
            default:
                unitId = getPromoUnitId();
                break;
        }

        createAdView();
    }

    @Override
    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        if (contextRef != null) {
            contextRef.clear();
        }
        this.listener = null;
    }

    protected abstract String getPromoUnitId();

    /**
     * Default empty id for subclasses that have no summary unit.
     */
    protected String getSummaryUnitId() {
        return "";
    }

    protected abstract String getDetailUnitId();

    protected abstract void createAdView();


    /**
     * Returns an empty string once the weakly held context has been collected or cleared.
     */
    protected String getString(int id) {
        if (getContext() == null) {
            return "";
        }

        return getContext().getString(id);
    }

    protected Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }
}
