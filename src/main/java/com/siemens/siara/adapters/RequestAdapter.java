/*
 * Shows requests from a greenDAO LazyList in a two-line list item: the subject as the title and,
 * below it, the creation date and the name of the linked asset.
 */
package com.siemens.siara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.dao.query.LazyList;

import com.siemens.siara.R;
import com.siemens.siara.model.Request;

public class RequestAdapter extends LazyListAdapter<Request>
{

	public RequestAdapter(Context context, LazyList<Request> items)
	{
		super(context, items);
	}

	@Override
	public View newView(Context context, Request item, ViewGroup parent)
	{
		View view = null;

		if (item != null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.siemens_list_item_2, parent, false);
		}

		return view;
	}

	@Override
	public void bindView(View view, Context context, Request item)
	{
		TextView title = (TextView) view.findViewById(R.id.siemens_list_item_label_1);
		TextView details = (TextView) view.findViewById(R.id.siemens_list_item_label_2);

		title.setText(item.getSubject());

		// The creation date is formatted in the device's short date style for its locale.
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(view.getContext());

		String textOnScreen = dateFormat.format(item.getCreationDate());

		if (textOnScreen == null)
		{
			textOnScreen = "";
		}

		String textOnScreenAsset  = view.getContext().getResources().getString(R.string.request_corresponding_asset);
        String assetName = "";
        try {
            // If getAsset() returns null, the NullPointerException is caught and the second line
            // ends with the label and a space.
            assetName = item.getAsset().getDeviceName();
        }
        catch (NullPointerException e){
            //Ignore as field will just be empty
        }

		// The details have two lines: the date, then the asset label and name.
		details.setText(textOnScreen + "\n" + textOnScreenAsset + " " + assetName);
	}

}
