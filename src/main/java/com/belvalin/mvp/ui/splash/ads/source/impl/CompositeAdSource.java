package com.belvalin.mvp.ui.splash.ads.source.impl;

import android.view.ViewGroup;

import com.belvalin.mvp.ui.splash.ads.loader.AdListener;
import com.belvalin.mvp.ui.splash.ads.source.AdSource;

import java.util.List;

/**
 * Tries its sources in order: the next one loads only when the one before had no fill. Events,
 * pause and release go to the source that is loading or showing.
 */
public class CompositeAdSource extends AdSource {

    private final List<AdSource> sources;
    private int index = -1;

    public CompositeAdSource(List<AdSource> sources) {
        this.sources = sources;
    }

    @Override
    protected void load() {
        loadNext();
    }

    private void loadNext() {
        index++;
        if (index >= sources.size()) {
            notifyNoFill();
            return;
        }
        AdSource source = sources.get(index);
        source.setNoFillCallback(new Runnable() {
            @Override
            public void run() {
                loadNext();
            }
        });
        source.setListener(new AdListener() {
            @Override
            public void onAdShown() {
                if (listener != null) {
                    listener.onAdShown();
                }
            }

            @Override
            public void onAdLoaded(Object event) {
                if (listener != null) {
                    listener.onAdLoaded(event);
                }
            }
        });
    }

    private AdSource current() {
        return index >= 0 && index < sources.size() ? sources.get(index) : null;
    }

    @Override
    public void dispatchEvent(ViewGroup container, Object event) {
        AdSource source = current();
        if (source != null) {
            source.dispatchEvent(container, event);
        }
    }

    @Override
    public void pause() {
        AdSource source = current();
        if (source != null) {
            source.pause();
        }
    }

    @Override
    public void release() {
        AdSource source = current();
        if (source != null) {
            source.release();
        }
    }
}
