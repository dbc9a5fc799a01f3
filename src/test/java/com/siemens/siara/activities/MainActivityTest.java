/*
 * Exercises MainActivity end to end under Robolectric against the StandIn server. Each test
 * registers a user of its own over HTTPS, seeding one asset and one request, then logs in through
 * LoginActivity; logIn waits until both lists show that one row. Tests then change data straight
 * on the server with call, pull a page to refresh, and await the extra row or changed text. Menu
 * items are checked through the intents and dialogs they leave behind, and the logout tests read
 * SiaraApplication's stored account and DataManager's DAO counts. StandIn.start runs once for the
 * class, so every test shares one server.
 */
package com.siemens.siara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.siemens.siara.activities.Flows.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.siemens.siara.R;
import com.siemens.siara.SiaraApplication;
import com.siemens.siara.SiaraTestRunner;
import com.siemens.siara.StandIn;
import com.siemens.siara.model.Asset;
import com.siemens.siara.model.DataManager;
import com.siemens.siara.model.Request;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The main screen and its three tabs, from the login on, against the server stand-in. */
@RunWith(SiaraTestRunner.class)
public class MainActivityTest {
	private static final String HOST = "https://portal.example/";
	/**
	 * Versioned API base used with Basic auth; the registration endpoints sit directly under HOST
	 * and go without credentials.
	 */
	private static final String API = HOST + "api/v1/";
	private static final String JSON = "application/json";
	/**
	 * A fixed creationDate member that register splices into the JSON of the seeded asset and
	 * request.
	 */
	private static final String OLD = "\"creationDate\":\"Mon, 01 Jan 2024 10:00:00 UTC\"";

	/**
	 * Runs once for the class; the unique email per register keeps tests on the shared server from
	 * seeing each other's data.
	 */
	@BeforeClass
	public static void startStandIn() {
		StandIn.start();
	}

	@Test
	public void threeTabsAndMenuPages() throws Exception {
		MainActivity main = logIn(register());
		ActionBar bar = main.getActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("MY REQUESTS", bar.getTabAt(0).getText().toString());
		assertEquals("ASSETS", bar.getTabAt(1).getText().toString());
		assertEquals("MY INFO", bar.getTabAt(2).getText().toString());
		// Checks the tab-to-pager link in both directions: selecting tab 2 moves the pager, and
		// moving the pager to 1 selects tab 1.
		bar.selectTab(bar.getTabAt(2));
		assertEquals(2, main.pager.getCurrentItem());
		main.pager.setCurrentItem(1);
		assertEquals(1, bar.getSelectedNavigationIndex());
		// The three arrays are read together by index, so menu item i must open page pages[i]
		// under title titles[i].
		int[] items = {R.id.action_corporate_information, R.id.action_privacy_policy, R.id.action_terms_of_use};
		String[] pages = {"corporate_information", "privacy", "terms"};
		int[] titles = {R.string.corporate_information, R.string.privacy_policy, R.string.terms_of_use};
		for (int i = 0; i < 3; i++) {
			assertTrue(shadowOf(main).clickMenuItem(items[i]));
			Intent intent = shadowOf(main).getNextStartedActivity();
			WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
			assertEquals("file:///android_asset/" + pages[i] + ".html",
					shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
			assertEquals(main.getString(titles[i]), web.getActionBar().getTitle().toString());
		}
	}

	@Test
	public void assetsListFilledByPullToRefresh() throws Exception {
		String email = register();
		MainActivity main = logIn(email);
		main.pager.setCurrentItem(1);
		// The DOTALL regex with a greedy leading .* keeps the digits of the last "id": in the
		// body, so {"id":42,"deviceName":"Valve 8"} gives "42". With no match, the whole body is
		// left unchanged.
		String id = call("POST", API + "assets/", email, "{\"deviceName\":\"Valve 8\"}", JSON)
				.replaceAll("(?s).*\"id\":(\\d+).*", "$1");
		// Template for one multipart part: field name, an optional filename suffix, content type
		// and content, opened by the boundary "b".
		String part = "--b\r\nContent-Disposition: form-data; name=\"%s\"%s\r\nContent-Type: %s\r\n\r\n%s\r\n";
		// Two parts, the JSON metadata tying the attachment to the new asset and the file bytes,
		// then the closing "--b--".
		call("POST", API + "attachments/", email, String.format(part, "attachment", "", JSON,
				"{\"assetId\":" + id + ",\"name\":\"a.jpg\"}") + String.format(part, "file", "; filename=\"a.jpg\"",
				"application/octet-stream", "JPEG") + "--b--\r\n", "multipart/form-data; boundary=b");
		pull(page(main, 1));
		AbsListView list = list(main, 1);
		// Two rows: the seeded Pump 7 and the Valve 8 just posted. The test takes position 1 as
		// the new asset.
		await(() -> list.getCount() == 2);
		Asset pulled = (Asset) list.getItemAtPosition(1);
		assertEquals("Valve 8", pulled.getDeviceName());
		assertEquals("a.jpg", pulled.getAttachmentList().get(0).getName());
	}

	@Test
	public void assetsRefreshFailingAfterTheScreenIsTurnedIsQuiet() throws Exception {
		String email = register();
		MainActivity main = logIn(email);
		main.pager.setCurrentItem(1);
		Long id = SiaraApplication.getInstance().getCurrentUser().getId();
		// Changing the password on the server makes the app's stored credentials fail, so the
		// refresh that follows gets an error answer.
		call("PUT", API + "users/" + id, email, user(email).replace(StandIn.PASSWORD, "Changed1"), JSON);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) page(main, 1);
		pull(swipe);
		// Recreating while the request is in flight sends its answer to the old fragment. The
		// await requires that old layout to stop refreshing without the test failing.
		main.recreate();
		// The turned screen's lists fail as well; the old list's answer comes to a detached fragment.
		await(() -> !swipe.isRefreshing());
	}

