package com.simple.mvp.view;

/**
 * A screen that loads pages of items of type D.
 */
public interface LoadDataView<D> {
}
