// Stand-in for com.videolibrary.ui.listener.OnItemActionListener of the in-house video library (not served).
package com.videolibrary.ui.listener;

import android.view.View;

public interface OnItemActionListener {

    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
