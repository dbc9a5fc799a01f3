/*
 * Lists the stored requests that are not marked deleted and keeps them in step with the server.
 * showRefreshing, called on creation and by a swipe, starts a download for the current user, and
 * the TransferCallback results either reload the list or show an error. The adapter is created
 * once in onCreate and afterwards only given fresh query results: on resume, on return from
 * another screen and after a download.
 */
package com.siemens.siara.asset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.siemens.siara.R;
import com.siemens.siara.SiaraApplication;
import com.siemens.siara.adapters.RequestAdapter;
import com.siemens.siara.activities.NewRequestActivity;
import com.siemens.siara.activities.RequestDetailsActivity;
import com.siemens.siara.logging.Logger;
import com.siemens.siara.model.DaoSession;
import com.siemens.siara.model.DataManager;
import com.siemens.siara.model.ErrorMessage;
import com.siemens.siara.model.Request;
import com.siemens.siara.model.RequestDao;
import com.siemens.siara.model.User;
import com.siemens.siara.sync.SyncManager;
import com.siemens.siara.sync.TransferCallback;

public class RequestListFragment extends BaseRefreshFragment implements AbsListView.OnItemClickListener, TransferCallback {

    /**
     * Request code for the new-request screen; onActivityResult reloads the list for any result.
     */
    private static int REQUEST_NEW_CODE = 1;

    private RequestAdapter adapter;

    private AbsListView listView;

    private RequestDao requestDao;

    public static RequestListFragment newInstance() {
        RequestListFragment fragment = new RequestListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.request_main_menu, menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        DataManager dataManager = DataManager.getInstance();
        DaoSession daoSession = dataManager.getDaoSession();
        requestDao = daoSession.getRequestDao();

        // Builds the adapter before onCreateView, which attaches it to the list.
        reloadAdapter();

        // Starts the first download at creation; the layout does not exist yet, so only the flag
        // is set and initSwipeRefresh shows the indicator later.
        showRefreshing();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_add_request) {
            Logger.debug("siara", "new request");
            Intent intent = new Intent(getActivity(), NewRequestActivity.class);
            // Started for a result so that onActivityResult reloads the list on return.
            startActivityForResult(intent, REQUEST_NEW_CODE);
        }

        // Delegated even after handling the add item, so the return value comes from the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reloadAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadAdapter();
    }

    /**
     * The download has finished: reload to pick up the new rows, then stop the indicator.
     */
    @Override
    public void onSuccess() {
        Logger.debug("siara", "Requests fragment finished loading data from server.");

        reloadAdapter();

        hideRefreshing();
    }

    @Override
    public void onFailure(final ErrorMessage errorMessage) {
        // The indicator stops before the error dialog opens.
        hideRefreshing();
        showError(errorMessage);
    }

    // Shows requests without a deleted flag or with the flag set to false, ordered by creation date.
    public void reloadAdapter() {
        // A null flag counts as not deleted. The oldest requests come first, and listLazy loads
        // entities from the cursor as they are accessed.
        de.greenrobot.dao.query.QueryBuilder<Request> queryBuilder = requestDao.queryBuilder();
        queryBuilder.where(queryBuilder.or(RequestDao.Properties.DeletedFlag.isNull(),
                RequestDao.Properties.DeletedFlag.eq(false)));
        queryBuilder.orderAsc(RequestDao.Properties.CreationDate);
        de.greenrobot.dao.query.LazyList<Request> items = queryBuilder.listLazy();

        // Reuses the adapter after the first call, so the list view keeps the same adapter
        // instance.
        if (adapter == null) {
            adapter = new RequestAdapter(getActivity(), items);
        } else {
            adapter.setItems(items);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_requests, container, false);

        initSwipeRefresh(v);

        listView = (AbsListView) v.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The clicked entity's key is passed under "requestId" to the details screen.
        final Request request = (Request) listView.getItemAtPosition(position);
        final long requestId = request.getDaoId();
        Intent intent = new Intent(getActivity(), RequestDetailsActivity.class);
        intent.putExtra("requestId", requestId);
        startActivity(intent);
    }

    /**
     * Overrides the base so each call, from onCreate or from a swipe, also starts a download; the
     * results come back through onSuccess or onFailure on this fragment.
     */
    @Override
    protected void showRefreshing() {
        super.showRefreshing();

        final SyncManager syncManager = SyncManager.getInstance();
        User currentUser = SiaraApplication.getInstance().getCurrentUser();
        syncManager.downloadEntities(Request.getBaseURL(currentUser.getId()), this);
    }
}
