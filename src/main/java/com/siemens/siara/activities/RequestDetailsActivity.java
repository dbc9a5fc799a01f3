/*
 * Shows the details of a request by adding a fragment for the request id from the launching
 * intent. The fragment is added only on first creation.
 */
package com.siemens.siara.activities;

import android.os.Bundle;

import com.siemens.siara.R;
import com.siemens.siara.asset.RequestDetailsFragment;

public class RequestDetailsActivity extends BaseActivity {

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_request_details);

		applyTitle(getResources().getString(R.string.title_activity_request_details));

		if (savedInstanceState == null) {
			// -1 is passed when there are no extras. If extras exist without requestId, getLong
			// gives 0 instead.
			long requestId = -1;
			Bundle extras = getIntent().getExtras();

			if (extras != null) {
				requestId = extras.getLong("requestId");
			}

			getFragmentManager()
					.beginTransaction()
					.add(R.id.container, RequestDetailsFragment.newInstance(requestId))
					.commit();
		}
	}
}
