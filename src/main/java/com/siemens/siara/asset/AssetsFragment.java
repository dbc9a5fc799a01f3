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
import com.siemens.siara.activities.AssetDetailsActivity;
import com.siemens.siara.activities.MapActivity;
import com.siemens.siara.adapters.AssetAdapter;
import com.siemens.siara.logging.Logger;
import com.siemens.siara.model.Asset;
import com.siemens.siara.model.AssetDao;
import com.siemens.siara.model.DataManager;
import com.siemens.siara.model.ErrorMessage;
import com.siemens.siara.model.User;
import com.siemens.siara.sync.SyncManager;
import com.siemens.siara.sync.TransferCallback;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * Shows the list of all assets that have already been downloaded or loaded from the user.
 *
 */
public class AssetsFragment extends BaseRefreshFragment implements AdapterView.OnItemClickListener, TransferCallback {

    /**
     * Listener protocol that should be implemented by the surrounding activity to get informed when
     * the user selects an asset.
     *
     */
    public interface AssetSelectionListener {

        /**
         * Callback for when an asset has been selected.
         *
         * @param daoId Id of the asset that has been selected.
         */
        void onAssetSelected(Long daoId);
    }





    private AssetDao assetDao;
    private AssetAdapter adapter;

    private AbsListView listView;

    private AssetSelectionListener listener;

    /**
     * Shows the list of assets.
     *
     * @return The new instance of AssetsFragment.
     */
    public static AssetsFragment newInstance() {
        // The arguments bundle is empty. The fragment reads no arguments.
        AssetsFragment fragment = new AssetsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The system needs a public no-argument constructor to recreate the fragment.
     */
    public AssetsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The DAO must be set before loadAssets, which queries it.
        assetDao = DataManager.getInstance().getDaoSession().getAssetDao();
        // Must run before onCreateView. The adapter created here is the one handed to the list
        // view there.
        loadAssets();
        // If we need to load data from the server, display a progress wheel.
        showRefreshing();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen. The adapter already exists, so only its items are
        // replaced.
        loadAssets();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assets, container, false);
        // Set the adapter
        initSwipeRefresh(view);
        listView = (AbsListView) view.findViewById(android.R.id.list);
        // The adapter was created in onCreate. Later loads change its items, not the list's
        // adapter.
        listView.setAdapter(adapter);
        // Set OnItemClickListener so we can be notified on item clicks
        listView.setOnItemClickListener(this);
        return view;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.asset_main_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Unknown items return false so other handlers can process them.
        if (item.getItemId() == R.id.action_add_asset) {
            Intent openDetails = new Intent(getActivity(), AssetDetailsActivity.class);
            startActivity(openDetails);
        } else if (item.getItemId() == R.id.action_map) {
            Intent openMap = new Intent(getActivity(), MapActivity.class);
            startActivity(openMap);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement AssetSelectionListener, otherwise attaching fails
            // with this exception.
            listener = (AssetSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AssetSelectionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach. onItemClick checks for null, so no callback reaches a departed
        // activity.
        listener = null;
    }

    /**
     * Load the assets from the database and update display.
     *
     */
    public void loadAssets() {
        // The query is rebuilt on every call, so each load reflects the current database.
        QueryBuilder<Asset> builder = assetDao.queryBuilder();
        builder.where(builder.or(AssetDao.Properties.DeletedFlag.isNull(), AssetDao.Properties.DeletedFlag
                .eq(Boolean.FALSE)));
        builder.orderAsc(AssetDao.Properties.CreationDate);
        LazyList<Asset> result = builder.listLazy();

        // The first call creates the adapter. Later calls keep the same instance the list view
        // holds.
        if (adapter == null) {
            adapter = new AssetAdapter(getActivity(), result);
        } else {
            adapter.setItems(result);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Clicks arriving while detached are ignored.
        if (listener != null) {
            Asset item = (Asset) listView.getItemAtPosition(position);
            // The selection is passed on by database id, not by list position.
            Long daoId = item.getDaoId();

            listener.onAssetSelected(daoId);
        }
    }

    @Override
    public void onSuccess() {
        // This is called after the assets have been downloaded. At that point the adapter has the old data,
        // which was probably no assets. We re-load the assets to refresh the data.
        Logger.debug("siara", "Assets fragment finished loading data from server.");
        loadAssets();
        hideRefreshing();
    }

    @Override
    public void onFailure(ErrorMessage error) {
        // The list keeps the locally loaded assets. Only the indicator and the error change.
        hideRefreshing();
        showError(error);
    }

    @Override
    protected void showRefreshing() {
        super.showRefreshing();
        Logger.debug("siara", "Refreshing asset list.");
        // Requires a logged-in user, because getId() is called on the result directly.
        User loggedInUser = SiaraApplication.getInstance().getCurrentUser();
        SyncManager.getInstance().downloadEntities(
                Asset.getBaseURL(loggedInUser.getId()), this);
    }

}
