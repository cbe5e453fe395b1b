package com.simple.mvp;

/**
 * Marks a view that a BasePresenter can be attached to.
 */
public interface BaseView {
}
