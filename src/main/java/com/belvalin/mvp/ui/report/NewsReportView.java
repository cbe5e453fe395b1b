/*
 * Empty view contract for the report screen that adds nothing to BaseView.
 */
package com.belvalin.mvp.ui.report;

import com.simple.mvp.BaseView;

interface NewsReportView extends BaseView {
}
