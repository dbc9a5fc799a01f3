/*
 * Drives the asset screens through Robolectric against the server process StandIn starts. Each
 * test logs in with the known account, stores or creates an asset, then checks the screens and the
 * requests the server wrote to its log. Work runs on background threads, so steps wait with
 * Flows.await, which idles the main looper until a value appears. Offline assets are inserted
 * before the main screen opens so that its refresh pushes them. served reads only what was logged
 * since this test's instance was built, because the server and its log outlive single tests.
 */
package com.siemens.siara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.siemens.siara.activities.Flows.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.siemens.siara.R;
import com.siemens.siara.SiaraApplication;
import com.siemens.siara.SiaraTestRunner;
import com.siemens.siara.StandIn;
import com.siemens.siara.model.Asset;
import com.siemens.siara.model.AssetDao;
import com.siemens.siara.model.Attachment;
import com.siemens.siara.model.DataManager;
import com.siemens.siara.sync.SyncManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Asset details, editor and delete, from the login on, against the server stand-in. */
@RunWith(SiaraTestRunner.class)
public class AssetScreensTest {
	/**
	 * This is the file StandIn redirects the server's output to.
	 */
	private static final File LOG = new File("target/stand-in.log");
	private final AssetDao assets = DataManager.getInstance().getDaoSession().getAssetDao();
	/**
	 * Taken when JUnit builds the instance for one test, so served skips whatever earlier tests
	 * made the server log.
	 */
	private final long logStart = LOG.length();

	@BeforeClass
	public static void startStandIn() {
		StandIn.start();
	}

	/** Logs in through the login screen; gives the main screen's intent. */
	private static Intent logIn() throws Exception {
		// Uses the login screen's own fields and button, so the real login request runs; await
		// returns the main screen's intent once the answer arrives.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.emailField.setText(StandIn.EMAIL);
		login.passwordField.setText(StandIn.PASSWORD);
		login.loginButton.performClick();
		return await(() -> shadowOf(login).getNextStartedActivity());
	}

