/*
 * Shows one stored asset read-only. onCreate loads the asset from the DAO by the id that
 * newInstance put in the arguments, and bindViews fills the labelled rows and an attachment
 * gallery from it. Both onCreateView and onResume refresh the entity from the database before
 * binding, so the screen follows changes saved while it was hidden. A row whose value is empty or
 * null is hidden together with its label. Gallery taps go through AssetItemClickListener to
 * openImagePager, and the options menu either hands the asset to the host's OnAssetEditListener or
 * starts a new request for it.
 */
package com.siemens.siara.asset;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.siemens.siara.R;
import com.siemens.siara.activities.ImagePagerActivity;
import com.siemens.siara.activities.NewRequestActivity;
import com.siemens.siara.logging.ResourceUtils;
import com.siemens.siara.model.Asset;
import com.siemens.siara.model.AssetDao;
import com.siemens.siara.model.Attachment;
import com.siemens.siara.model.DaoSession;
import com.siemens.siara.model.DataManager;
import com.siemens.siara.model.RequestDao;

import java.util.ArrayList;
import java.util.Date;

public class AssetDetailsFragment extends Fragment {

    /**
     * Shared loader instance; each gallery item's getView asks it to fetch and show one attachment
     * image.
     */
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    /**
     * Null when the host activity does not implement the interface, and the Edit action then does
     * nothing.
     */
    private OnAssetEditListener listener;

    /**
     * Set in onCreate only when arguments exist; onCreateView and the binding code use it without
     * a null check, so the fragment needs the arguments that newInstance sets.
     */
    private Asset asset;

    private AssetDao assetDao;

    /**
     * The id travels as a primitive long under "asset_dao_id", the key onCreate reads back.
     */
    public static AssetDetailsFragment newInstance(Long assetDaoId) {
        AssetDetailsFragment fragment = new AssetDetailsFragment();

        Bundle args = new Bundle();
        args.putLong("asset_dao_id", assetDaoId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Public no-argument constructor the framework uses to recreate the fragment; its state comes
     * from the arguments instead.
     */
    public AssetDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getLong returns 0 when the key is absent.
            final Long assetDaoId = getArguments().getLong("asset_dao_id");
            DaoSession daoSession = DataManager.getInstance().getDaoSession();
            assetDao = daoSession.getAssetDao();

            // Throws when no asset has this id, instead of leaving asset null.
            asset = assetDao.queryBuilder().where(AssetDao.Properties.DaoId.eq(assetDaoId)).uniqueOrThrow();
        }

        // Without this call onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Reloads the entity's columns before binding, so a view created again, for example after
        // rotation, shows current data.
        assetDao.refresh(asset);
        final View v = inflater.inflate(R.layout.fragment_asset_details, container, false);
        bindViews(v);
        return v;
    }

