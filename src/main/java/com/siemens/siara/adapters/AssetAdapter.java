/*
 * Shows assets from a greenDAO LazyList in a two-line list item: the device name as the title and,
 * below it, the labelled device type, model, location and commissioning date.
 */
package com.siemens.siara.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.dao.query.LazyList;

import com.siemens.siara.R;
import com.siemens.siara.model.Asset;

public class AssetAdapter extends LazyListAdapter<Asset>
{

	public AssetAdapter(Context context, LazyList<Asset> items)
	{
		super(context, items);
	}

	@Override
	public View newView(Context context, Asset item, ViewGroup parent)
	{
		// Returns null for a null item; LazyListAdapter.getView throws on a null item before it
		// gets here.
		View view = null;

		if (item != null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.siemens_list_item_2, parent, false);
		}

		return view;
	}

	@Override
	public void bindView(View view, Context context, Asset item)
	{
		TextView title = (TextView) view.findViewById(R.id.siemens_list_item_label_1);
		TextView details = (TextView) view.findViewById(R.id.siemens_list_item_label_2);

		title.setText(item.getDeviceName());

		String textOnScreen = view.getContext().getResources().getString(R.string.asset_device_type);
		String textOnScreenModel = view.getContext().getResources().getString(R.string.asset_model);
		String textOnScreenLocation = view.getContext().getResources().getString(R.string.asset_location);
		String textOnScreenCommissioning = view.getContext().getResources().getString(R.string.asset_date_of_commissioning);

		// missing values are shown as "-"
		java.text.DateFormat dateFormat = DateFormat.getDateFormat(view.getContext());
		// Builds four lines, each made of a resource label, a space and the value. The date uses
		// the device's short date format for its locale.
		textOnScreen = textOnScreen + " " + (item.getDeviceType() != null ? item.getDeviceType() : "-") + "\n" + textOnScreenModel + " "
				+ (item.getModel() != null ? item.getModel() : "-") + "\n" + textOnScreenLocation + " "
				+ (item.getLocationName() != null ? item.getLocationName() : "-")
				+ "\n" + textOnScreenCommissioning + " " + (item.getCommissioningDate() != null ? dateFormat.format(item.getCommissioningDate()) : "-");

		details.setText(textOnScreen);
	}

}
