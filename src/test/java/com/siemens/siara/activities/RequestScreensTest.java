/*
 * The tests log in on the login screen as StandIn's seeded user, put assets and requests straight
 * into the DAO session, and run SyncManager.downloadEntities to give them server ids or to reload
 * the user's rows. Screens are built with Robolectric from the intents the screens under test
 * start, and results are handed back with receiveResult. SiaraTestRunner's lifecycle resets the
 * singletons after each test.
 */
package com.siemens.siara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.siemens.siara.activities.Flows.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.siemens.siara.R;
import com.siemens.siara.SiaraApplication;
import com.siemens.siara.SiaraTestRunner;
import com.siemens.siara.StandIn;
import com.siemens.siara.model.Asset;
import com.siemens.siara.model.DataManager;
import com.siemens.siara.model.Request;
import com.siemens.siara.model.RequestDao;
import com.siemens.siara.sync.SyncManager;
import com.siemens.siara.sync.TransferCallback;

import java.util.Date;
import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** New request and request details, from the login screen, against the stand-in. */
@RunWith(SiaraTestRunner.class)
public class RequestScreensTest {
	/**
	 * JUnit builds a new instance per test, so each test has its own name, used as the asset's
	 * device name and in the request subject.
	 */
	private final String name = "Pump " + System.nanoTime();
	/**
	 * Set by logIn; start(MainActivity.class, mainIntent) needs logIn to have run first.
	 */
	private Intent mainIntent;

	@BeforeClass
	public static void startStandIn() {
		StandIn.start();
	}

