/*
 * Adapter for a list of Option rows: each row inflates item_report_item and is shown by a
 * ReportViewHolder, with items kept by the base adapter.
 */
package com.belvalin.mvp.ui.report.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.brivotec.utils.adapter.BaseListAdapter;
import com.belvalin.beans.Option;
import com.belvalin.R;

public class ReportAdapter extends BaseListAdapter<Option, ReportViewHolder> {
    @Override
    protected ReportViewHolder createViewHolder(ViewGroup parent, Option item, int viewType) {
        View view = inflate(R.layout.item_report_item, parent);
        return new ReportViewHolder(view);
    }
}
