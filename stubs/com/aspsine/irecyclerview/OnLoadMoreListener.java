// Stand-in for the load-more callback of the IRecyclerView fork (com.aspsine.irecyclerview): the
// list calls it when its last item shows while load-more is enabled and no load is running.
package com.aspsine.irecyclerview;

public interface OnLoadMoreListener {

    void onLoadMore();
}
