/*
 * Base for fragments with a swipe-to-refresh list. The refreshing flag remembers whether a refresh
 * is running, so showRefreshing and hideRefreshing work before the view exists, and
 * initSwipeRefresh applies that state once it does. A swipe calls showRefreshing through
 * RefreshListener, and subclasses override that method to start the actual load. showError reports
 * a failure in an alert dialog.
 */
package com.siemens.siara.asset;

import android.app.AlertDialog;
import android.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.siemens.siara.R;
import com.siemens.siara.model.ErrorMessage;

public class BaseRefreshFragment extends Fragment {

    /**
     * Null until initSwipeRefresh runs on a view that holds R.id.swipe_container.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;

    private boolean refreshing;

    protected void initSwipeRefresh(View v) {
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.app_secondary_bg_color, R.color.app_highlight_color,
                R.color.siemens_natural_blue_dark, R.color.siemens_natural_yellow_light);
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));
        // A refresh started before the view existed shows now.
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    protected void showRefreshing() {
        // The layout is null before initSwipeRefresh, which then shows the indicator.
        refreshing = true;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    protected void hideRefreshing() {
        refreshing = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    protected void showError(final ErrorMessage errorMessage) {
        // Shows nothing once the fragment is detached from its activity.
        if (getActivity() == null) {
            return;
        }
        // The dialog's only button closes it; its handler does nothing else.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error)
                .setMessage(errorMessage.getLocalizedMessage())
                .setPositiveButton(android.R.string.ok, new NoOpDialogListener(this))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
