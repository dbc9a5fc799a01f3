/*
 * Hosts the request edit fragment for an optional asset and closes itself as soon as the fragment
 * reports a saved request.
 */
package com.siemens.siara.activities;

import android.os.Bundle;

import com.siemens.siara.R;
import com.siemens.siara.asset.RequestEditFragment;
import com.siemens.siara.model.Request;

public class NewRequestActivity extends BaseActivity implements
		RequestEditFragment.OnRequestCreatedListener {

	private Long assetDaoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_request);

		applyTitle(getResources().getString(R.string.new_request));

		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// -1 marks a missing extra and leaves the field null, so the fragment gets no
				// asset id.
				long assetDaoId = extras.getLong("asset_dao_id", -1);
				if (assetDaoId != -1) {
					this.assetDaoId = assetDaoId;
				}
			}
			// Added only on first creation. After recreation the fragment manager restores the
			// fragment, and the field keeps its null default.
			getFragmentManager().beginTransaction().add(
					R.id.new_request_container,
					RequestEditFragment.newInstance(this.assetDaoId)).commit();
		}
	}

	@Override
	public void onRequestSaved(Request request) {
		this.finish();
	}
}
