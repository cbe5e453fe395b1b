// Stand-in for the refresh callback of the IRecyclerView fork (com.aspsine.irecyclerview):
// XRecyclerView calls it when a pull at the top of the list is released past the header height,
// or when setRefreshing(true) starts a refresh.
package com.aspsine.irecyclerview;

public interface OnRefreshListener {

    void onRefresh();
}
