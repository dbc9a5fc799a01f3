/*
 * Shows one stored request and, when the request references one, its linked asset. newInstance
 * puts the request's local id into the fragment arguments. onCreate reads that id back and loads
 * the request and its asset through the DAO session. onCreateView needs those fields already set:
 * it inflates the layout and fills the views. Request type codes become display names through two
 * parallel string arrays, searched by getRequestTypeIndex, and any null optional asset field hides
 * both its value view and its label view.
 */
package com.siemens.siara.asset;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.siemens.siara.R;
import com.siemens.siara.model.Asset;
import com.siemens.siara.model.AssetDao;
import com.siemens.siara.model.DataManager;
import com.siemens.siara.model.Request;
import com.siemens.siara.model.RequestDao;

import java.text.DateFormat;
import java.util.Date;

/**
 * 
 * Displays the details of a given request 
 *
 */
public class RequestDetailsFragment extends Fragment {

    /**
     * Loaded in onCreate and read by onCreateView, so the fragment must be created through
     * newInstance with its arguments set.
     */
    private Request request;
    /**
     * Each view is looked up once in onCreateView; every view whose name ends in NameView is the
     * label beside the matching value view, and the two are hidden together.
     */
    private TextView typeView;
    private TextView dateView;
    private TextView messageView;
    private TextView titleView;
    private TextView assetTitleView;
    private TextView assetTypeView;
    private TextView assetModelView;
    private TextView assetLocationView;
    private TextView commissioningDateView;
    private TextView assetView;
    private TextView assetTypeNameView;
    private TextView assetModelNameView;
    private TextView assetLocationNameView;
    private TextView commissioningDateNameView;
    
    // associated asset
    Asset asset;

