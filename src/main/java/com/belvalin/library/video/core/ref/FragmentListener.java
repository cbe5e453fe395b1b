package com.belvalin.library.video.core.ref;

import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Base for listeners a fragment hands out: it holds the fragment weakly, so a listener kept by a
 * view or a player does not keep a closed fragment alive.
 */
public class FragmentListener<F extends Fragment> {

    private final WeakReference<F> fragmentRef;

    public FragmentListener(F fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Null once the fragment is collected.
     */
    public F getFragment() {
        return fragmentRef.get();
    }
}
