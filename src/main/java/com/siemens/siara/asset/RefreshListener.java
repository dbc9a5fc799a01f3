/*
 * Turns a swipe gesture into owner.showRefreshing; because that method can be overridden,
 * RequestListFragment's override also starts the server download.
 */
package com.siemens.siara.asset;

import android.support.v4.widget.SwipeRefreshLayout;

import com.siemens.siara.logging.Logger;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final BaseRefreshFragment owner;

    RefreshListener(BaseRefreshFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        Logger.debug("siara", "Start refreshing.");
        owner.showRefreshing();
    }
}