	/** The main screen on its assets tab. */
	private static MainActivity assetsTab(Intent main) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// Page 1 of the pager is the assets tab; openRow finds that tab's fragment by the same
		// position.
		activity.pager.setCurrentItem(1);
		return activity;
	}

	@SuppressWarnings("unchecked")
	private static <A extends Activity> A start(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Builds whichever activity the last started intent names and casts it to the type the
		// caller expects; a mismatch shows up as a ClassCastException where the result is
		// assigned.
		Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the details screen of a new stored asset from the list once the asset is synced and the sync has ended. */
	private ActivityController<AssetDetailsActivity> detailsAfterSync() throws Exception {
		Intent intent = logIn();
		Asset asset = offlineAsset(null);
		MainActivity main = assetsTab(intent);
		// A server id on the stored row means the refresh has pushed the asset.
		await(() -> assets.load(asset.getDaoId()).getId());
		// The pass that pushed the asset may still be downloading; waiting for syncLocked to clear
		// lets its answers land before the screen opens.
		await(() -> !(boolean) ReflectionHelpers.getField(SyncManager.getInstance(), "syncLocked"));
		// onAssetSelected starts the details screen for that local id directly, without going
		// through the list row.
		main.onAssetSelected(asset.getDaoId());
		return Robolectric.buildActivity(AssetDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	private static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes a blank 40 by 30 RGB image as JPEG through ImageIO, which is enough for the
		// image loader and for byte comparisons.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** Whether the stand-in logged this request line since the test began. */
	private boolean served(String line) throws Exception {
		// ISO-8859-1 maps each byte to one char, so the byte length kept in logStart is also a
		// char offset; the appended newline makes a line match only up to a line end.
		return new String(Files.readAllBytes(LOG.toPath()), "ISO-8859-1").substring((int) logStart).contains(line + "\n");
	}

	/** An asset stored offline before the main screen opens; the assets tab's refresh pushes it. */
	private Asset offlineAsset(byte[] photo) throws Exception {
		Asset asset = new Asset();
		asset.setUserId(SiaraApplication.getInstance().getCurrentUser().getId());
		// nanoTime keeps the name unique among the assets the long-lived server already holds, so
		// lookups by name find a single row.
		asset.setDeviceName("Pump " + System.nanoTime());
		asset.setLocationName("Hall 1");
		asset.setStatus("in_operation");
		// Modified marks the row for the next sync to push.
		asset.setModified(true);
		asset.setCreationDate(new Date());
		assets.insert(asset);
		if (photo != null) {
			// The photo sits in the app's pictures directory, and the attachment refers to it only
			// by file name.
			File file = new File(SiaraApplication.getInstance().getPicturesDir(), "JPEG_seed.jpg");
			Files.write(file.toPath(), photo);
			Attachment attachment = new Attachment();
			attachment.setLocalFileName(file.getName());
			attachment.setName(file.getName());
			attachment.setContentType("image/jpg");
			attachment.setModified(true);
			attachment.setAssetDaoId(asset.getDaoId());
			DataManager.getInstance().getDaoSession().getAttachmentDao().insert(attachment);
		}
		return asset;
	}

	/** Taps the asset's row in the assets tab. */
	private static AssetDetailsActivity openRow(MainActivity main, Long daoId) throws Exception {
		// FragmentPagerAdapter tags each page's fragment with the pager id and the position, so
		// position 1 is the assets tab; await idles until its list view is found.
		ListView list = await(() -> (ListView) main.getFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView().findViewById(android.R.id.list));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched by local id because the list also holds assets from the server; a
			// matching row is clicked, and start opens what that click launched.
			if (daoId.equals(((Asset) list.getAdapter().getItem(i)).getDaoId())) {
				list.performItemClick(null, i, i);
			}
		}
		return start(main);
	}

	private static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		// Sends a down and an up at the same time and point, as a tap; the editor's date and model
		// fields are opened this way here.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static void pickDate(View field, int year) {
		touch(field);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 0 is January, so the date set is 15 January of the given year.
		dialog.updateDate(year, 0, 15);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the button click the dialog posts to the main looper, so the date reaches
		// the field before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void detailsShowTheAssetAndItsImagesFromTheServer() throws Exception {
		byte[] photo = jpeg();
		Intent intent = logIn();
		// The photo is attached before the main screen opens, so the first refresh uploads it.
		Asset asset = offlineAsset(photo);
		MainActivity main = assetsTab(intent);
		// The refresh replaces the uploaded photo with the server's attachment, which has no local file yet.
		Attachment attachment = await(() -> asset.getDao().load(asset.getDaoId()).getAttachmentList().stream()
				.filter(a -> a.getId() != null && a.getLocalFileName() == null).findFirst().orElse(null));
		AssetDetailsActivity details = openRow(main, asset.getDaoId());

		assertEquals(asset.getDeviceName(), ((TextView) details.findViewById(R.id.asset_details_name)).getText().toString());
		assertEquals("In operation", ((TextView) details.findViewById(R.id.asset_details_status)).getText().toString());
		assertEquals(View.GONE, details.findViewById(R.id.asset_details_gps).getVisibility());
		Gallery gallery = (Gallery) details.findViewById(R.id.asset_details_gallery);
		assertEquals(1, gallery.getAdapter().getCount());
		// The thumbnail comes from the server's attachment; it counts as loaded once a bitmap is
		// drawn.
		ImageView thumb = await(() -> (ImageView) gallery.findViewById(R.id.gallery_item_image));
		await(() -> thumb.getDrawable() instanceof BitmapDrawable);
		// Compares the attachment's file with the JPEG bytes that were uploaded.
		assertTrue(java.util.Arrays.equals(photo, Files.readAllBytes(attachment.getFile().toPath())));

		// On a device the pager's image size differs from the thumbnail's: it reads the loader's disk copy.
		ImageLoader.getInstance().clearMemoryCache();
		// Tapping the only gallery item opens the full-size image pager for it.
		gallery.performItemClick(null, 0, 0);
		Activity pager = start(details);
		assertTrue(pager instanceof ImagePagerActivity);
		ImageView full = await(() -> (ImageView) pager.findViewById(R.id.image));
		await(() -> full.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void newAssetIsEditedSavedAndSyncedThenUpdated() throws Exception {
		// Reports a camera feature and registers an activity that answers the image-capture
		// intent, so the editor's picture button has a camera to start.
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ComponentName camera = new ComponentName("camera.app", "camera.app.Camera");
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(pm).addActivityIfNotPresent(camera);
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(pm).addIntentFilterForActivity(camera, capture);
		MainActivity main = assetsTab(logIn());
		// The add item in the menu starts the editor screen.
		shadowOf(main).clickMenuItem(R.id.action_add_asset);
		AssetDetailsActivity editor = start(main);
		String name = "Breaker " + System.nanoTime();
		((EditText) editor.findViewById(R.id.asset_details_name_edit)).setText(name);
		((EditText) editor.findViewById(R.id.asset_details_location_edit)).setText("Hall 3");
		((Spinner) editor.findViewById(R.id.asset_details_type_edit)).setSelection(1);
		((Spinner) editor.findViewById(R.id.asset_details_status_edit)).setSelection(2);
		// Idling lets the spinners deliver their selection callbacks.
		shadowOf(Looper.getMainLooper()).idle();

		touch(editor.findViewById(R.id.asset_details_model_edit));
		// peek leaves the intent queued for start; it is kept so that receiveResult can match the
		// picker's answer to this request.
		Intent pick = shadowOf(editor).peekNextStartedActivity();
		ValueSelectionActivity models = start(editor);
		// Three models before filtering; the search text leaves the one switchgear row.
		assertEquals(3, models.getListAdapter().getCount());
		((EditText) models.findViewById(R.id.search_box)).setText("switch");
		await(() -> models.getListAdapter().getCount() == 1);
		models.getListView().performItemClick(null, 0, 0);
		// The picker's result is handed back to the editor by the test itself.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(models).getResultIntent());
		pickDate(editor.findViewById(R.id.asset_details_commissioning_date_edit), 2019);
		pickDate(editor.findViewById(R.id.asset_details_maintenance_date_edit), 2024);

		editor.findViewById(R.id.asset_details_take_picture_button).performClick();
		// The capture intent carries the file URI the editor expects the camera to fill; writing a
		// JPEG there and answering RESULT_OK plays the camera's part.
		Intent shot = shadowOf(editor).getNextStartedActivity();
		Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(Paths.get(output.getPath()), jpeg());
		shadowOf(editor).receiveResult(shot, Activity.RESULT_OK, new Intent());
		assertEquals(1, ((Gallery) editor.findViewById(R.id.asset_details_gallery_edit)).getAdapter().getCount());
		// Saving finishes the editor and stores the asset locally before any sync.
		shadowOf(editor).clickMenuItem(R.id.action_asset_edit_save);
		assertTrue(editor.isFinishing());

		// unique() expects at most one row with this name, which the nanoTime suffix keeps true.
		Asset asset = assets.queryBuilder().where(AssetDao.Properties.DeviceName.eq(name)).unique();
		// Spinner position 1 is stored as its label, while the model is stored as its key rather
		// than the text shown for it.
		assertEquals("High Voltage", asset.getDeviceType());
		assertEquals("model_hv_switchgear", asset.getModel());
		assertEquals("in_maintenance", asset.getStatus());
		// Date.getYear counts from 1900, so 2019 gives 119 and 2024 gives 124.
		assertEquals(119, asset.getCommissioningDate().getYear());
		assertEquals(124, asset.getMaintenanceDate().getYear());
		// The next sync creates the asset and uploads its photo.
		Attachment photo = asset.getAttachmentList().get(0);
		// The photo counts as uploaded once it is no longer modified and has a server id.
		await(() -> !photo.getDao().load(photo.getDaoId()).getModified() && photo.getDao().load(photo.getDaoId()).getId() != null);
		Long id = assets.load(asset.getDaoId()).getId();
		// The log must show the asset created and the photo sent during this test, each answered
		// with 201.
		assertTrue(id != null && served("POST portal.example/api/v1/assets/ -> 201")
				&& served("POST fieldservice.example/api/v1/attachments/ -> 201"));

		// Reopening the details and then edit mode must restore the saved type and show the
		// model's label, not its key.
		main.onAssetSelected(asset.getDaoId());
		AssetDetailsActivity details = start(main);
		shadowOf(details).clickMenuItem(R.id.action_asset_details_edit);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((Spinner) details.findViewById(R.id.asset_details_type_edit)).getSelectedItemPosition());
		assertEquals("HV switchgear", ((EditText) details.findViewById(R.id.asset_details_model_edit)).getText().toString());
		((EditText) details.findViewById(R.id.asset_details_location_edit)).setText("Hall 4");
		shadowOf(details).clickMenuItem(R.id.action_asset_edit_save);
		// Saving an edit updates the row at once; the row stays modified until the next sync sends
		// a PUT for the asset's server id.
		assertEquals("Hall 4", assets.load(asset.getDaoId()).getLocationName());
		await(() -> !assets.load(asset.getDaoId()).getModified());
		assertTrue(served("PUT portal.example/api/v1/assets/" + id + " -> 200"));
	}

	@Test
	public void fieldFilledWhileTheScreenIsAwayShowsOnReturn() throws Exception {
		ActivityController<AssetDetailsActivity> details = detailsAfterSync();
		// The details intent names the asset by its local id; 0 is only the default for a missing
		// extra.
		long daoId = details.getIntent().getLongExtra("asset_dao_id", 0);
		TextView serial = (TextView) details.get().findViewById(R.id.asset_details_serial);
		// The serial row stays hidden while the asset has no serial number.
		assertEquals(View.GONE, serial.getVisibility());
		// The row changes while the screen is stopped, and then the screen restarts, so the
		// asserts check that it reads the row again on return.
		details.pause().stop();
		// A serial number entered elsewhere comes in with a sync while the screen is away.
		Asset stored = assets.load(daoId);
		stored.setSerialNumber("SN 42");
		assets.update(stored);
		details.restart().resume();
		assertEquals("SN 42", serial.getText().toString());
		assertEquals(View.VISIBLE, serial.getVisibility());
	}

	@Test
	public void emptyNameOrLocationIsRefusedWithItsMessage() throws Exception {
		MainActivity main = assetsTab(logIn());
		shadowOf(main).clickMenuItem(R.id.action_add_asset);
		AssetDetailsActivity editor = start(main);
		EditText name = (EditText) editor.findViewById(R.id.asset_details_name_edit);
		EditText location = (EditText) editor.findViewById(R.id.asset_details_location_edit);
		location.setText("Hall 5");
		shadowOf(editor).clickMenuItem(R.id.action_asset_edit_save);
		// getError is null when no error is set, and String.valueOf turns that into the text null,
		// so a missing error fails the comparison.
		assertEquals(editor.getString(R.string.asset_wrong_device_name), String.valueOf(name.getError()));
		name.setText("Valve " + System.nanoTime());
		// A valid name with an empty location checks the second rule on its own.
		location.setText("");
		shadowOf(editor).clickMenuItem(R.id.action_asset_edit_save);
		assertEquals(editor.getString(R.string.asset_wrong_location_name), String.valueOf(location.getError()));
		assertFalse(editor.isFinishing());
		// Neither refused save may store the asset.
		assertNull(assets.queryBuilder().where(AssetDao.Properties.DeviceName.eq(name.getText().toString())).unique());
	}

	@Test
	public void deletedAssetIsFlaggedAndDeletedOnTheServer() throws Exception {
		Intent intent = logIn();
		Asset asset = offlineAsset(null);
		MainActivity main = assetsTab(intent);
		// The server id is kept to build the expected DELETE line.
		Long id = await(() -> assets.load(asset.getDaoId()).getId());
		// The list download of that pass lands before the user acts.
		await(() -> !(boolean) ReflectionHelpers.getField(SyncManager.getInstance(), "syncLocked"));
		AssetDetailsActivity details = openRow(main, asset.getDaoId());
		shadowOf(details).clickMenuItem(R.id.action_asset_details_delete);
		// Delete asks first; the confirm dialog's message is checked before OK is pressed.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(details.getString(R.string.delete_asset_confirm), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the dialog click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(details.isFinishing());
		Asset flagged = assets.load(asset.getDaoId());
		// Deleting only flags the row and marks it modified; the row is still there to load.
		assertTrue(flagged.getDeletedFlag() && flagged.getModified());
		// The next sync sends the DELETE.
		await(() -> !assets.load(asset.getDaoId()).getModified());
		assertTrue(served("DELETE portal.example/api/v1/assets/" + id + " -> 200"));
	}

	@Test
	public void assetIsDeletedAfterTheScreenIsTurned() throws Exception {
		// recreate rebuilds the details screen as a configuration change does; delete must still
		// work from the new instance.
		AssetDetailsActivity details = detailsAfterSync().recreate().get();
		shadowOf(details).clickMenuItem(R.id.action_asset_details_delete);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(details.isFinishing());
		// The new instance still finds the asset by the local id in its intent.
		assertTrue(assets.load(details.getIntent().getLongExtra("asset_dao_id", 0)).getDeletedFlag());
	}
}