	@Test
	public void requestsListFilledByPullToRefresh() throws Exception {
		String email = register();
		MainActivity main = logIn(email);
		// Posted on the server only; it reaches the Requests tab through the pull on page 0.
		call("POST", API + "requests/", email, "{\"subject\":\"Leak\",\"message\":\"Oil on the floor\"}", JSON);
		pull(page(main, 0));
		AbsListView list = list(main, 0);
		await(() -> list.getCount() == 2);
		assertEquals("Leak", ((Request) list.getItemAtPosition(1)).getSubject());
	}

	@Test
	public void myInfoShownAndRefreshed() throws Exception {
		String email = register();
		MainActivity main = logIn(email);
		main.pager.setCurrentItem(2);
		// These fields come from the downloaded user: the city line joins postal code and city,
		// and the country sent as "germany" is shown as "Germany".
		assertEquals("Fresh User", text(main, R.id.myinfo_name));
		assertEquals(email, text(main, R.id.myinfo_email));
		assertEquals("10115 Berlin", text(main, R.id.myinfo_city));
		assertEquals("Germany", text(main, R.id.myinfo_country));
		Long id = SiaraApplication.getInstance().getCurrentUser().getId();
		// PUT sends the full user JSON with only the city changed, so the pull must bring back
		// "10115 Hamburg".
		call("PUT", API + "users/" + id, email, user(email).replace("Berlin", "Hamburg"), JSON);
		pull(page(main, 2));
		await(() -> text(main, R.id.myinfo_city).equals("10115 Hamburg"));
	}