    /**
     * Use this factory method to create a new instance of
     * this fragment. 
     */
    public static RequestDetailsFragment newInstance(long requestId) {
        // The id travels in the arguments bundle under the key "requestId", which onCreate reads
        // back; the framework keeps arguments when it re-creates the fragment.
        RequestDetailsFragment fragment = new RequestDetailsFragment();
        Bundle args = new Bundle();
        args.putLong("requestId", requestId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
        // load the request entity
        if (getArguments() != null) {
        	long requestId = getArguments().getLong("requestId");
        	RequestDao requestDao = DataManager.getInstance().getDaoSession().getRequestDao();
        	// The request is matched on its local DaoId, and uniqueOrThrow fails instead of
        	// returning null when no row matches.
        	request = requestDao.queryBuilder().where(RequestDao.Properties.DaoId.eq(Long.valueOf(requestId))).uniqueOrThrow();
        	// get asset if possible
        	if (request.getAssetId() != null) {
                AssetDao assetDao = DataManager.getInstance().getDaoSession().getAssetDao();
                // The asset is matched on its Id property against the request's asset id; unique()
                // may give null when no local row exists, and each later use of asset checks for
                // that null.
                asset = assetDao.queryBuilder().where(AssetDao.Properties.Id.eq(request.getAssetId())).unique();
        	}
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        View root = inflater.inflate(R.layout.fragment_request_details, container, false);
        // handle the click on asset container
        if (asset!=null) {
            // Only a request with a loaded asset gets a clickable asset container, and the
            // listener receives this fragment.
            RelativeLayout assetContainer = (RelativeLayout)root.findViewById(R.id.request_details_container_layout);
            assetContainer.setOnClickListener(new OpenAssetDetailsListener(this));
        }
        // get the views
        messageView = (TextView)root.findViewById(R.id.request_details_message);
        typeView = (TextView)root.findViewById(R.id.request_details_type);
        dateView = (TextView)root.findViewById(R.id.request_details_date);
        titleView = (TextView)root.findViewById(R.id.request_details_title);
        assetTitleView = (TextView)root.findViewById(R.id.request_details_asset_title);
        assetTypeView = (TextView)root.findViewById(R.id.request_details_asset_type);
        assetModelView = (TextView)root.findViewById(R.id.request_details_asset_model);
        assetLocationView = (TextView)root.findViewById(R.id.request_details_asset_location);
        commissioningDateView = (TextView)root.findViewById(R.id.request_details_asset_commissioning_date);
        assetView = (TextView)root.findViewById(R.id.request_details_asset);
        assetLocationNameView = (TextView)root.findViewById(R.id.request_details_asset_location_name);
        assetTypeNameView = (TextView)root.findViewById(R.id.request_details_asset_type_name);
        assetModelNameView = (TextView)root.findViewById(R.id.request_details_asset_model_name);
        commissioningDateNameView = (TextView)root.findViewById(R.id.request_details_asset_commissioning_date_name);
        // initialize the views with data
        DateFormat df = android.text.format.DateFormat.getDateFormat(getActivity());
        messageView.setText(request.getMessage());
        // as the type is sent as a value we have to translate the value to a type
        int typeIdx = getRequestTypeIndex(request.getRequestType());
        String requestTypeValue = request.getRequestType();
        // request_type_values and request_type_names are parallel arrays. If the server value
        // matches entry 2 of the values, entry 2 of the names is shown; an unknown value gives -1,
        // and the raw value is shown unchanged.
        String requestTypeName = typeIdx != -1 ? getResources().getStringArray(R.array.request_type_names)[typeIdx] : requestTypeValue;
        typeView.setText(requestTypeName);
        // df follows the device's date format settings for the hosting activity, and the
        // commissioning date below is formatted with it too.
        dateView.setText(df.format(request.getCreationDate()));
        titleView.setText(request.getSubject());

        // With an asset, a null device name only leaves the title view unchanged, while a null
        // type, model, location or commissioning date hides both the value view and its label.
        if (asset!=null) {
            // initialize the data of the asset
            String name =  asset.getDeviceName();
            String type = asset.getDeviceType();
            String model = asset.getModel();
            String location = asset.getLocationName();
            Date commissioningDate = asset.getCommissioningDate();
            // set asset title
            if (name!=null) assetTitleView.setText(name);
            // set asset type
            if (type!=null) assetTypeView.setText(type);
            else {
                assetTypeView.setVisibility(View.GONE);
                assetTypeNameView.setVisibility(View.GONE);
            }
            // set asset model
            if (model!=null) assetModelView.setText(model);
            else {
                assetModelView.setVisibility(View.GONE);
                assetModelNameView.setVisibility(View.GONE);
            }
            // set asset location
            if (location!=null) assetLocationView.setText(location);
            else {
                assetLocationView.setVisibility(View.GONE);
                assetLocationNameView.setVisibility(View.GONE);
            }
            // set commissioning date
            if (commissioningDate!=null) commissioningDateView.setText(df.format(commissioningDate));
            else {
                commissioningDateNameView.setVisibility(View.GONE);
                commissioningDateView.setVisibility(View.GONE);
            }
        }
        else {
            // asset not available
            assetView.setVisibility(View.GONE);
            // Without an asset the whole asset section is hidden, including its heading and
            // labels.
            assetTitleView.setVisibility(View.GONE);
            assetTypeView.setVisibility(View.GONE);
            assetTypeNameView.setVisibility(View.GONE);
            assetModelView.setVisibility(View.GONE);
            assetModelNameView.setVisibility(View.GONE);
            assetLocationView.setVisibility(View.GONE);
            assetLocationNameView.setVisibility(View.GONE);
            commissioningDateNameView.setVisibility(View.GONE);
            commissioningDateView.setVisibility(View.GONE);
        }
        return root;
    }
    
    /**
     * Get the index of the type.
     */
    private int getRequestTypeIndex(String value) {
    	
    	// the request type values as sent by the server
        String[] requestTypeValues = this.getResources().getStringArray(R.array.request_type_values);
        // get the index of the type if available, otherwise return -1
        for (int i = 0; i < requestTypeValues.length; i++) {
            // equals is called on the array entry, so a null value matches nothing and yields -1;
            // with duplicate entries the first index wins.
            if (requestTypeValues[i].equals(value)) {
            	return i;
            }
        }
        return -1;
    }
}