	@Test
	public void newRequestWithItsAssetIsSavedAndPosted() throws Exception {
		Asset asset = syncedAsset(logIn());
		MainActivity main = start(MainActivity.class, mainIntent);
		shadowOf(main).clickMenuItem(R.id.action_add_request);
		NewRequestActivity form = start(NewRequestActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
		((EditText) form.findViewById(R.id.edit_request_subject)).setText("Noise " + name);
		((Spinner) form.findViewById(R.id.edit_request_type)).setSelection(1);
		((EditText) form.findViewById(R.id.edit_request_message)).setText("It hums.");
		// The contact field comes filled, ending with the logged-in email.
		assertTrue(text(form, R.id.edit_request_contact_information).endsWith(StandIn.EMAIL));

		form.findViewById(R.id.edit_corresponding_asset).performClick();
		Intent choose = shadowOf(form).getNextStartedActivityForResult().intent;
		// The row whose device name is this test's name is tapped, and the selection's result is
		// handed back to the form.
		AssetSelectionActivity selection = start(AssetSelectionActivity.class, choose);
		clickRow(selection, row -> name.equals(((Asset) row).getDeviceName()));
		shadowOf(form).receiveResult(choose, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
		assertEquals(name, text(form, R.id.edit_corresponding_asset));

		// Saving stores the request locally and finishes the form.
		shadowOf(form).clickMenuItem(R.id.action_request_edit_save);
		assertTrue(form.isFinishing());
		Request request = request("Noise " + name);
		// The stored type is the value at spinner position 1, not its label.
		assertEquals(form.getResources().getStringArray(R.array.request_type_values)[1], request.getRequestType());
		// The sync timer posts it; reloading the user's requests then gives the stand-in's copy.
		await(() -> request.getDao().load(request.getDaoId()).getId());
		download(Request.getBaseURL(asset.getUserId()));
		Request stored = request.getDao().load(request.getDaoId());
		// The reloaded row links the asset by its server id.
		assertEquals(asset.getId(), stored.getAssetId());
		assertEquals("It hums.", stored.getMessage());
	}

	@Test
	public void assetSelectionShowsOneListAfterTheScreenIsTurned() throws Exception {
		logIn();
		NewRequestActivity form = start(NewRequestActivity.class, new Intent());
		form.findViewById(R.id.edit_corresponding_asset).performClick();
		// recreate rebuilds the screen as a rotation does; the container must then hold a single
		// child, not a second list.
		AssetSelectionActivity selection = Robolectric.buildActivity(AssetSelectionActivity.class,
				shadowOf(form).getNextStartedActivityForResult().intent).setup().recreate().get();
		assertEquals(1, ((ViewGroup) selection.findViewById(R.id.asset_selection_container)).getChildCount());
	}

	@Test
	public void emptyFieldsAreRefusedOneByOne() throws Exception {
		logIn();
		NewRequestActivity form = start(NewRequestActivity.class, new Intent());
		shadowOf(form).clickMenuItem(R.id.action_request_edit_save);
		// Saving is refused first for the missing type (a toast), then for the subject and the
		// message (errors on their fields), in that order.
		assertEquals(form.getString(R.string.request_wrong_type), ShadowToast.getTextOfLatestToast());
		((Spinner) form.findViewById(R.id.edit_request_type)).setSelection(2);
		shadowOf(form).clickMenuItem(R.id.action_request_edit_save);
		assertEquals(form.getString(R.string.request_wrong_subject), error(form, R.id.edit_request_subject));
		((EditText) form.findViewById(R.id.edit_request_subject)).setText("Noise");
		shadowOf(form).clickMenuItem(R.id.action_request_edit_save);
		assertEquals(form.getString(R.string.request_wrong_message), error(form, R.id.edit_request_message));
		// After three refusals the form stays open and no request is stored.
		assertFalse(form.isFinishing());
		assertEquals(0, DataManager.getInstance().getDaoSession().getRequestDao().count());
	}

	@Test
	public void requestDetailsShowItsAssetAndOpenIt() throws Exception {
		Asset asset = syncedAsset(logIn());
		Request request = newRequest(asset.getId());
		MainActivity main = start(MainActivity.class, mainIntent);
		// Tapping the main list's row with this request's local id opens the details screen.
		clickRow(main, row -> request.getDaoId().equals(((Request) row).getDaoId()));
		RequestDetailsActivity details = start(RequestDetailsActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals("Request details", details.getActionBar().getTitle().toString());
		assertEquals(request.getSubject(), text(details, R.id.request_details_title));
		assertEquals(name, text(details, R.id.request_details_asset_title));
		details.findViewById(R.id.request_details_container_layout).performClick();
		AssetDetailsActivity opened = start(AssetDetailsActivity.class, shadowOf(details).getNextStartedActivity());
		assertEquals(name, text(opened, R.id.asset_details_name));
	}

	@Test
	public void requestWhoseAssetIsNotStoredStillOpens() throws Exception {
		logIn();
		// Long.MAX_VALUE serves as an asset id with no stored asset behind it.
		Request request = newRequest(Long.MAX_VALUE);
		RequestDetailsActivity details = start(RequestDetailsActivity.class,
				new Intent().putExtra("requestId", (long) request.getDaoId()));
		assertEquals(request.getSubject(), text(details, R.id.request_details_title));
		// The asset part is hidden, and tapping the container starts nothing.
		assertEquals(View.GONE, details.findViewById(R.id.request_details_asset).getVisibility());
		details.findViewById(R.id.request_details_container_layout).performClick();
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	/** Logs in as the seeded user on the login screen; keeps the main screen's intent. */
	private Long logIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.emailField.setText(StandIn.EMAIL);
		login.passwordField.setText(StandIn.PASSWORD);
		login.loginButton.performClick();
		// Login runs in the background; await idles the main looper until the main screen's intent
		// appears, and that intent is kept.
		mainIntent = await(() -> shadowOf(login).getNextStartedActivity());
		return SiaraApplication.getInstance().getCurrentUser().getId();
	}

	/** A new local asset, given its server id by a sync pass. */
	private Asset syncedAsset(Long userId) throws Exception {
		Asset asset = new Asset();
		asset.setUserId(userId);
		asset.setDeviceName(name);
		// Modified marks it for the push at the start of the download.
		asset.setModified(true);
		asset.setCreationDate(new Date());
		DataManager.getInstance().getDaoSession().getAssetDao().insert(asset);
		download(Asset.getBaseURL(userId));
		// Reloaded by local id to read what the sync wrote.
		return asset.getDao().load(asset.getDaoId());
	}

	private Request newRequest(Long assetId) {
		Request request = new Request();
		request.setSubject("Noise " + name);
		request.setMessage("It hums.");
		request.setAssetId(assetId);
		request.setCreationDate(new Date());
		DataManager.getInstance().getDaoSession().getRequestDao().insert(request);
		return request;
	}

	private static Request request(String subject) {
		return DataManager.getInstance().getDaoSession().getRequestDao().queryBuilder()
				.where(RequestDao.Properties.Subject.eq(subject)).unique();
	}

	/** As the list screens refresh: pushes what is modified, then reloads the url's rows. */
	private static void download(String url) throws Exception {
		// A one-slot array lets the callback set the result; await treats null and false alike as
		// not done, so a failed transfer ends in await's timeout, not in assertTrue.
		Boolean[] ok = new Boolean[1];
		SyncManager.getInstance().downloadEntities(url, new TransferCallback() {
			@Override
			public void onSuccess() {
				ok[0] = true;
			}

			@Override
			public void onFailure(com.siemens.siara.model.ErrorMessage error) {
				ok[0] = false;
			}
		});
		assertTrue(await(() -> ok[0]));
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass changes the given intent itself, pointing it at the type, so the intent's
		// extras reach the built screen.
		return Robolectric.buildActivity(type, intent.setClass(SiaraApplication.getInstance(), type)).setup().get();
	}

	/** Taps the row the test looks for in the screen's list. */
	private static void clickRow(Activity activity, Predicate<Object> wanted) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Every matching row is tapped, with its position also given as the row id.
		for (int i = 0; i < list.getCount(); i++) {
			if (wanted.test(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
			}
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * String.valueOf turns the error's CharSequence into a String to compare with getString, and
	 * an absent error into the text null.
	 */
	private static String error(Activity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getError());
	}
}