    /**
     * Runs on first view creation and again from onResume on the same view. Each row is shown or
     * hidden anew by its current value.
     */
    private void bindViews(final View v) {
        TextView label = (TextView) v.findViewById(R.id.asset_details_name_label);
        TextView field = (TextView) v.findViewById(R.id.asset_details_name);
        bindText(label, field, asset.getDeviceName());
        label = (TextView) v.findViewById(R.id.asset_details_location_label);
        field = (TextView) v.findViewById(R.id.asset_details_location);
        bindText(label, field, asset.getLocationName());

        label = (TextView) v.findViewById(R.id.asset_details_gps_label);
        field = (TextView) v.findViewById(R.id.asset_details_gps);
        // A missing coordinate on either side hides the row. With 48.1 and 11.5 the format gives
        // "48.100000/11.500000", six decimals each, and the decimal mark follows the default
        // locale.
        if (asset.getLatitude() == null || asset.getLongitude() == null) {
            label.setVisibility(View.GONE);
            field.setVisibility(View.GONE);
        } else {
            label.setVisibility(View.VISIBLE);
            field.setVisibility(View.VISIBLE);
            field.setText(String.format("%f/%f", asset.getLatitude(), asset.getLongitude()));
        }

        label = (TextView) v.findViewById(R.id.asset_details_type_label);
        field = (TextView) v.findViewById(R.id.asset_details_type);
        bindText(label, field, asset.getDeviceType());

        label = (TextView) v.findViewById(R.id.asset_details_model_label);
        field = (TextView) v.findViewById(R.id.asset_details_model);
        // The stored model text passes through ResourceUtils first; an empty result hides the row
        // like any other text.
        String model = ResourceUtils.getResourceString(getActivity(), asset.getModel());
        bindText(label, field, model);

        label = (TextView) v.findViewById(R.id.asset_details_serial_label);
        field = (TextView) v.findViewById(R.id.asset_details_serial);
        bindText(label, field, asset.getSerialNumber());

        label = (TextView) v.findViewById(R.id.asset_details_commissioning_date_label);
        field = (TextView) v.findViewById(R.id.asset_details_commissioning_date);
        bindDate(label, field, asset.getCommissioningDate());

        label = (TextView) v.findViewById(R.id.asset_details_maintenance_date_label);
        field = (TextView) v.findViewById(R.id.asset_details_maintenance_date);
        bindDate(label, field, asset.getMaintenanceDate());

        label = (TextView) v.findViewById(R.id.asset_details_done_by_label);
        field = (TextView) v.findViewById(R.id.asset_details_done_by);
        bindText(label, field, asset.getDoneBy());

        label = (TextView) v.findViewById(R.id.asset_details_type_of_works_label);
        field = (TextView) v.findViewById(R.id.asset_details_type_of_works);
        bindText(label, field, asset.getTypeOfWorks());

        label = (TextView) v.findViewById(R.id.asset_details_status_label);
        field = (TextView) v.findViewById(R.id.asset_details_status);
        // A known status code is shown by its display name: findStatusIndex finds it in
        // asset_status_values, and the name at the same index of asset_status_names is used, so
        // the two arrays must stay in step. An unknown code is shown as stored.
        if (TextUtils.isEmpty(asset.getStatus())) {
            label.setVisibility(View.GONE);
            field.setVisibility(View.GONE);
        } else {
            label.setVisibility(View.VISIBLE);
            field.setVisibility(View.VISIBLE);
            int statusIndex = findStatusIndex(asset.getStatus());
            String statusName = statusIndex != -1 ? getResources().getStringArray(R.array.asset_status_names)[statusIndex] : asset.getStatus();
            field.setText(statusName);
        }

        final Gallery gallery = (Gallery) v.findViewById(R.id.asset_details_gallery);

        // Clears the cached to-many list so that the next getAttachmentList queries the database
        // again and picks up attachments changed since the last bind.
        asset.resetAttachmentList();
        if (asset.getAttachmentList().size() == 0) {
            gallery.setVisibility(View.GONE);
        } else {
            gallery.setVisibility(View.VISIBLE);
            // A new adapter on each bind; it reads the asset's list live, so its count and items
            // follow the list fetched above.
            gallery.setAdapter(new AttachmentAdapter());
            gallery.setOnItemClickListener(new AssetItemClickListener(this));
        }
    }

