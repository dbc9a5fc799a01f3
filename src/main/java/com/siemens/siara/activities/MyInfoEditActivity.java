/*
 * Hosts the user-info edit fragment and passes it the user id from the launching intent. The
 * fragment is added only on first creation; after recreation the fragment manager restores it.
 */
package com.siemens.siara.activities;

import android.os.Bundle;

import com.siemens.siara.R;
import com.siemens.siara.asset.MyInfoEditFragment;

public class MyInfoEditActivity extends BaseActivity {

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_myinfo_edit);

		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();

			Long userId = null;

			if (null != extras) {
				// getLong gives 0, not null, when extras exist but lack user_id. Null is passed
				// only when there are no extras at all.
				userId = extras.getLong("user_id");
			}

			getFragmentManager().beginTransaction().add(
					R.id.container, MyInfoEditFragment.newInstance(userId)).commit();
		}

		applyTitle(getResources().getString(R.string.myinfo));
	}
}