	@Test
	public void myInfoRefreshAnsweredAfterTheScreenIsTurnedIsQuiet() throws Exception {
		MainActivity main = logIn(register());
		main.pager.setCurrentItem(2);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) page(main, 2);
		// Same pattern as the assets case, but the request succeeds. Its answer lands after the
		// screen is recreated, and the old layout must still stop refreshing.
		pull(swipe);
		main.recreate();
		await(() -> !swipe.isRefreshing());
	}

	@Test
	public void myInfoMenuResetsPassword() throws Exception {
		String email = register();
		MainActivity main = logIn(email);
		main.pager.setCurrentItem(2);
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_myinfo_resetpassword));
		// Clicking the confirmation's positive button sends the reset request. The lambda yields
		// null while the confirmation is still the latest dialog, and the result dialog once
		// another one appears.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog told = await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
				? (AlertDialog) ShadowAlertDialog.getLatestAlertDialog() : null);
		assertEquals(main.getString(R.string.password_reset_sent, email), shadowOf(told).getMessage().toString());
	}

	@Test
	public void myInfoMenuLogsOut() throws Exception {
		MainActivity main = logIn(register());
		main.pager.setCurrentItem(2);
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_myinfo_logout));
		assertBackToLogin(main);
		// Plain logout keeps the local database: the seeded asset downloaded at login is still
		// there.
		assertEquals(1, DataManager.getInstance().getDaoSession().getAssetDao().count());
	}

	@Test
	public void myInfoMenuLogsOutAndDeletesLocalData() throws Exception {
		MainActivity main = logIn(register());
		main.pager.setCurrentItem(2);
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_myinfo_logout_delete));
		assertBackToLogin(main);
		assertEquals(0, DataManager.getInstance().getDaoSession().getAssetDao().count());
		assertEquals(0, DataManager.getInstance().getDaoSession().getUserDao().count());
	}

	@Test
	public void myInfoMenuDeletesLocalDataWithoutExternalStorage() throws Exception {
		MainActivity main = logIn(register());
		main.pager.setCurrentItem(2);
		// With external storage reported as unknown, logging out and deleting must still empty the
		// user table.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_myinfo_logout_delete));
		assertBackToLogin(main);
		assertEquals(0, DataManager.getInstance().getDaoSession().getUserDao().count());
	}

	@Test
	public void myInfoMenuDeletesAccount() throws Exception {
		String email = register();
		MainActivity main = logIn(email);
		main.pager.setCurrentItem(2);
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_myinfo_delete_account));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> main.isFinishing());
		assertBackToLogin(main);
		assertEquals(0, DataManager.getInstance().getDaoSession().getAssetDao().count());
		assertEquals(0, DataManager.getInstance().getDaoSession().getUserDao().count());
		// A 401 with the old credentials shows that the account is gone on the server as well as
		// locally.
		assertEquals(401, open("GET", API + "users/me", email).getResponseCode());
	}

	@Test
	public void syncTimerPushesADatabaseChange() throws Exception {
		String email = register();
		logIn(email);
		// A local row flagged modified with no server counterpart yet, as the app's own edits are
		// stored.
		Asset asset = new Asset();
		asset.setDeviceName("Valve 17");
		asset.setUserId(SiaraApplication.getInstance().getCurrentUser().getId());
		asset.setCreationDate(new Date());
		asset.setModified(true);
		DataManager.getInstance().getDaoSession().getAssetDao().insert(asset);
		// The timer's pass posts it; the server's id comes back with the Location.
		await(asset::getId);
		// The server's copy under the returned id must carry the name, and the sync must have
		// cleared the modified flag on the same object.
		assertTrue(call("GET", API + "assets/" + asset.getId(), email, null, null).contains("Valve 17"));
		assertEquals(Boolean.FALSE, asset.getModified());
	}

	/**
	 * Logs in on the login screen and starts the main screen it hands on to; waits for its lists' first
	 * download (one row each), so that none is still under way when the test goes on.
	 */
	private static MainActivity logIn(String email) throws Exception {
		// The login screen starts MainActivity only as a recorded intent, so the await polls for
		// that intent and the main screen is then built from it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.emailField.setText(email);
		login.passwordField.setText(StandIn.PASSWORD);
		login.loginButton.performClick();
		Intent intent = await(() -> shadowOf(login).getNextStartedActivity());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// One row on each of pages 0 and 1: the request and the asset seeded by register.
		await(() -> list(main, 0).getCount() == 1 && list(main, 1).getCount() == 1);
		return main;
	}

	/** The main screen is gone and the login form is back, empty, as no credentials are stored. */
	private static void assertBackToLogin(MainActivity main) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertNull(SiaraApplication.getInstance().getStoredAccount());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		// A null here means the fresh login screen did not forward to the main screen, which it
		// could only do with a stored account.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", login.passwordField.getText().toString());
	}

	private static View page(MainActivity main, int page) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// this finds the fragment for a page. It returns null until the pager has created it.
		return main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
	}

	private static AbsListView list(MainActivity main, int page) {
		return page(main, page).findViewById(android.R.id.list);
	}

	/** Pulls the page down as the user does, ending the gesture in its layout's refresh listener. */
	private static void pull(View page) {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) page;
		// The private listener field is called directly instead of simulating the swipe gesture.
		// The assert then requires the layout to report refreshing right after the call.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		assertTrue(swipe.isRefreshing());
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static String user(String email) {
		// Country goes in lower case. The same JSON serves registration and the later PUTs, which
		// change one value with replace.
		return "{\"firstName\":\"Fresh\",\"lastName\":\"User\",\"email\":\"" + email + "\",\"password\":\""
				+ StandIn.PASSWORD + "\",\"streetName\":\"Elm Road\",\"streetNumber\":\"5\",\"postalCode\":\"10115\","
				+ "\"city\":\"Berlin\",\"country\":\"germany\",\"company\":\"Fresh Ltd\",\"phone\":\"030 1234\",\"acceptedTOS\":true}";
	}

	/** A user of its own (so the shared one stays intact), activated, with an asset and a request on the stand-in. */
	private static String register() throws Exception {
		// nanoTime gives each call a different address within the run.
		String email = "main." + System.nanoTime() + "@example.com";
		call("POST", HOST + "register/request", null, user(email), JSON);
		// The activation key comes from StandIn, so the account is usable without any mail step.
		call("POST", HOST + "register/confirm", null,
				"{\"email\":\"" + email + "\",\"activationKey\":\"" + StandIn.activationKey(email) + "\"}", JSON);
		// The seeded asset and request are what logIn waits for, one row per list.
		call("POST", API + "assets/", email, "{\"deviceName\":\"Pump 7\"," + OLD + "}", JSON);
		call("POST", API + "requests/", email, "{\"subject\":\"Noise\",\"message\":\"It hums\"," + OLD + "}", JSON);
		return email;
	}

	private static HttpURLConnection open(String method, String url, String email) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		// A null email sends no Authorization header, as for the registration endpoints; otherwise
		// Basic auth over Base64 of "email:PASSWORD".
		if (email != null) {
			connection.setRequestProperty("Authorization", "Basic "
					+ Base64.getEncoder().encodeToString((email + ":" + StandIn.PASSWORD).getBytes(StandardCharsets.UTF_8)));
		}
		return connection;
	}

	/** A direct HTTPS call to the stand-in with the user's credentials; returns the response body. */
	private static String call(String method, String url, String email, String body, String type) throws Exception {
		HttpURLConnection connection = open(method, url, email);
		// Without a body nothing is written and no Content-Type is set, so GET calls pass null for
		// both.
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", type);
			connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Any status of 300 or above fails the test, with the URL and status in the message.
		assertTrue(url + " " + connection.getResponseCode(), connection.getResponseCode() < 300);
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