    /**
     * Called from AssetItemClickListener with the gallery position. The URLs come from the same
     * attachment list the adapter shows, in the same order, so the position opens the tapped image
     * in the pager.
     */
    void openImagePager(final int position) {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        ArrayList<String> urls = new ArrayList<>();
        for (Attachment att : asset.getAttachmentList()) {
            urls.add(att.getDownloadURL());
        }
        intent.putExtra("image_pager_images", urls.toArray(new String[urls.size()]));
        intent.putExtra("image_pager_position", position);
        startActivity(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts that do not implement the interface are accepted; the edit action then has no
        // receiver.
        if (activity instanceof OnAssetEditListener) {
            listener = (OnAssetEditListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the detached activity is no longer reached through this fragment.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes through the entity's own DAO and rebinds on the existing view, so edits saved
        // on another screen show on return.
        if (asset != null) {
            asset.getDao().refresh(asset);
            bindViews(getView());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.asset_details_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items report true; other items go to the default handling.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_asset_details_edit:
                onEditClicked();
                break;
            case R.id.action_asset_details_new_request:
                openNewRequest();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void onEditClicked() {
        if (listener != null) {
            listener.editAsset(asset);
        }
    }

    private void openNewRequest() {
        Intent intent = new Intent(getActivity(), NewRequestActivity.class);
        // Unboxes the id so the extra is stored as a long under the key newInstance also uses.
        intent.putExtra("asset_dao_id", asset.getDaoId().longValue());
        startActivity(intent);
    }

    /**
     * An empty or null value hides both label and field instead of showing a blank row; any other
     * value shows them.
     */
    private void bindText(final TextView label, final TextView field, final String value) {
        if (TextUtils.isEmpty(value)) {
            label.setVisibility(View.GONE);
            field.setVisibility(View.GONE);
        } else {
            label.setVisibility(View.VISIBLE);
            field.setVisibility(View.VISIBLE);
            field.setText(value);
        }
    }

    /**
     * Null hides the row; a date is shown in the device's short date format, which follows the
     * user's locale settings.
     */
    private void bindDate(final TextView label, final TextView field, final Date value) {
        if (value == null) {
            label.setVisibility(View.GONE);
            field.setVisibility(View.GONE);
        } else {
            label.setVisibility(View.VISIBLE);
            field.setVisibility(View.VISIBLE);
            field.setText(DateFormat.getDateFormat(getActivity()).format(value));
        }
    }

    /**
     * Returns the index of the first entry in asset_status_values equal to value, or -1 when none
     * matches. The loop stops at the first match, so a duplicate entry yields its first index. For
     * values [a, b, c] and b the result is 1.
     */
    private int findStatusIndex(final String value) {
        String[] values = getResources().getStringArray(R.array.asset_status_values);
        int i = 0;
        int result = -1;
        while (result == -1 && i < values.length) {
            if (values[i].equals(value)) {
                result = i;
            }
            i++;
        }

        return result;
    }

    /**
     * Implemented by the host activity to take over editing; it receives the loaded asset entity.
     */
    public interface OnAssetEditListener {
        public void editAsset(Asset asset);
    }

    /**
     * Feeds the gallery from the asset's attachment list, one item per attachment; item ids are
     * just positions.
     */
    class AttachmentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return asset.getAttachmentList().size();
        }

        @Override
        public Object getItem(final int position) {
            return asset.getAttachmentList().get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Reuses a recycled item view when one is given; only new views are inflated.
            final View v;
            if (convertView != null) {
                v = convertView;
            } else {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                v = inflater.inflate(R.layout.item_gallery_image, parent, false);
            }

            final ImageView image = (ImageView) v.findViewById(R.id.gallery_item_image);
            final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.gallery_item_progress);
            // Hidden up front because a recycled view may still show a bar from an earlier load;
            // the listener shows it again when loading starts.
            progressBar.setVisibility(View.GONE);

            Attachment item = (Attachment) getItem(position);
            // Uses the same background color while loading, for an empty URL and on failure;
            // caches in memory and on disk, applies EXIF orientation, decodes as RGB_565 and hands
            // the Attachment to the downloader as its extra.
            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .showImageOnLoading(R.color.app_secondary_bg_color)
                    .showImageForEmptyUri(R.color.app_secondary_bg_color)
                    .showImageOnFail(R.color.app_secondary_bg_color)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .extraForDownloader(item);
            com.nostra13.universalimageloader.core.DisplayImageOptions options = builder.build();
            // Each call gets its own progress listener bound to this item's bar.
            imageLoader.displayImage(item.getDownloadURL(), image, options, new ImageLoadingProgressListener(this, progressBar));
            return v;
        }
    }
}
